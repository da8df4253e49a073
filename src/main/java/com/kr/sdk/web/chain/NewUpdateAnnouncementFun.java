/*
 * Handles only the red-id update function. It passes the page's text unchanged to
 * AnnouncementManager and answers SUCCESS whatever the manager does with it. Other names get null.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * The announcement page reports which announcements still carry a red dot (JSON of their ids).
 */
public class NewUpdateAnnouncementFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS =
            "FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS)) {
            return null;
        }
        // The text is neither parsed nor checked here.
        AnnouncementManager.getInstance().updateRedIds(data.second);
        return "SUCCESS";
    }
}
