/*
 * Posts the game's request for its share platforms and turns the reply into exactly one listener
 * call. The given params are copied and access_token is added. The reply's code then decides
 * between onSuccess with the raw text and onError with a message.
 */
package com.kr.share;

import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the SDK server which platforms the game may share to.
 */
public class SharePlatformLoader {
    private static final String TAG = "SharePlatformLoader";
    public static final String PATH_SHARE_PLATFORMS = "/sdk/share/platforms";

    /**
     * Posts params with the access token. A reply with code 0 goes to onSuccess as the whole reply
     * text ({"code":0,"msg":"","data":[platform codes]}); a reply with another code gives its msg to
     * onError, and a failed request its message. The listener is called on the request's thread.
     */
    public static void getSharePlatform(String token, HashMap<String, Object> params, final IGetSharePlatformListener listener) {
        // Copied so that adding the token does not change the caller's map. Null params give a
        // body holding only the token.
        HashMap<String, Object> body = params == null ? new HashMap<>() : new HashMap<>(params);
        body.put("access_token", token);
        ApiService.post(PATH_SHARE_PLATFORMS).addParam(body).execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                String text = response.body;
                int code;
                String msg;
                try {
                    JSONObject json = new JSONObject(text);
                    // A reply without code counts as -1, so it is treated as an error, not a
                    // success.
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                } catch (JSONException e) {
                    // A reply that is not a JSON object also ends in onError, carrying the
                    // parser's message.
                    code = -1;
                    msg = "unreadable reply: " + e.getMessage();
                }
                if (code == 0) {
                    CpLogger.i(TAG, "callback cp share platforms: " + text);
                    // The whole reply text is passed on, not just its data, so the listener has to
                    // parse it again.
                    listener.onSuccess(text);
                } else {
                    CpLogger.e(TAG, "callback cp share platforms error, code:" + code + " msg:" + msg);
                    listener.onError(msg);
                }
            }

            @Override
            public void onError(ApiResponse<String> response) {
                CpLogger.e(TAG, "callback cp share platforms error: " + response.message);
                listener.onError(response.message);
            }
        });
    }
}
