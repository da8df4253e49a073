/*
 * Handles uids of the form FUN_WEB_SHOW_SUCCESS,<page type> by reporting a successful page open
 * through EventsReportedUtil. Each type passes its own first argument to gameOpenWebViewSucc, with
 * NORMAL and SDK_NORMAL sharing "6", while INTENT_TYPE_REAL_NAME calls tripartite_age_show
 * instead. Only the customer service branch reads msg. Every handled uid returns SUCCESS except
 * announcements, which return AnnouncementManager's webOnPageShowSuccess result. Unrecognised
 * types report nothing, and other uids give null.
 */
package com.kr.sdk.web.chain.life;

import android.util.Pair;

import com.google.gson.Gson;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

import java.util.Objects;

/**
 * 拦截消息 "FUN_WEB_SHOW_SUCCESS,页面类型"，按页面类型上报打开成功
 */

public class LifeOnShowSuccessFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_SHOW_SUCCESS = "FUN_WEB_SHOW_SUCCESS";

    @Override
    protected String process(Pair<String, String> data) {
        String uid = data.first;
        String msg = data.second;
        String[] splt = uid.split(",");
        if (splt.length == 2 && Objects.equals(splt[0], FUN_WEB_SHOW_SUCCESS)) {
            if (Objects.equals(splt[1], "INTENT_TYPE_NORMAL")
                    || Objects.equals(splt[1], "INTENT_TYPE_SDK_NORMAL")) {
                EventsReportedUtil.getInstance().gameOpenWebViewSucc(
                        "6", "0");
            } else if (Objects.equals(
                    splt[1], "INTENT_TYPE_ANNOUNCEMENT")) {
                EventsReportedUtil.getInstance().gameOpenWebViewSucc(
                        "1", "0");
                // The reply comes from AnnouncementManager rather than the fixed SUCCESS, after
                // the open has already been reported.
                return AnnouncementManager.getInstance().webOnPageShowSuccess();
            } else if (Objects.equals(
                    splt[1], "INTENT_TYPE_CUSTOM")) {
                // msg must be WebCustomerServiceParams JSON, and a null msg would leave the parsed
                // object null. Its login flag and source are sent before the generic success
                // report.
                WebCustomerServiceParams customerServiceParams = new Gson().fromJson(msg, WebCustomerServiceParams.class);
                EventsReportedUtil.getInstance().customerservice_succ(
                        customerServiceParams.getmIsLogin(),
                        customerServiceParams.getmFrom());
                EventsReportedUtil.getInstance().gameOpenWebViewSucc(
                        "3", "0");
            } else if (Objects.equals(
                    splt[1], "INTENT_TYPE_PERSONAL")) {
                EventsReportedUtil.getInstance().gameOpenWebViewSucc(
                        "2", "0");
            } else if (Objects.equals(
                    splt[1], "INTENT_TYPE_AGREEMENT")) {
                EventsReportedUtil.getInstance().gameOpenWebViewSucc(
                        "4", "0");
            } else if (Objects.equals(
                    splt[1], "INTENT_TYPE_REAL_NAME")) {
                EventsReportedUtil.getInstance().tripartite_age_show();
            }
            return "SUCCESS";
        } else {
            return null;
        }
    }
}
