/*
 * Handles the FUN_WEB_NEW_OPEN_PAGE uid, whose msg is a JSON object with url and type fields. A
 * type of webView opens the url in the SDK's own web view, and any other non-empty type sends it
 * to the browser. It returns FAIL when there is no game activity, the JSON is invalid, url or type
 * is missing, or type is empty; other uids give null.
 */
package com.kr.sdk.web.chain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.sdk.web.chain.base.WebBaseChain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 type 在 WebView 或浏览器中打开 url
 */
public class WebNewOpenPageFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_WEB_NEW_OPEN_PAGE = "FUN_WEB_NEW_OPEN_PAGE";

    @Override
    protected String process(Pair<String, String> data) {
        String uid = data.first;
        String msg = data.second;
        if (TextUtils.equals(uid, FUN_WEB_NEW_OPEN_PAGE)) {
            Activity activity = CommonManager.getInstance().getGameActivity();
            if (activity == null) {
                return "FAIL";
            }
            String url = "";
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(msg);
                if (!jsonObject.has("url")) {
                    return "FAIL";
                }
                url = jsonObject.getString("url");
                // getString throws JSONException when type is absent, and the catch below turns
                // that into FAIL.
                String type = jsonObject.getString("type");
                if (TextUtils.isEmpty(type)) {
                    return "FAIL";
                }
                // The match is exact and case-sensitive, so a type of WebView or browser takes the
                // browser path below.
                if (type.equals("webView")) {
                    OpenKrWebViewUtil.openNormalKrWebView(activity, 0, 0, "", url, "", "INTENT_TYPE_SDK_NORMAL", t -> {
                        Log.e("krsdk", "webView:" + Log.getStackTraceString(t));
                        return true;
                    });
                    return "SUCCESS";
                }
                CommonUtils.jumpUriToBrowser(activity, url);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("new_openPage ");
                return "FAIL";
            }
            return "SUCCESS";
        }

        return null;
    }
}
