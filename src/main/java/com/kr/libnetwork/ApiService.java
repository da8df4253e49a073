/*
 * Static entry point for building requests to the SDK server. init reads both hosts from the
 * config once. Each builder call (post, postJson, get) prefixes the host that the sStandBy flag
 * selects at that moment, so a switchHost affects only requests built afterwards. The timeout is a
 * shared static that Request reads when execute runs, not when the request is built. init must
 * come before the builders; otherwise paths go out with an empty host.
 */
package com.kr.libnetwork;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;

import java.util.List;

/**
 * Builds the requests to the SDK server. Paths are put behind the current host: the config's
 * kr_host, or its krStandByHost after switchHost (switchHost again goes back).
 */
public class ApiService {
    private static volatile String sHost = "";
    private static volatile String sStandByHost = "";
    private static volatile boolean sStandBy;
    /**
     * Defaults to 10 seconds until setTimeout is called; volatile because any thread may set it or
     * read it.
     */
    private static volatile int sTimeoutMs = 10_000;

    /**
     * Takes both hosts from the config (read before) and starts on the primary one. No
     * interceptors are known by name, so the list (empty from GooglePluginLogic) and the second
     * argument change nothing.
     */
    public static void init(List<String> interceptors, Object unused) {
        ConfingInfo config = CommonUtils.getConfig();
        sHost = config == null || config.getKr_host() == null ? "" : config.getKr_host();
        sStandByHost = config == null || config.getKrStandByHost() == null ? "" : config.getKrStandByHost();
        // Resetting to the primary host means a second init undoes an earlier switchHost.
        sStandBy = false;
    }

    /**
     * Connect and read timeout of the requests executed from now on.
     */
    public static void setTimeout(int seconds) {
        // There is no range check: 15 gives 15000, and 0 gives 0 ms, which HttpURLConnection
        // treats as no timeout at all.
        sTimeoutMs = seconds * 1000;
    }

    static int getTimeoutMs() {
        return sTimeoutMs;
    }

    public static boolean isStandBy() {
        return sStandBy;
    }

    /**
     * Synchronized so that two concurrent toggles both take effect; two calls in a row return to
     * the primary host.
     */
    public static synchronized void switchHost() {
        sStandBy = !sStandBy;
    }

    private static String currentHost() {
        // An empty standby host turns every path into a bare relative path while standby is
        // active.
        return sStandBy ? sStandByHost : sHost;
    }

    /**
     * Form POST to the current host + path.
     */
    public static PostRequest post(String path) {
        return new PostRequest(currentHost() + path);
    }

    /**
     * JSON POST to the current host + path.
     */
    public static PostJsonRequest postJson(String path) {
        return new PostJsonRequest(currentHost() + path);
    }

    public static GetRequest get(String path) {
        return new GetRequest(currentHost() + path);
    }

    /**
     * GET of a full URL (no host put in front).
     */
    public static GetRequest notHostget(String url) {
        return new GetRequest(url);
    }
}
