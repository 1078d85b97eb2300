package com.ixmenex.common.domain;

/**
 * How a work type takes its targets: from a waybill, or from an order (an instructed quantity).
 */
public enum TpWork {
    WAYBILL, ORDER;

    /** The constant named by a TP_WORK value, or null when the value is empty or unknown. */
    public static TpWork parse(String value) {
        for (TpWork tpWork : values()) {
            if (tpWork.name().equals(value)) return tpWork;
        }
        return null;
    }
}
