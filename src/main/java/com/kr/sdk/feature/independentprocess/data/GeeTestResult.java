/*
 * Holds the outcome of one slider captcha run. It carries the token, the what code of the screen
 * that asked for it, and the failure JSON. GeeTestTask fills it in and sends it as JSON inside a
 * broadcast.
 */
package com.kr.sdk.feature.independentprocess.data;

import android.text.TextUtils;

/**
 * Description: 滑块验证码结果包装类
 */
public class GeeTestResult {

    /**
     * 验证码返回的token
     */
    private String result;

    /**
     * 区分是哪个界面弹出的验证码
     */
    private int what;

    /**
     * 滑块验证码执行失败时返回的json。
     */
    private String errorJson;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getErrorJson() {
        return errorJson;
    }

    public void setErrorJson(String errorJson) {
        this.errorJson = errorJson;
    }

    /**
     * 滑块验证码执行成功
     */
    public boolean isSuccess() {
        // Both conditions must hold: a non-empty token together with any error text still counts
        // as a failure, and so does an empty token with no error.
        return TextUtils.isEmpty(errorJson) && !TextUtils.isEmpty(result);
    }
}
