/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps nothing but records the settings it is given
 * (see stub.standin.StandIn.recorded()).
 */
package com.facebook;

import android.content.Context;

import stub.standin.StandIn;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        StandIn.record("facebook setApplicationId " + applicationId);
    }

    public static void sdkInitialize(Context context) {
        StandIn.record("facebook sdkInitialize");
    }

    public static void setAutoInitEnabled(boolean enabled) {
        StandIn.record("facebook setAutoInitEnabled " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        StandIn.record("facebook setAutoLogAppEventsEnabled " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        StandIn.record("facebook setAdvertiserIDCollectionEnabled " + enabled);
    }

    public static void fullyInitialize() {
        StandIn.record("facebook fullyInitialize");
    }
}
