package com.ixmenex.k2korea.webservice.model;

/**
 * 코드아슬린 송장 조회
 */
public class AssortWaybill<T> {
    /**
     * The subclass chooses INFO's type. AssortWaybillDetail fixes it to Info_Apply.
     */
    public String CD_ASSORT; // 물류센터
    public String CD_WAYBILL; // 운송장번호
    public T INFO; // 배분정보
}
