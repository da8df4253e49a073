/*
 * Fills request maps with the game, channel, device, version and language fields every SDK call
 * needs, without overwriting what the caller already put. It also copies GeeTest captcha output
 * into the field names the server reads. Both methods change the map they are given, except that
 * packHttpParams makes a new map when given null.
 */
package com.kr.sdk.newwork;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.DeviceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public parameters every SDK request and SDK web page carries.
 */
public class HttpsParam {
    /**
     * Marks a request as coming from the SDK (H5ParamGen sends it as 1, the account center as "1").
     */
    public static final String K_E = "__e__";

    /**
     * Adds the public parameters to the given map and returns that same map. A key the caller has
     * already set keeps the caller's value. Nothing is signed, so callers may add more keys after
     * packing.
     */
    public static HashMap<String, Object> packHttpParams(HashMap<String, Object> params) {
        // A null input gets a new map, so callers must use the returned map, not their own
        // variable.
        if (params == null) {
            params = new HashMap<>();
        }
        // putIfAbsent keeps the caller's values: a caller that already set language to "ja" sends
        // "ja". A key set to null counts as absent and is filled in.
        params.putIfAbsent("gameId", ConfigManager.GetInstance().getGameID());
        params.putIfAbsent("channelId", ConfigManager.GetInstance().getChannelID());
        params.putIfAbsent("productId", ConfigManager.GetInstance().getPackageID());
        params.putIfAbsent("did", DeviceUtil.getDeviceID());
        params.putIfAbsent("sdkVersion", CommonManager.getInstance().getVERSION_NAME());
        params.putIfAbsent("appVersion", CommonUtils.getAppVersionName());
        params.putIfAbsent("language", MultiLanguageUtil.getInstance().getLanguage());
        params.putIfAbsent("os", "android");
        params.putIfAbsent("osVersion", DeviceUtil.getVersionRelease());
        params.putIfAbsent("model", DeviceUtil.getPhoneModel());
        params.putIfAbsent("pkg", AppGlobals.getApplication().getPackageName());
        return params;
    }

    /**
     * Puts the fields of a GeeTest result JSON into params under the names the server reads. A
     * null, empty or unreadable result adds nothing.
     */
    public static void putGeeTestParams(String geeTestResult, HashMap<String, Object> params) {
        if (geeTestResult == null || geeTestResult.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(geeTestResult);
            // Each field is copied only when present; getString turns a numeric gen_time into its
            // text.
            if (jsonObject.has("lot_number")) {
                params.put("geetestLotNumber", jsonObject.getString("lot_number"));
            }
            if (jsonObject.has("captcha_output")) {
                params.put("geetestCaptchaOutput", jsonObject.getString("captcha_output"));
            }
            if (jsonObject.has("pass_token")) {
                params.put("geetestPassToken", jsonObject.getString("pass_token"));
            }
            if (jsonObject.has("gen_time")) {
                params.put("geetestGenTime", jsonObject.getString("gen_time"));
            }
        } catch (JSONException e) {
            // Fields copied before the failure stay in params.
            e.printStackTrace();
        }
    }
}
