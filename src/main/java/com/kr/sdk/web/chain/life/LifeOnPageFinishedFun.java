/*
 * Claims page-finished life events the same way: a two-part uid led by FUN_WEB_PAGE_FINISHED is
 * logged and answered with SUCCESS, and other uids return null. It also offers parseResult, which
 * turns the main process's answer into the page's red-dot data.
 */
package com.kr.sdk.web.chain.life;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.tools.LogUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

import java.util.Objects;

/**
 * 拦截消息 "FUN_WEB_PAGE_FINISHED,页面类型"，页面加载完成
 */
public class LifeOnPageFinishedFun extends WebBaseChain<Pair<String, String>, String> {
    private static final String TAG = "LifeOnPageFinishedFun";
    public static final String FUN_WEB_PAGE_FINISHED = "FUN_WEB_PAGE_FINISHED";

    @Override
    protected String process(Pair<String, String> data) {
        String[] splt = data.first.split(",");
        // A uid with no comma gives one part and is passed on; for example "FUN_WEB_PAGE_FINISHED"
        // alone is not claimed.
        if (splt.length == 2 && Objects.equals(splt[0], FUN_WEB_PAGE_FINISHED)) {
            LogUtil.d(TAG, splt[1] + " finished " + data.second);
            return "SUCCESS";
        }
        return null;
    }

    /**
     * The announcement page's red-dot data out of the main process's answer to its show success.
     * No answer (service not bound, remote error), "FAIL" (the chain threw) or a plain "SUCCESS"
     * carry none, and give "".
     */
    public static String parseResult(String result) {
        if (TextUtils.isEmpty(result) || "FAIL".equals(result) || "SUCCESS".equals(result)) {
            return "";
        }
        // Any other answer, such as a data payload, is handed back unchanged.
        return result;
    }
}
