package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Scs;

/**
 * INFO uses the raw Scs type, so its payload is not type-checked at compile time.
 */
public class ClaimBill {
    public String CD_BILL; // 수주번호
    public String CD_STAT; // 상태코드
    public String CD_CLIAMSHOP; // 클레임거래처코드
    public String DS_CLAIMBARCODE; // 반품바코드
    public String DS_SHOP; // 거래처명
    public String DT_CLAIM; // 클레임일자
    public String DT_COMMIT; // 클레임확인일자
    public Scs INFO; // HISTORY
    public String TP_STAT; // 상태구분

}
