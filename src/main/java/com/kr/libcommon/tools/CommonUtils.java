/*
 * Static helpers around the running app: package version and label through AppGlobals'
 * Application, query-string building, a per-process login id, URL checks and opening links in a
 * browser. Methods that need the Application return "", 0 or false when AppGlobals has none.
 */
package com.kr.libcommon.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.model.ConfingInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {
    /**
     * volatile, so the double-checked creation in getLoginId publishes a fully set value.
     */
    private static volatile String sLoginId;

    /**
     * The network failure text in the SDK's language (resolved through the game activity when
     * there is one).
     */
    public static String getNetworkConnectionFailureTips() {
        return ResourcesUtil.getString(CommonManager.getInstance().getGameActivity(), "kr_network_connection_failure");
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the Application or the package info is unavailable.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        // Shared by both version getters. It returns null when there is no Application or when the
        // package manager cannot find the app's own package.
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The params as a query string "k1=v1&k2=v2" (no leading "?"), keys and values URL-encoded;
     * a null value gives "k=".
     */
    public static String paramsToUrl(Map<String, Object> params) {
        // Example: a map with "a" = "x y" and "b" = null gives "a=x+y&b=". Pairs appear in the
        // map's iteration order.
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            // Non-string values go through String.valueOf, so 3 becomes "3".
            sb.append(encode(entry.getKey())).append('=').append(value == null ? "" : encode(String.valueOf(value)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns spaces into "+" and other reserved characters into %XX UTF-8
            // escapes. The fallback to the raw string cannot trigger for UTF-8, which every Java
            // platform supports.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The app's label.
     */
    public static String getAppName() {
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return "";
        }
        // loadLabel gives the label resource or, when there is none, the package name.
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    /**
     * Identifies this run of the app's login session to the H5 pages: made once per process, the
     * same for every page.
     */
    public static String getLoginId() {
        // Double-checked locking: the first check skips the lock once the id is set, and the
        // second stops two threads from both creating an id.
        if (sLoginId == null) {
            synchronized (CommonUtils.class) {
                if (sLoginId == null) {
                    sLoginId = UUID.randomUUID().toString();
                }
            }
        }
        return sLoginId;
    }

    /**
     * The settings that ConfigManager.readLoginParams read, null before.
     */
    public static ConfingInfo getConfig() {
        return ConfigManager.GetInstance().getConfig();
    }

    /**
     * An http(s) URL with a host.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isAppInstall(String packageName) {
        Application app = AppGlobals.getApplication();
        if (app == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The lookup throws NameNotFoundException for a package that is not found, which is
            // the false case.
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens an http(s) URL (a "www." address counts as http) in the external browser; anything
     * else is ignored.
     */
    public static void jumpUriToBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        if (!isValidUrl(url)) {
            LogUtil.e("not a web address: " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context with no activity behind it must start the browser in a new task.
        if (ContextUtil.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, thrown when no app handles the link, is a
            // RuntimeException, so it lands here and is only logged.
            LogUtil.e(e);
        }
    }
}
