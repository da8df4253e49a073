/*
 * Returns an advertising id for libcommon and never null. Each call first starts the
 * AdvertisingIdClient look-up and then reads whatever value it holds at that moment, so an early
 * call may get an empty string.
 */
package com.kr.sdk.tools;

import android.app.Application;

import com.kr.libcommon.tools.AdvertisingIdClient;

/**
 * The Google advertising id for libcommon (PluginBridge.getGAid).
 */
public class AdIdHelper {

    /**
     * The id AdvertisingIdClient has found, or "" while there is none. Starts its look-up if
     * nothing has started it yet.
     */
    public static String getGAid(Application application) {
        AdvertisingIdClient.fetchGoogleAdid(application);
        String adId = AdvertisingIdClient.getGoogleAdid();
        return adId != null ? adId : "";
    }
}
