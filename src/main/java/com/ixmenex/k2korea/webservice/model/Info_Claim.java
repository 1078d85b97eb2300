package com.ixmenex.k2korea.webservice.model;

/**
 * 타매장Claim수불 조회 조건
 */
public class Info_Claim {
    /**
     * All three lookup conditions start as null until a caller fills them.
     */
    public String CD_SHOP; // 거래처코드
    public String DS_SHOP; // 거래처명
    public String CLAIM_BARCODE; // 회수바코드
}
