/*
 * Builds each analytics event's JSON while holding the instance lock, then posts it from a worker
 * thread. init must succeed before track sends anything. It fixes the app id, URL and clock
 * offset, merges the first super properties and creates the distinct id. setSuperProperties,
 * loginSuccess, logout and enableThirdPartySharing change only events built after the call, never
 * events already built.
 */
package com.kr.libcommon.report.thinkingdata;

import android.app.Application;
import android.text.TextUtils;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

/**
 * Analytics reporting. Each event is sent as one JSON object by HTTP POST to the config's
 * kr_te_host + "/te/sync", off the calling thread:
 * {"appid", "#distinct_id", "#account_id", "#event_name", "#time" (ms, server-calibrated),
 * "properties": super properties + event properties}.
 * The distinct id is made once per install and kept; the account id is the logged-in puid ("" when
 * logged out). Before init nothing is sent (EventsReportedUtil keeps the events meanwhile).
 */
public class ThinkingDataHelper {
    private static final String SYNC_PATH = "/te/sync";
    private static final String SP_KEY_DISTINCT_ID = "SP_KEY_TE_DISTINCT_ID";
    private static final int TIMEOUT_MS = 10_000;
    /**
     * Eager singleton. Every caller shares these fields, and the methods that read or write them
     * synchronize on this object.
     */
    private static final ThinkingDataHelper INSTANCE = new ThinkingDataHelper();

    private boolean mInit;
    private String mAppId = "";
    private String mSyncUrl = "";
    /**
     * Added to the device clock for every event's time. It stays 0 when init was given no server
     * time.
     */
    private long mTimeOffsetMs;
    private boolean mWithAppsFlyer;
    private String mDistinctId;
    private String mAccountId = "";
    private final JSONObject mSuperProperties = new JSONObject();

    public static ThinkingDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * serverTimestamp (seconds or ms; 0 = unknown) calibrates the events' time to the server's
     * clock; publicParams become the super properties. Stays uninitialised when the config names
     * no analytics host. A second call does nothing.
     */
    public synchronized void init(Application application, long serverTimestamp, JSONObject publicParams, boolean withAppsFlyer) {
        if (mInit) {
            return;
        }
        ConfingInfo config = CommonUtils.getConfig();
        // A missing config or empty host leaves mInit false, so a later call can try again once a
        // config is present.
        if (config == null || TextUtils.isEmpty(config.getKr_te_host())) {
            LogUtil.e("ThinkingData: no analytics host in the config");
            return;
        }
        mAppId = config.getKr_te_appid() == null ? "" : config.getKr_te_appid();
        mSyncUrl = config.getKr_te_host() + SYNC_PATH;
        if (serverTimestamp > 0) {
            // Values below 100,000,000,000 are taken as seconds, so 1,000,000 becomes
            // 1,000,000,000 ms. Values at or above that threshold are used as milliseconds. If the
            // server is 5,000 ms ahead of the device, the offset is +5000.
            long serverMs = serverTimestamp < 100_000_000_000L ? serverTimestamp * 1000 : serverTimestamp;
            mTimeOffsetMs = serverMs - System.currentTimeMillis();
        }
        mWithAppsFlyer = withAppsFlyer;
        setSuperProperties(publicParams);
        // Called for its side effect: the id is created and stored now, so it exists before any
        // event needs it.
        getDistinctId();
        mInit = true;
    }

    public synchronized boolean isInit() {
        return mInit;
    }

    /**
     * Adds (or replaces) the given keys in the properties every later event carries.
     */
    public synchronized void setSuperProperties(JSONObject properties) {
        putAll(mSuperProperties, properties);
    }

    public synchronized void loginSuccess(String puid) {
        mAccountId = puid == null ? "" : puid;
    }

    public synchronized void logout() {
        mAccountId = "";
    }

    /**
     * Made on first use and kept across launches.
     */
    public synchronized String getDistinctId() {
        if (mDistinctId == null) {
            String stored = SpUtils.getString(SP_KEY_DISTINCT_ID, "");
            if (TextUtils.isEmpty(stored)) {
                stored = UUID.randomUUID().toString();
                SpUtils.putValue(SP_KEY_DISTINCT_ID, stored);
            }
            mDistinctId = stored;
        }
        return mDistinctId;
    }

    /**
     * Marks later events as shared with AppsFlyer (SDKInit has handed the distinct id over as its
     * customer user id); only when init was told AppsFlyer is in use.
     */
    public synchronized void enableThirdPartySharing() {
        // Before init, or when init was not told about the partner, this call does nothing and is
        // not remembered for a later init.
        if (mInit && mWithAppsFlyer) {
            try {
                mSuperProperties.put("#third_party_sharing", "AppsFlyer");
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    public void track(String eventName, JSONObject properties) {
        final String url;
        final String body;
        // The body is built under the lock, so each event sees one consistent set of super
        // properties and account id. The network call happens outside the lock.
        synchronized (this) {
            if (!mInit || TextUtils.isEmpty(eventName)) {
                return;
            }
            try {
                JSONObject props = new JSONObject();
                // Super properties go in first, so an event property with the same key overrides
                // them for that event only.
                putAll(props, mSuperProperties);
                putAll(props, properties);
                JSONObject event = new JSONObject();
                event.put("appid", mAppId);
                event.put("#distinct_id", getDistinctId());
                event.put("#account_id", mAccountId);
                event.put("#event_name", eventName);
                // Example: a device clock of 10,000 and an offset of 5,000 give a time of 15,000.
                event.put("#time", System.currentTimeMillis() + mTimeOffsetMs);
                event.put("properties", props);
                body = event.toString();
            } catch (JSONException e) {
                LogUtil.e(e);
                return;
            }
            url = mSyncUrl;
        }
        // Each event is posted once. A failed post is only logged, not retried.
        ThreadManager.runOnWorkThread(() -> post(url, body));
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys already in target are replaced by the values from source.
                target.put(key, source.opt(key));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Blocks for up to TIMEOUT_MS to connect and again up to TIMEOUT_MS to read, so it must run
     * off the main thread, as track arranges.
     */
    private static void post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Error statuses deliver their body on the error stream. The response body is never
            // read; the stream is only closed.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                in.close();
            }
            if (status < 200 || status >= 300) {
                LogUtil.e("ThinkingData: HTTP " + status + " for " + url);
            }
        } catch (Exception e) {
            LogUtil.e("ThinkingData: " + e);
        } finally {
            if (conn != null) {
                // disconnect runs in finally, so the connection is released whether the post
                // succeeded, got an error status or threw.
                conn.disconnect();
            }
        }
    }
}
