/*
 * SDKLogin.saveDB builds it from a login reply; idStr is the id as text and serves as the puid
 * key.
 */
package com.kr.sdk.entity;

/**
 * The signed-in account as the login tip shows it and the saved-account table keeps it. token is
 * the long-lived auto-login token.
 */
public class SdkUser {
    public int id;
    public String idStr;
    public int loginType;
    public String loginName;
    public String cuid;
    public String thirdNickName;
    public String email;
    public String token;
}
