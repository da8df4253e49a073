/*
 * Receives the Naver authorization-failure broadcast that NaverLogin sends outside the sign-in
 * flow. It hands the error code and description to NaverLogin.onNaverAuthFailed, which closes the
 * loading dialog and shows a toast. Only an instance built with enable true acts; the default
 * constructor yields one that drops every broadcast.
 */
package com.kr.sdk.feature.naver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * description: Naver 登录失败广播接收器
 */
public class NaverAuthFailedReceiver extends BroadcastReceiver {

    /**
     * Naver 登录失败的广播action
     */
    public static final String ACTION = "com.kr.naver.auth.FAILED";

    /**
     * Naver 登录失败的 Error Code
     */
    public static final String EXT_ERROR_CODE = "EXT_ERROR_CODE";

    /**
     * Naver 登录失败的 Error Description
     */
    public static final String EXT_ERROR_DESC = "EXT_ERROR_DESC";

    /**
     * Fixed at construction; NaverLogin registers instances built with true.
     */
    private boolean mEnable = false;

    public NaverAuthFailedReceiver() {
        super();
    }

    public NaverAuthFailedReceiver(boolean enable) {
        mEnable = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mEnable) {
            return;
        }
        String errorCode = intent.getStringExtra(EXT_ERROR_CODE);
        String errorDescription = intent.getStringExtra(EXT_ERROR_DESC);
        NaverLogin.onNaverAuthFailed(errorCode, errorDescription);
    }
}
