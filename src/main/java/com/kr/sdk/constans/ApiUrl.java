/*
 * Central table of server endpoint paths for ApiService's builders, which prefix the active host,
 * so the same constant reaches whichever host is selected at request time. Only the
 * customer-service red-dot URL is assembled here, from the config read at call time.
 */
package com.kr.sdk.constans;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;

/**
 * Paths of the SDK server, relative to the current host (ApiService puts the host in front).
 * getCustomServiceRedDot is the one full URL.
 */
public class ApiUrl {
    public static final String INIT = "/sdk/init";

    public static final String LOGIN_EMAIL = "/sdk/login/email";
    public static final String LOGIN_TOURIST = "/sdk/login/guest";
    public static final String LOGIN_GOOGLE = "/sdk/login/google";
    public static final String LOGIN_FACEBOOK = "/sdk/login/facebook";
    public static final String LOGIN_TWITTER = "/sdk/login/twitter";
    public static final String LOGIN_LINE = "/sdk/login/line";
    public static final String LOGIN_NAVER = "/sdk/login/naver";
    public static final String LOGIN_PREAMBLE_CODE = "/sdk/login/preamble";
    public static final String AUTO_LOGIN = "/sdk/login/auto";

    public static final String BIND_GOOGLE = "/sdk/bind/google";
    public static final String BIND_FACEBOOK = "/sdk/bind/facebook";
    public static final String BIND_TWITTER = "/sdk/bind/twitter";
    public static final String BIND_LINE = "/sdk/bind/line";
    public static final String BIND_NAVER = "/sdk/bind/naver";
    public static final String BIND_STATUS = "/sdk/bind/status";

    public static final String BIND_DEVICE = "/sdk/device/bind";
    public static final String BIND_DEVICE_STATUS = "/sdk/device/status";

    public static final String GEE_GUARD_DEVICE = "/sdk/geeguard/device";
    public static final String GEE_GUARD_ACCOUNT_DEVICE = "/sdk/geeguard/account";

    public static final String TOKEN_CHECK = "/sdk/token/check";
    public static final String ROLE_INFO = "/sdk/role";
    public static final String IS_EUROPE_USER = "/sdk/region/europe";
    public static final String SDK_REAL_NAME = "/sdk/realname";

    private static final String CUSTOM_SERVICE_RED_DOT = "/sdk/kefu/reddot";

    /**
     * Full URL on the configured primary host; it does not follow ApiService's host switch.
     */
    public static String getCustomServiceRedDot() {
        ConfingInfo config = CommonUtils.getConfig();
        // Falls back to an empty host, so with no config or no kr_host the result is the bare path
        // "/sdk/kefu/reddot".
        String host = config != null && config.kr_host != null ? config.kr_host : "";
        return host + CUSTOM_SERVICE_RED_DOT;
    }
}
