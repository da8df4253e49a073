/*
 * Stand-in for the Naver Login SDK's NidOAuthErrorCode: the error of the last authentication.
 */
package com.navercorp.nid.oauth;

/**
 * Three codes only; the Naver SDK's enum has many more.
 */
public enum NidOAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    NO_APP_FOR_AUTHENTICATION("no_app_for_authentication");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
