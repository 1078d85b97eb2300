package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info_Apply;

/**
 * 코드아슬린 송장 상세
 */
public class AssortWaybillDetail extends AssortWaybill<Info_Apply> {
    public String DS_PRODUCT; // 품번명
    public String DS_SHOP; // 거래처명
    /**
     * QT is an int, so a missing allocation reads as 0.
     */
    public int QT; // 배분량
}
