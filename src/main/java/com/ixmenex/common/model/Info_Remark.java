package com.ixmenex.common.model;

/**
 * A remark on INFO, e.g. why a product was refused.
 */
public class Info_Remark<T> implements Info {
    public String DS_REMARK; // 비고
    public T INFO;
}
