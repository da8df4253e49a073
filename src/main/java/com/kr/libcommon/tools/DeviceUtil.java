/*
 * Keeps one device id per install. getDeviceID reads the id from SpUtils, or generates a random
 * UUID and stores it, then caches it in a volatile field that later calls return without locking.
 * The two init methods only warm that cache, one on the caller's thread and one on a worker, while
 * the model and OS release come straight from Build.
 */
package com.kr.libcommon.tools;

import android.os.Build;
import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;

import java.util.UUID;

/**
 * The device id (made once per install and kept in SpUtils, so every process of the app sees the
 * same one) and the device's model and OS version.
 */
public class DeviceUtil {
    private static final String SP_KEY_DEVICE_ID = "SP_KEY_DEVICE_ID";
    private static volatile String sDeviceId;

    /**
     * The device id; made (and stored) on first use. "" only when there is no Application yet.
     */
    public static String getDeviceID() {
        // The unlocked read is the fast path; the check repeated under the lock stops two threads
        // from each generating a different UUID.
        String id = sDeviceId;
        if (id != null) {
            return id;
        }
        synchronized (DeviceUtil.class) {
            // Without an Application nothing is read or cached, so the next call tries again.
            if (sDeviceId == null && AppGlobals.getApplication() != null) {
                String stored = SpUtils.getString(SP_KEY_DEVICE_ID, "");
                if (TextUtils.isEmpty(stored)) {
                    stored = UUID.randomUUID().toString();
                    SpUtils.putValue(SP_KEY_DEVICE_ID, stored);
                }
                sDeviceId = stored;
            }
            return sDeviceId == null ? "" : sDeviceId;
        }
    }

    /**
     * Makes sure the device id exists before returning.
     */
    public static void initDeviceIDSync() {
        getDeviceID();
    }

    /**
     * Loads the device id on a worker thread.
     */
    public static void initDeviceIDAsync() {
        ThreadManager.runOnWorkThread(DeviceUtil::getDeviceID);
    }

    /**
     * Starts the device look-ups that take time (the advertising id) without waiting for them.
     */
    public static void initDeviceInfo() {
        AdvertisingIdClient.fetchGoogleAdid(AppGlobals.getApplication());
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
