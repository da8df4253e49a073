/*
 * Stand-in for the Facebook SDK's AppEventsLogger: records each event it is sent
 * (see stub.standin.StandIn.recorded()).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import stub.standin.StandIn;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StandIn.record("facebook logEvent " + eventName + " " + StandIn.format(parameters));
    }
}
