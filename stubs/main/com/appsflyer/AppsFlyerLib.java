/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib. It records what it is sent (see
 * stub.standin.StandIn.recorded()) and answers from the launch intent of the activity it is given
 * (the Context passed to init/start when that is an Activity), on the main thread as the SDK does:
 * - start: the request listener's onSuccess, then the conversion data: {"af_status":"Organic"},
 *   or "Non-organic" with the campaign values when the launch intent's data URI carries any of the
 *   query parameters pid (as media_source), c (as campaign) or utm_*;
 * - subscribeForDeepLink: FOUND with the data URI's deep_link_value parameter (the whole URI when
 *   it has none) when the app was opened with a data URI, else NOT_FOUND.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;

import stub.standin.StandIn;

public abstract class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib() {
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;
    private Uri launchData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Only records the id, whereas the SDK attaches it to the data it sends.
     */
    public void setCustomerUserId(String id) {
        StandIn.record("appsflyer setCustomerUserId " + id);
    }

    /**
     * Only records the flag and turns on no logging, unlike the SDK.
     */
    public void setDebugLog(boolean enabled) {
        StandIn.record("appsflyer setDebugLog " + enabled);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        StandIn.record("appsflyer setConsentData " + consent);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        StandIn.record("appsflyer init " + devKey);
        conversionListener = listener;
        readLaunchData(context);
        return this;
    }

    /**
     * Nothing is sent, whereas the SDK reports the launch to AppsFlyer's servers before its
     * listeners hear back.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        StandIn.record("appsflyer start " + devKey);
        readLaunchData(context);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversionData());
            }
        });
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        mainHandler.post(() -> {
            if (launchData == null) {
                listener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null));
                return;
            }
            String value = launchData.isHierarchical() ? launchData.getQueryParameter("deep_link_value") : null;
            if (value == null) {
                value = launchData.toString();
            }
            listener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.FOUND, null, new DeepLink(value)));
        });
    }

    /**
     * Only records the event, whereas the SDK sends it to AppsFlyer's servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StandIn.record("appsflyer logEvent " + eventName + " " + StandIn.format(eventValues));
    }

    private void readLaunchData(Context context) {
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            launchData = ((Activity) context).getIntent().getData();
        }
    }

    private Map<String, Object> conversionData() {
        Map<String, Object> data = new HashMap<>();
        if (launchData != null && launchData.isHierarchical()) {
            for (String name : launchData.getQueryParameterNames()) {
                String value = launchData.getQueryParameter(name);
                if (name.equals("pid")) {
                    data.put("media_source", value);
                } else if (name.equals("c")) {
                    data.put("campaign", value);
                } else if (name.startsWith("utm_")) {
                    data.put(name, value);
                }
            }
        }
        data.put("af_status", data.isEmpty() ? "Organic" : "Non-organic");
        return data;
    }
}
