/*
 * Reads and writes string and boolean values in the private preferences file "kr_sdk_sp". It asks
 * AppGlobals for the Application on every call, so it works as soon as an Application is set and
 * does nothing before that.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.kr.libcommon.global.AppGlobals;

/**
 * The SDK's one SharedPreferences file of the Application. Without an Application reads give the
 * default and writes are dropped.
 */
public class SpUtils {
    private static final String SP_NAME = "kr_sdk_sp";

    private static SharedPreferences getSp() {
        Context context = AppGlobals.getApplication();
        // The file is opened on each call; Android caches SharedPreferences by name, so repeated
        // calls share one instance.
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putValue(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background, so a following
            // getString already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Booleans are stored as booleans (read back with getBoolean), anything else as its text.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Numbers and other objects go through String.valueOf, so 5 is stored as "5" and read
            // back with getString; a null value reaches putString as null, which removes the key.
            sp.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
        }
    }
}
