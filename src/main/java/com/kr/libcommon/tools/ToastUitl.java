/*
 * Shows short toasts from plain text or from a string resource name, always built with the
 * Application context.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.kr.libcommon.global.AppGlobals;

/**
 * Short toasts from any thread; the toast itself is shown on the main thread.
 */
public class ToastUitl {

    public static void showShort(final String text) {
        // This check also covers a missing resource, for which ResourcesUtil gives "", so no empty
        // toast appears.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ThreadManager.runOnUiThread(() -> Toast.makeText(AppGlobals.getApplication(), text, Toast.LENGTH_SHORT).show());
    }

    /**
     * The text is resolved through the given context's resources, so it comes in that context's
     * language.
     */
    public static void showShortByRes(Context context, String resName) {
        showShort(ResourcesUtil.getString(context, resName));
    }

    public static void showShortByRes(String resName) {
        // A null context makes ResourcesUtil use the Application's resources.
        showShort(ResourcesUtil.getString(null, resName));
    }
}
