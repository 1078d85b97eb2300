package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info;

/**
 * 달성률/재고 출력 모델
 */
@SuppressWarnings("ALL")
public class Info_Qtys_Indc_Stock implements Info {
    /**
     * Both values are ints and read as 0 when not set.
     */
    public int QT_INDC; // 전년동월 매출
    public int QT_STOCK; // 기초재고
}
