/*
 * Handles uids of the form FUN_WEB_SHOW_FAIL,<page type> by reporting a failed page open to
 * EventsReportedUtil and then returning SUCCESS. For each recognised type, msg is parsed with Gson
 * into a WebResult, and its error code and message are forwarded. The other types each pass their
 * own first argument to gameOpenWebViewFail, with NORMAL and SDK_NORMAL sharing "6". Customer
 * service also calls customerservice_fail, and INTENT_TYPE_REAL_NAME uses tripartite_age_show_fail
 * alone. An unrecognised type reports nothing but still returns SUCCESS; other uids give null.
 */
package com.kr.sdk.web.chain.life;

import android.util.Pair;

import com.google.gson.Gson;
import com.kr.libcommon.model.WebResult;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

import java.util.Objects;

/**
 * 拦截消息 "FUN_WEB_SHOW_FAIL,页面类型"，按页面类型上报打开失败
 */

public class LifeOnShowFailFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_SHOW_FAIL = "FUN_WEB_SHOW_FAIL";

    @Override
    protected String process(Pair<String, String> data) {
        String uid = data.first;
        String msg = data.second;
        String[] splt = uid.split(",");
        if (splt.length == 2 && Objects.equals(splt[0], FUN_WEB_SHOW_FAIL)) {
            if (Objects.equals(splt[1], "INTENT_TYPE_NORMAL")
                    || Objects.equals(splt[1], "INTENT_TYPE_SDK_NORMAL")) {
                // webview打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                // The error code is sent as a string, so code 404 becomes "404"; the second
                // argument is "0" in every gameOpenWebViewFail call here.
                EventsReportedUtil.getInstance().gameOpenWebViewFail(
                        "6", "0",
                        String.valueOf(webResult.getErrorCode()), webResult.getMsg());
            } else if (Objects.equals(splt[1], "INTENT_TYPE_ANNOUNCEMENT")) {
                // 公告打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                EventsReportedUtil.getInstance().gameOpenWebViewFail(
                        "1", "0",
                        String.valueOf(webResult.getErrorCode()), webResult.getMsg());
            } else if (Objects.equals(splt[1], "INTENT_TYPE_CUSTOM")) {
                // 客服打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                // Customer service failures are reported twice: once with the raw error code here
                // and once through gameOpenWebViewFail.
                EventsReportedUtil.getInstance().customerservice_fail(
                        webResult.getErrorCode(), webResult.getMsg());
                EventsReportedUtil.getInstance().gameOpenWebViewFail(
                        "3", "0",
                        String.valueOf(webResult.getErrorCode()), webResult.getMsg());
            } else if (Objects.equals(splt[1], "INTENT_TYPE_PERSONAL")) {
                // 个人中心打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                EventsReportedUtil.getInstance().gameOpenWebViewFail(
                        "2", "0",
                        String.valueOf(webResult.getErrorCode()), webResult.getMsg());
            } else if (Objects.equals(splt[1], "INTENT_TYPE_AGREEMENT")) {
                // 协议页面打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                EventsReportedUtil.getInstance().gameOpenWebViewFail(
                        "4", "0",
                        String.valueOf(webResult.getErrorCode()), webResult.getMsg());
            } else if (Objects.equals(splt[1], "INTENT_TYPE_REAL_NAME")) {
                // 实名认证打开失败相关的上报
                WebResult webResult = new Gson().fromJson(msg, WebResult.class);
                EventsReportedUtil.getInstance().tripartite_age_show_fail(
                        webResult.getErrorCode(), webResult.getMsg());
            }
            return "SUCCESS";
        } else {
            return null;
        }
    }
}
