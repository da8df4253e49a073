/*
 * Claims load-url life events. The uid is split on commas, and only a two-part uid whose first
 * part is FUN_WEB_LOAD_URL is logged with its page type and url and answered with SUCCESS. Any
 * other uid falls through to the next link.
 */
package com.kr.sdk.web.chain.life;

import android.util.Pair;

import com.kr.libcommon.tools.LogUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

import java.util.Objects;

/**
 * 拦截消息 "FUN_WEB_LOAD_URL,页面类型"，msg 为页面开始加载的 url
 */
public class LifeOnLoadUrlFun extends WebBaseChain<Pair<String, String>, String> {
    private static final String TAG = "LifeOnLoadUrlFun";
    public static final String FUN_WEB_LOAD_URL = "FUN_WEB_LOAD_URL";

    @Override
    protected String process(Pair<String, String> data) {
        String[] splt = data.first.split(",");
        if (splt.length == 2 && Objects.equals(splt[0], FUN_WEB_LOAD_URL)) {
            LogUtil.d(TAG, splt[1] + " loads " + data.second);
            return "SUCCESS";
        }
        return null;
    }
}
