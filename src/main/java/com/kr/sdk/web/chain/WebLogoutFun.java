/*
 * Handles the page's logout message in the web-message chain. When the uid equals FUN_WEB_LOG_OUT,
 * it posts the SDK logout for the game activity to the UI thread and answers at once. Any other
 * uid returns null, so the next link is tried.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * The page logged the user out: the SDK logs out as the game's own logout does, and the game's
 * logout listener hears it.
 */
public class WebLogoutFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_LOG_OUT = "FUN_WEB_LOG_OUT";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_WEB_LOG_OUT)) {
            return null;
        }
        // Posted, so "SUCCESS" only means the logout was started.
        ThreadManager.runOnUiThread(() ->
                KrImp.getInstance().logout(KRSDKManager.getInstance().getGameActivity()));
        return "SUCCESS";
    }
}
