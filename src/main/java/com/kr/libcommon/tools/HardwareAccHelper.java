/*
 * Builds an explicit intent for the web activity, adds FontManager's font settings when a font
 * path is set, and hands the intent to a caller's callback. A static flag separately records the
 * server's hardware-acceleration setting.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.kr.libcommon.manager.FontManager;

/**
 * Builds the intent of the SDK's web activity (named by class, libcommon does not see com.kr.sdk)
 * and hands it on with the game's font (INTENT_FONT_PATH_TYPE / INTENT_FONT_PATH), which the web
 * activity reads. The server's hardware-acceleration switch is kept here.
 */
public class HardwareAccHelper {
    public static final String WEB_ACTIVITY = "com.kr.sdk.web.KRWebViewActivity";

    /**
     * On until the init result says otherwise.
     */
    private static volatile boolean sServerHardwareAccEnable = true;

    public static void setServerHardwareAccEnable(boolean enable) {
        sServerHardwareAccEnable = enable;
    }

    /**
     * Hands the intent to the callback; the caller adds its extras and starts it.
     */
    public static void pickActivity(Activity activity, Consumer<Intent> callback) {
        Intent intent = new Intent();
        // The activity's package name is used, so the class must be declared in this app.
        intent.setClassName(activity, WEB_ACTIVITY);
        // With a null or empty path, neither font extra is added.
        if (!TextUtils.isEmpty(FontManager.getFontPath())) {
            intent.putExtra("INTENT_FONT_PATH_TYPE", FontManager.getFontPathType());
            intent.putExtra("INTENT_FONT_PATH", FontManager.getFontPath());
        }
        // The callback runs on the caller's thread before pickActivity returns.
        callback.accept(intent);
    }
}
