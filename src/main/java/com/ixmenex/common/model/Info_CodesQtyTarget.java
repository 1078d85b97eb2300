/*
 * RFID codes plus a counted quantity and the quantity it targets.
 */
package com.ixmenex.common.model;

public class Info_CodesQtyTarget extends Info_Codes {
    public int QTY; // 수량
    public int QT_TARGET; // 목표수량
}
