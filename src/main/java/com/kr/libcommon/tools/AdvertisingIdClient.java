/*
 * Caches the Google advertising id in a static field that one worker-thread look-up writes and any
 * thread reads. fetchGoogleAdid must run first; until its look-up finishes, getGoogleAdid returns
 * "".
 */
package com.kr.libcommon.tools;

import android.content.Context;

/**
 * The Google advertising id, asked of Google Play services once per process and off the main
 * thread. "" while unknown, when Play services can't answer or when the user has limited ad
 * tracking.
 */
public class AdvertisingIdClient {
    /**
     * volatile, so the value written on the worker thread is seen by callers on other threads.
     */
    private static volatile String sGoogleAdid = "";
    private static boolean sFetchStarted;

    public static String getGoogleAdid() {
        return sGoogleAdid;
    }

    /**
     * Starts the look-up on a worker thread; later calls do nothing.
     */
    public static void fetchGoogleAdid(Context context) {
        if (context == null) {
            return;
        }
        synchronized (AdvertisingIdClient.class) {
            if (sFetchStarted) {
                return;
            }
            // Set before the look-up runs, so a failed look-up is not retried in this process.
            sFetchStarted = true;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadManager.runOnWorkThread(() -> {
            try {
                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                        com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (!info.isLimitAdTrackingEnabled() && info.getId() != null) {
                    sGoogleAdid = info.getId();
                }
            } catch (Throwable e) {
                // Throwable also covers errors, such as the Play services classes being absent.
                // Every failure leaves the id as "".
                LogUtil.e("advertising id: " + e);
            }
        });
    }
}
