/*
 * Holds one deep-link value in a volatile static field: setIntent writes it and getDeepLinkValue
 * reads it, and each later intent with data overwrites it.
 */
package com.kr.libcommon.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The deep link the app was opened with. PluginUtils hands over the game activity's intent in
 * onCreate and onNewIntent; an intent without data leaves the value as it was.
 */
public class DeeplinkHelper {
    private static final String PARAM_DEEP_LINK_VALUE = "deep_link_value";

    private static volatile String sDeepLinkValue;

    /**
     * The data URI's deep_link_value query parameter, or the whole URI when it has none.
     */
    public static void setIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        String value = uri.isHierarchical() ? uri.getQueryParameter(PARAM_DEEP_LINK_VALUE) : null;
        sDeepLinkValue = TextUtils.isEmpty(value) ? uri.toString() : value;
    }

    /**
     * Null when the app was not opened through a deep link.
     */
    public static String getDeepLinkValue() {
        return sDeepLinkValue;
    }
}
