package com.ixmenex.k2korea.webservice.model;

import java.util.List;

public class Info_WmsOrderDetail {
    public String NO_WMSORDER; //지시번호
    public String TP_ASSORT; //범위(S : 세트, R : 개체, U:소포장)
    public String CD_ASSORT; //바코드
    public int QT_BOX; //소포장 박스수
    public int QTY; //소포장수량
    /**
     * UIDS is not initialised and stays null until assigned.
     */
    public List<String> UIDS;
}
