/*
 * Keeps its fields private behind getters and setters, unlike most replies here, which expose
 * public fields.
 */
package com.kr.sdk.entity;

/**
 * Reply of the region lookup; data is true for a user in the European region.
 */
public class IsEuropeUserResult {
    private int code;
    private String msg;
    /**
     * Primitive boolean: a reply without data reads as false, the same answer as a user outside
     * Europe.
     */
    private boolean data;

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

    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
