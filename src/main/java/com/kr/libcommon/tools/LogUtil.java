/*
 * Wraps android.util.Log and passes every message through String.valueOf, so a null message logs
 * as "null". The Throwable variants log its toString and attach its stack trace.
 */
package com.kr.libcommon.tools;

import android.util.Log;

/**
 * The SDK's own log (logcat, tag "KrSDK" unless a tag is given).
 */
public class LogUtil {
    private static final String TAG = "KrSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Trace of the SDK's start-up and login steps.
     */
    public static void openLog(String msg) {
        // Logs at info level under the same tag as i, so its lines look the same in logcat.
        Log.i(TAG, String.valueOf(msg));
    }
}
