/*
 * A customer's code and name, named as the server's JSON fields.
 */
package com.ixmenex.common.model;

public class Customer {
    public String CD_CUSTOMER; // 거래처
    public String DS_CUSTOMER; // 거래처명
}
