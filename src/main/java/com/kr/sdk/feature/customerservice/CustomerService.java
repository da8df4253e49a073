/*
 * Builds the customer-service page URL from the configured host and opens it in the SDK web view
 * over the game's current activity. The query always carries the game id and the language, so a
 * logged-out user still reaches the page. params only chooses the orientation here and is
 * otherwise passed through to the web view unread.
 */
package com.kr.sdk.feature.customerservice;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.sdk.tools.KRSDKManager;

import java.util.HashMap;

/**
 * Opens the customer-service page (INTENT_TYPE_CUSTOM) over the game activity.
 */
public class CustomerService {
    private static final String PAGE_PATH = "/page/kefu";

    /**
     * Nothing opens without a game activity or a configured host. The page gets the game, the
     * language and, while logged in, the access token; the request itself travels as
     * WebCustomerServiceParams.
     */
    public static void show(CustomerServiceParams params) {
        Activity activity = KRSDKManager.getInstance().getGameActivity();
        ConfingInfo config = CommonUtils.getConfig();
        // Returning here gives the caller no callback or error, so a missing activity or host
        // looks the same as a page that opened.
        if (activity == null || config == null || TextUtils.isEmpty(config.kr_host)) {
            return;
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("gameId", ConfigManager.GetInstance().getGameID());
        query.put("language", MultiLanguageUtil.getInstance().getLanguage());
        String token = KRSDKManager.getInstance().getKrToken();
        if (!TextUtils.isEmpty(token)) {
            query.put("accessToken", token);
        }
        // Example: kr_host "h" yields "h/page/kefu?" followed by the query pairs; a HashMap gives
        // those pairs no fixed order.
        String url = config.kr_host + PAGE_PATH + "?" + CommonUtils.paramsToUrl(query);

        // The two ints land in WebViewInfo's headVisibility and orientation (1 = portrait).
        int orientation = params != null && !params.isLandscape() ? 1 : 0;
        // Null params count as landscape: orientation is 1 only when params exist and isLandscape
        // is false, and 0 in every other case.
        OpenKrWebViewUtil.openCustomerKrWebView(activity, View.VISIBLE, orientation,
                ResourcesUtil.getString(activity, "kr_customer_service"), url, "", params, null, e -> {
                    Log.e("krsdk", "?? " + Log.getStackTraceString(e));
                    return true;
                });
    }
}
