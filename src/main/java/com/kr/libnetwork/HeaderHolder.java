/*
 * Builds the header map that Request.execute starts from. initPublicHeader snapshots the static
 * ids once into a fresh map and publishes it with a single volatile write. getHeaders copies that
 * snapshot on every call and adds the per-request values, so callers may change the returned map
 * freely.
 */
package com.kr.libnetwork;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The public headers sent with every request once initPublicHeader has run: the game, package and
 * channel ids, the app version, and, read at each request, the device id and the SDK's language
 * (a request's own header of the same name wins).
 */
public class HeaderHolder {
    private static volatile Map<String, String> sHeaders;

    public static void initPublicHeader() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Kr-Game-Id", ConfigManager.GetInstance().getGameID());
        headers.put("Kr-Pkg-Id", ConfigManager.GetInstance().getPackageID());
        headers.put("Kr-Channel-Id", ConfigManager.GetInstance().getChannelID());
        headers.put("Kr-App-Version", CommonUtils.getAppVersionName());
        // Assigned only after the map is complete, so a concurrent getHeaders never sees a
        // half-filled map.
        sHeaders = headers;
    }

    /**
     * Empty before initPublicHeader.
     */
    static Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        Map<String, String> built = sHeaders;
        if (built == null) {
            return headers;
        }
        headers.putAll(built);
        // Added after the copy, so these entries override any same-named entry in the snapshot and
        // reflect changes to the device id or language made since init.
        headers.put("Kr-Device-Id", DeviceUtil.getDeviceID());
        headers.put("Accept-Language", MultiLanguageUtil.getInstance().getLanguage());
        return headers;
    }
}
