/*
 * Plain holder of the shared code and msg fields, with getters and setters; OrderResult,
 * PayTypeResult and QueryProductResult extend it.
 */
package com.kr.libcommon.model;

/**
 * Reply of the pay server: code 0 is success, msg the server's text otherwise.
 */
public class BaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
