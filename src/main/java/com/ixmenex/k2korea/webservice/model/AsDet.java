package com.ixmenex.k2korea.webservice.model;

/**
 * Amounts, sequence and quantity are ints, so an unset value reads as 0 rather than null.
 */
public class AsDet {
    public String CD_ASTYPE; // AS항목
    public String DS_ASTYPE; // AS항목명
    public int AM_AS; // AS비용
    public int NO_SEQ; // 순번
    public int QT_AS; // 수량
    public String TP_ASPAY; // 결제구분(원인자,책임자,가맹점,고객부담, 무상)
    public int AM_OUTCOST;  // 자가부담금
}
