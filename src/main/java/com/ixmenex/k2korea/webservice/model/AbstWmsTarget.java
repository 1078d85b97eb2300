/*
 * Shared header fields (warehouse, order number, customer and order date) inherited by both WMS
 * target models.
 */
package com.ixmenex.k2korea.webservice.model;

public abstract class AbstWmsTarget {
    public String CD_DIVISION; // 창고
    public String CD_WMSORDER; // 지시번호
    public String CD_CUSTOMER; // 거래처
    public String DS_CUSTOMER; // 거래처명
    public String DT_WMSORDER; // 지시일자
}
