/*
 * Holds the current user id and, on every call, assembles the public analytics parameters from it,
 * from ConfigManager and from device and build details.
 */
package com.kr.libcommon.tools;

import android.os.Build;

import com.kr.languagelib.MultiLanguageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in user's id and builds the public parameters that every analytics event
 * carries.
 */
public class CommonHttpApi {
    private static final CommonHttpApi INSTANCE = new CommonHttpApi();

    /**
     * volatile, so an id set on one thread is read by genPublicParams on another.
     */
    private volatile String mUserId = "";

    public static CommonHttpApi getInstance() {
        return INSTANCE;
    }

    /**
     * The cuid of the logged-in user, "" when logged out.
     */
    public void setUser_id(String userId) {
        mUserId = userId == null ? "" : userId;
    }

    /**
     * A new object each call, with the values as they are now.
     */
    public JSONObject genPublicParams() {
        // Config-based values are "" before the config is read. org.json's put removes the key
        // when given a null value, so a null from any source leaves that key out rather than
        // failing.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", mUserId);
            params.put("game_id", ConfigManager.GetInstance().getGameID());
            params.put("pkg_id", ConfigManager.GetInstance().getPackageID());
            params.put("channel_id", ConfigManager.GetInstance().getChannelID());
            params.put("device_id", DeviceUtil.getDeviceID());
            params.put("sdk_version", CommonManager.getInstance().getVERSION_NAME());
            params.put("app_version", CommonUtils.getAppVersionName());
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("device_model", Build.MODEL);
            params.put("language", MultiLanguageUtil.getInstance().getLanguage());
        } catch (JSONException e) {
            // On an error, the object is returned with the keys put so far.
            LogUtil.e(e);
        }
        return params;
    }
}
