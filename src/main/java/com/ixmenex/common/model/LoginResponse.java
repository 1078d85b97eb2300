package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

/**
 * The logged-in user: who they work for, the server's date, the token later requests carry, and
 * INFO, what a project adds.
 */
public class LoginResponse<T> {
    public String TOKEN; // 인증 토큰
    public String CD_COMPANY;
    public String CD_DEPART;
    public String DS_DEPART;
    public String CD_CUSTOMER;
    public String TP_CUSTOMER; // 2 창고, 3 공장, 5/6 매장, 7 QC, 9 관리자, A 부서매장
    public String CD_USER;
    public String DS_USER;
    public String CD_BRAND;
    public String DS_BRAND;
    public String DM_SERVERTIME; // yyyyMMdd
    public UsList<CustomerDepart> ASSIGNED_CUSTOMER_DEPARTS;
    public T INFO;
}
