package com.ixmenex.common.model;

/**
 * An inventory bill as the inventory lists show it.
 */
public class Inventory_Bill {
    public String YN_TRANS; // "Y"/"N"
    public String DT_INVENTORY; // 재고조사일자
    public String CD_INVENTORY; // 재고조사번호
    public String TP_STOCK;
    public String DT_TARGET;
    public String CD_TARGET;
    public int QTY;
    public int QT_STOCK; // 재고수량
    public String DT_TRANS;
    public String DS_ZONE;
    public String DS_BILL;
    public String YN_RFID; // "Y"/"N"
}
