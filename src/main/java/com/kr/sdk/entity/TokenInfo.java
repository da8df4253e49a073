/*
 * Field names keep the reply's underscores, and the accessors follow them, as in getAccess_token.
 */
package com.kr.sdk.entity;

/**
 * Reply of getToken.lg, which trades a login's one-time code for an access token. codes 0 is
 * success.
 */
public class TokenInfo {
    /**
     * Named codes, not code. It is a primitive int, so a reply without it reads as 0, the same
     * value as success.
     */
    private int codes;
    private String access_token;
    private String error_description;

    public int getCodes() {
        return codes;
    }

    public void setCodes(int codes) {
        this.codes = codes;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
