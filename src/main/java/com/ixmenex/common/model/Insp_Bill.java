package com.ixmenex.common.model;

/**
 * A WMS inspection bill: a Bill with the inspection state.
 */
public class Insp_Bill<T> extends Bill<T> {
    public String DT_RFID; // 검수일자
    public boolean YN_AUTO; // 자동여부
    public String YN_WAYBILL_USED; // 검수완료 "Y"/"N"
    public String CD_SKU; // 품목수
    public int QT_INOUT; // 검수수량

    public Insp_Bill(T info) {
        super(info);
    }
}
