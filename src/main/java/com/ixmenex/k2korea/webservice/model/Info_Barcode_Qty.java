/*
 * Extends Info_Qty with a sequence number, barcode and target quantity per item.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info_Qty;

/**
 * 품번수량
 */
public class Info_Barcode_Qty extends Info_Qty {
    public String SEQ; // 순번
    public String DS_BARCODE; // 바코드
    public int QT_TARGET; // 목표수량
}
