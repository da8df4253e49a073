/*
 * Creates the kr_push notification channel, named after the app, so that push messages can be
 * posted to it on Android 8.0 and later. Older versions need no channel, so the method returns at
 * once, as it does when no application context is available.
 */
package com.pushService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.kr.libcommon.global.AppGlobals;

/**
 * Push set-up for the game activity: the notification channel that the game's push messages are
 * shown in (small icon: custom.android.res.R.drawable.pushicon).
 */
public class PushAgent {
    public static final String CHANNEL_ID = "kr_push";

    public static void initPushAgent() {
        Context context = AppGlobals.getApplication();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An existing channel is left untouched, so calling this again changes nothing.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(custom.android.res.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
