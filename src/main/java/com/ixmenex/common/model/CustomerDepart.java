package com.ixmenex.common.model;

/**
 * A customer and depart that the logged-in user may work for.
 */
public class CustomerDepart {
    public String CD_DEPART; // 부서
    public String DS_DEPART; // 부서명
    public String CD_CUSTOMER; // 거래처
    public String DS_CUSTOMER; // 거래처명
}
