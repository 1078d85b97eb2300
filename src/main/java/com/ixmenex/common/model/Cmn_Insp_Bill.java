package com.ixmenex.common.model;

import java.util.List;

/**
 * An inspection bill sent with the barcode-only quantities beside its RFID codes.
 */
public class Cmn_Insp_Bill<T> extends Insp_Bill<T> {
    public List<Barcode_Qty> INFO_BARCODE; // 바코드 수량

    public Cmn_Insp_Bill(T info) {
        super(info);
    }
}
