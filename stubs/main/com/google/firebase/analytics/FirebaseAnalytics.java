/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics: records what it is sent (see
 * stub.standin.StandIn.recorded()).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

import stub.standin.StandIn;

public final class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        StandIn.record("firebase setAnalyticsCollectionEnabled " + enabled);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        StandIn.record("firebase setConsent " + new TreeMap<>(consent));
    }

    public void logEvent(String name, Bundle params) {
        StandIn.record("firebase logEvent " + name + " " + StandIn.format(params));
    }
}
