/*
 * Answers each FUN_WEB_HEART message with SUCCESS after logging the state text, and keeps no state
 * of its own. Other function names get null.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.tools.LogUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * The web activity's heartbeat, every 500 ms while it is resumed plus one at pause and destroy,
 * carrying its lifecycle state (ON_CREATE ... ON_DESTROY). Answering tells the web process that the
 * main process is alive.
 */
public class WebHeartFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_HEART = "FUN_WEB_HEART";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_WEB_HEART)) {
            return null;
        }
        LogUtil.d("krsdk.webHeart", "web page state: " + data.second);
        // Returning is all the reply needs, and nothing on this path can throw.
        return "SUCCESS";
    }
}
