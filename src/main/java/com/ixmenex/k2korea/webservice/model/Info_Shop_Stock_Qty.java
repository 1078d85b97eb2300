/*
 * Extends Info_Qty with a shop's contact number, name, size and sale amount.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info_Qty;

public class Info_Shop_Stock_Qty extends Info_Qty {
    public String DS_TELL; // 연락처
    public String DS_SHOP; // 거래처명
    public String DS_SIZE; // 사이즈
    public int UN_SALE; // 매출금액
}
