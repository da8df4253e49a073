/*
 * Sends info and error lines to logcat and to an optional callback supplied by the game, which may
 * be set or cleared from any thread.
 */
package com.kr.libcommon.tools;

import android.util.Log;

import com.kr.libcommon.listener.ILogCallback;

/**
 * The log the game (CP) may read: every line goes to logcat and, once set, to the game's
 * ILogCallback.
 */
public class CpLogger {
    private static volatile ILogCallback sLogCallback;

    public static void setLogCallback(ILogCallback logCallback) {
        sLogCallback = logCallback;
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" for logcat and the callback alike.
        Log.i(tag, String.valueOf(msg));
        forward("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        forward("E", tag, msg);
    }

    private static void forward(String level, String tag, String msg) {
        // Copied to a local, so a concurrent setLogCallback(null) cannot clear it between the
        // check and the call.
        ILogCallback callback = sLogCallback;
        if (callback != null) {
            callback.onLog(level, tag, String.valueOf(msg));
        }
    }
}
