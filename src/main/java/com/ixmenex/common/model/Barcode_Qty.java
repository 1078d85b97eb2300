/*
 * A barcode with its quantity, carried in INFO_BARCODE of Cmn_Insp_Bill.
 */
package com.ixmenex.common.model;

public class Barcode_Qty {
    public String DS_BARCODE; // 바코드
    public int QTY; // 수량
}
