package com.ixmenex.k2korea.webservice.model;

/**
 * K2-UR 공유정보
 */
public class SaleBill {
    public String CD_BILL; // 계산서번호
    public String TP_SALE; // 판매형태
    public String TP_GROUP; // 메뉴명
    /**
     * YN_RFID is a String here, unlike the boolean YN_RFID in Info_Delivery_CodesQty.
     */
    public String YN_RFID; // RFID 사용유무
    public String DT_BILL; // 계산서일자
    public String DT_TRANS; // 전송일자
    public int QTY; // 수량
}
