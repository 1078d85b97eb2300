/*
 * The user ID and password a login sends, both set by the constructor.
 */
package com.ixmenex.common.model;

public class LoginRequest {
    public String CD_USER; // 사용자 ID
    public String DS_PASSWORD; // 비밀번호

    public LoginRequest(String cdUser, String dsPassword) {
        CD_USER = cdUser;
        DS_PASSWORD = dsPassword;
    }
}
