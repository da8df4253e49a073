/*
 * Keeps one process-wide flag that records that the error-callback set-up has run.
 * setupApiErrorCallback sets it on the first call, and every later call returns at once.
 */
package com.kr.sdk.tools;

/**
 * Set-up point for a shared handler of API errors. The network library offers no global error
 * hook, and every request in the SDK handles its own error codes (for example the dead auto-login
 * token in SDKHttpApi.autoLogin), so there is nothing to install: the call is only recorded, once.
 */
public class ApiErrorInterceptor {
    /**
     * Volatile, so a set made on one thread is seen by calls on any other thread.
     */
    private static volatile boolean sSetup = false;

    /**
     * Runs in every activity's onCreate; only the first call counts.
     */
    public static void setupApiErrorCallback() {
        if (sSetup) {
            return;
        }
        sSetup = true;
    }
}
