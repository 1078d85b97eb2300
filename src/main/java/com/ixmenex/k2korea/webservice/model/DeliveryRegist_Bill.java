package com.ixmenex.k2korea.webservice.model;

/**
 * K2 수주정보 모델 -> 출고등록 높음.
 */
public class DeliveryRegist_Bill <T>  {
    public String DT_BILL; //수주일자
    public String DT_TRANS; //선도착일자(도착불가 - 날짜 바꾸기 안됨)
    public String DT_WORK; //작업 일자
    public String CD_BILL; //수주번호(output)
    public String CD_STYLE; // 품번
    public int QTY; // 품번 수량
    public T INFO; // 기타정보

    /**
     * Leaves every field null and QTY at 0.
     */
    public DeliveryRegist_Bill(){}

    /**
     * Sets only INFO. The dates, bill number, style and QTY stay unset.
     */
    public DeliveryRegist_Bill(T info){
        this.INFO = info;
    }
    /**
     * DT_TRANS, DT_WORK and INFO are left null here.
     */
    public DeliveryRegist_Bill(String DT_BILL,String CD_BILL,String CD_STYLE,int QTY){
        this.DT_BILL = DT_BILL;
        this.CD_BILL = CD_BILL;
        this.CD_STYLE = CD_STYLE;
        this.QTY = QTY;
    }
}
