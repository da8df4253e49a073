/*
 * Repeated calls change nothing further, since init only ever writes true to a volatile flag.
 */
package com.kr.libcommon.httpserver;

/**
 * The web process's local HTTP server. No page or code of the SDK talks to a local server, so
 * none is started: init only records that it ran (it runs at every web activity start).
 */
public class HttpServerManager {
    private static volatile boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }
}
