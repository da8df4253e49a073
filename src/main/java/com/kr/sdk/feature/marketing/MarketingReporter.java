/*
 * Every report call first checks whether init is done. If it is not, the event is queued in
 * sPending under that list's lock and the call returns. Once init is done, the call drains the
 * queue and sends the queued events, then its own, to each platform whose switch is on. Each
 * platform's failure is caught so the others still run.
 */
package com.kr.sdk.feature.marketing;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.overseaslibrary.SDKInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands marketing events to AppsFlyer, Firebase and Facebook, each only when the init reply's
 * switch for it is on. Events raised before init has succeeded (the game's "Game_Privacy" at first
 * launch comes from the splash) are kept and go out, in order, with the first event after it
 * (SDKInit reports "sdk_Initialize" right after starting the marketing SDKs).
 */
public class MarketingReporter {
    private static final String TAG = "MarketingReporter";

    /** The SDK's own events. */
    private static final int REPORT_TYPE_SDK = 1;

    /**
     * Events held until init. Each entry is {name, values map, report type}, and report casts the
     * entries back in that order.
     */
    private static final List<Object[]> sPending = new ArrayList<>();

    public static void report(String eventName) {
        // A new map for every call, so no two events share one mutable map.
        report(eventName, new HashMap<>(), REPORT_TYPE_SDK);
    }

    /**
     * reportType says where the event comes from (1 the SDK, 2 the game); every platform takes
     * each type alike.
     */
    public static void report(String eventName, Map<String, Object> params, int reportType) {
        // A null params map becomes an empty one instead of failing later in toBundle or in the
        // AppsFlyer call.
        Map<String, Object> values = params != null ? params : new HashMap<>();
        InitResult initResult = SDKInit.getInstance().getInitResult();
        // Init counts as done only when the plugin reports itself initialised and the reply with
        // its data has arrived; if either is missing, events stay queued.
        boolean initDone = PluginUtils.getInstance().isInitialed() && initResult != null && initResult.data != null;
        List<Object[]> events = new ArrayList<>();
        synchronized (sPending) {
            if (!initDone) {
                LogUtil.d(TAG, "kept until init: " + eventName);
                sPending.add(new Object[]{eventName, values, reportType});
                return;
            }
            // Draining inside the lock means two callers can never both send the same queued
            // event; the sending itself happens outside the lock.
            events.addAll(sPending);
            sPending.clear();
        }
        // Appended last, so the queued events go out before this one, in the order they arrived.
        events.add(new Object[]{eventName, values, reportType});
        // An init reply without switches turns every platform off.
        InitResult.DataBean.ClientSwitch clientSwitch = initResult.data.clientSwitch;
        if (clientSwitch == null) {
            // Returning here also drops the events drained above; they are not queued again.
            return;
        }
        for (Object[] event : events) {
            // The unchecked cast holds because only report adds entries, always with a Map at
            // index 1 and an Integer at index 2.
            @SuppressWarnings("unchecked")
            Map<String, Object> eventValues = (Map<String, Object>) event[1];
            send(clientSwitch, (String) event[0], eventValues, (int) event[2]);
        }
    }

    private static void send(InitResult.DataBean.ClientSwitch clientSwitch, String eventName,
                             Map<String, Object> values, int reportType) {
        LogUtil.d(TAG, "report " + eventName + " type " + reportType + ": " + values);
        Context context = AppGlobals.getApplication();
        if (clientSwitch.marketAppsFlyer) {
            // Each platform has its own try, so an exception from one SDK, or that SDK being
            // absent at runtime, does not stop the others.
            try {
                // AppsFlyer takes the map itself; Firebase and Facebook get a Bundle built by
                // toBundle.
                AppsFlyerLib.getInstance().logEvent(context, eventName, values);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
        if (clientSwitch.marketFirebase) {
            try {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, toBundle(values));
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
        if (clientSwitch.marketFacebook) {
            try {
                AppEventsLogger.newLogger(context).logEvent(eventName, toBundle(values));
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Numbers and booleans keep their type; anything else (text, the game's JSON) goes as text.
     */
    private static Bundle toBundle(Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Example: {level: 5, price: 1.5f, vip: true, role: "x"} gives putInt for level,
            // putDouble 1.5 for price, putBoolean for vip and putString for role. Integer and Long
            // are tested before Number so they keep integer types.
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                // A null value is stored under its key as a null string rather than skipped.
                bundle.putString(entry.getKey(), value != null ? String.valueOf(value) : null);
            }
        }
        return bundle;
    }
}
