/*
 * Holds helpers for the agent: a lenient JSON string lookup with a fallback value, and a lookup of
 * the app's own string resources by name.
 */
package com.norvovex.hgsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {

    /**
     * A missing key gives "" because the null default falls through to the empty value.
     */
    protected static String tryGetJsonValue(JSONObject json, String key) {
        return tryGetJsonValue(json, key, null);
    }

    protected static String tryGetJsonValue(JSONObject json, String key, String defaultValue) {
        String value = "";
        // Android's getString coerces numbers, so "roleLevel": 12 yields "12"; if getString
        // throws, the method falls back as if the key were absent.
        if (json.has(key)) {
            try {
                value = json.getString(key);
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (defaultValue != null) {
            return defaultValue;
        }
        return value;
    }


    /**
     * Looks up a string resource by name in the app's own package. Returns "" when the package or
     * the name is not found.
     */
    protected static String GetMainStringXMLData(Activity mainActivity, String dataKey) {
        String ValueResult = "";
        String packageName = mainActivity.getPackageName();
        try {

            Resources res = mainActivity.getPackageManager()
                    .getResourcesForApplication(packageName);

            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException, which leaves the result as "".
            int identifier = res.getIdentifier(dataKey, "string", packageName);

            ValueResult = res.getString(identifier);

        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return ValueResult;
    }
}
