/*
 * Handles only FUN_WEB_BIND_ACCOUNT and returns null for every other function name. It maps the
 * provider name to a KuroLoginManger sign-in called with false and posts that sign-in to the UI
 * thread. It answers SUCCESS at once, before the sign-in has run.
 */
package com.kr.sdk.web.chain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * A page asks to bind the logged-in account to a third-party account, msg naming the provider as
 * KRWebViewActivity.bindAccount takes it ("Google", "Line", "Naver", "Facebook", "Twitter"). The
 * provider's sign-in runs in bind mode on the game activity; its result goes to
 * KrJavascriptInterface.handleBind like a bind started in the web activity.
 */
public class BindAccountFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_BIND_ACCOUNT = "FUN_WEB_BIND_ACCOUNT";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_WEB_BIND_ACCOUNT)) {
            return null;
        }
        Activity activity = KRSDKManager.getInstance().getGameActivity();
        String thirdType = data.second;
        // A missing game activity or provider name answers FAIL without starting anything.
        if (activity == null || thirdType == null) {
            return "FAIL";
        }
        // Matching is exact and case-sensitive, so "google" falls through to default and answers
        // FAIL.
        switch (thirdType) {
            case "Google":
                ThreadManager.runOnUiThread(() -> KuroLoginManger.googleLogin(activity, false));
                break;
            case "Line":
                ThreadManager.runOnUiThread(() -> KuroLoginManger.lineLogin(activity, false));
                break;
            case "Naver":
                // This is the only sign-in here that takes no activity.
                ThreadManager.runOnUiThread(() -> KuroLoginManger.naverLogin(false));
                break;
            case "Facebook":
                ThreadManager.runOnUiThread(() -> KuroLoginManger.facebookLogin(activity, false));
                break;
            case "Twitter":
                ThreadManager.runOnUiThread(() -> KuroLoginManger.twitterLogin(activity, false));
                break;
            default:
                return "FAIL";
        }
        // SUCCESS only means a sign-in was posted; its outcome is not known at this point.
        return "SUCCESS";
    }
}
