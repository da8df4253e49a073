/*
 * Error code and message pair; the no-argument constructor leaves errorCode at 0 and msg null
 * until the fields are filled from JSON.
 */
package com.kr.libcommon.model;

/**
 * Why a web page failed to show, sent as JSON from the web process with FUN_WEB_SHOW_FAIL.
 */
public class WebResult {
    private int errorCode;
    private String msg;

    public WebResult() {
    }

    public WebResult(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
