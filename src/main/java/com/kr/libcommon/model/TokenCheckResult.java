/*
 * Public fields are bound straight from the reply, and callers read data.valid directly; code is
 * an Integer, so it stays null when the reply lacks it.
 */
package com.kr.libcommon.model;

/**
 * Reply of the token check: data.valid is false once the access token is unknown or expired.
 */
public class TokenCheckResult {
    public Integer code;
    public String msg;
    public Data data;

    public static class Data {
        public boolean valid;
    }
}
