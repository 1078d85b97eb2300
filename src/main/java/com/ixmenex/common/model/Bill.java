package com.ixmenex.common.model;

/**
 * A bill (전표) as the server sends and takes it: its keys, its target and INFO, the payload of
 * each business.
 */
public class Bill<T> {
    public String DT_BILL; // 전표일자
    public String CD_BILL; // 전표번호
    public String DS_BILL; // 전표명
    public String TP_BILL; // 전표구분
    public Boolean YN_RFID; // RFID 사용여부
    public String DT_WORK; // 작업일자
    public String DT_TRANS; // 전송일시
    public String DT_TARGET; // 대상일자
    public String CD_TARGET; // 대상번호
    public String DS_TARGET; // 대상명
    public String CD_CUSTOMER; // 거래처
    public String DS_CUSTOMER; // 거래처명
    public String TEMP0;
    public String TEMP1;
    public String TEMP2;
    public int TOTAL_QTY; // 총수량
    public T INFO; // 기타정보

    public Bill() {
    }

    public Bill(T info) {
        INFO = info;
    }

    public Bill(String dtBill, String cdBill) {
        DT_BILL = dtBill;
        CD_BILL = cdBill;
    }

    public Bill(String dtBill, String cdBill, String dtTarget, String cdTarget) {
        this(dtBill, cdBill);
        DT_TARGET = dtTarget;
        CD_TARGET = cdTarget;
    }
}
