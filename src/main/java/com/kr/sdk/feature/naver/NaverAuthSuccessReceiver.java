/*
 * Receives the Naver authorization-success broadcast that NaverLogin sends outside the sign-in
 * flow and passes the access token to NaverLogin.onNaverAuthSuccess, which sends it to the bind
 * API. Instances from the no-argument constructor ignore every broadcast.
 */
package com.kr.sdk.feature.naver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * description: Naver 登录成功广播接收器
 */
public class NaverAuthSuccessReceiver extends BroadcastReceiver {

    /**
     * Naver 登录成功的广播action
     */
    public static final String ACTION = "com.kr.naver.auth.SUCCESS";

    /**
     * Naver 登录成功的用户token
     */
    public static final String EXT_NAVER_TOKEN = "EXT_NAVER_TOKEN";

    private boolean mEnable = false;

    public NaverAuthSuccessReceiver() {
        super();
    }

    public NaverAuthSuccessReceiver(boolean enable) {
        mEnable = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mEnable) {
            return;
        }
        String naverToken = intent.getStringExtra(EXT_NAVER_TOKEN);
        NaverLogin.onNaverAuthSuccess(naverToken);
    }
}
