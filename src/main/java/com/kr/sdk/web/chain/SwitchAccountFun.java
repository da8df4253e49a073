/*
 * Handles the FUN_WEB_SWITCH_ACCOUNT uid by clearing the remembered login, logging out and
 * reopening the login page on the UI thread; every other uid yields null.
 */
package com.kr.sdk.web.chain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.chain.base.WebBaseChain;

public class SwitchAccountFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_SWITCH_ACCOUNT = "FUN_WEB_SWITCH_ACCOUNT";

    @Override
    protected String process(Pair<String, String> data) {
        String uid = data.first;
        // Only the uid is checked; msg is ignored for this action.
        if (TextUtils.equals(uid, FUN_WEB_SWITCH_ACCOUNT)) {
            ThreadManager.runOnUiThread(() -> {
                SDKLogin.getInstance().setLastLoginPUid("");//清空上次登录信息
                Activity activity = KRSDKManager.getInstance().getGameActivity();
                // Logout runs even when no game activity is set, but the login page below is
                // reopened only when one exists.
                KrImp.getInstance().logout(activity);
                //打开登录页面
                if (activity != null) {
                    SDKLogin.getInstance().login(activity);
                }
            });
            // Returned unconditionally once the work is handed to the UI thread, so it does not
            // report whether logout or login succeeded.
            return "SUCCESS";
        }

        return null;
    }
}
