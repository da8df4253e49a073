/*
 * Mutable account holder that is filled through setters on login and read through getters.
 */
package com.kr.libcommon.model;

/**
 * The logged-in account handed to the game on login success.
 */
public class UserInfo {
    private String uid;
    private String userName;
    /**
     * The account's token as handed to the game, kept alongside uid and the login type.
     */
    private String token;
    private String loginType;
    /**
     * Defaults to false until setFirstLogin is called.
     */
    private boolean firstLogin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
