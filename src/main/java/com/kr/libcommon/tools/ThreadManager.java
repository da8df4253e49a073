/*
 * Holds two shared executors used across the SDK: a Handler on the main Looper and a cached thread
 * pool.
 */
package com.kr.libcommon.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the main thread (always later, never inline) or runs it on a background thread.
 */
public class ThreadManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads and starts new ones without a limit, so every task starts
     * at once; idle threads end after a minute.
     */
    private static final ExecutorService WORK = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        // Even when called on the main thread, the runnable is queued and runs only after the
        // current message finishes.
        MAIN.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runOnWorkThread(Runnable runnable) {
        WORK.execute(runnable);
    }
}
