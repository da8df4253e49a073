/*
 * Stand-in for GeeTest's captcha client GTCaptcha4Client. verifyWithCaptcha opens the stand-in
 * captcha screen (stub.standin.CaptchaActivity) instead of GeeTest's web view: showing it calls the
 * web-view-show listener; confirming calls the success listener with (true, {"lot_number",
 * "captcha_output", "pass_token" = SHA-256 hex of "geetest-standin:" + lot_number, "gen_time"});
 * cancelling calls the failure listener with {"code":"-14460","msg":"user cancelled"}.
 */
package com.geetest.captcha;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import stub.standin.CaptchaActivity;
import stub.standin.StandIn;

public class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean isSuccess, String result);
    }

    public interface OnWebViewShowListener {
        void onWebViewShow();
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private final Context context;
    private OnSuccessListener successListener;
    private OnWebViewShowListener webViewShowListener;
    private OnFailureListener failureListener;
    private CaptchaActivity.Verification verification;

    private GTCaptcha4Client(Context context) {
        this.context = context;
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client(context);
    }

    public GTCaptcha4Client init(String captchaId) {
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnWebViewShowListener(OnWebViewShowListener listener) {
        webViewShowListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public GTCaptcha4Client verifyWithCaptcha() {
        verification = new CaptchaActivity.Verification() {
            @Override
            public void onShown() {
                if (webViewShowListener != null) {
                    webViewShowListener.onWebViewShow();
                }
            }

            @Override
            public void onAnswer(boolean passed) {
                if (passed) {
                    if (successListener != null) {
                        successListener.onSuccess(true, passResult());
                    }
                } else if (failureListener != null) {
                    failureListener.onFailure(json("code", "-14460", "msg", "user cancelled"));
                }
            }
        };
        CaptchaActivity.start(context, verification);
        return this;
    }

    public void destroy() {
        CaptchaActivity.forget(verification);
        verification = null;
        successListener = null;
        webViewShowListener = null;
        failureListener = null;
    }

    private static String passResult() {
        String lotNumber = StandIn.randomHex(16);
        return json("lot_number", lotNumber,
                "captcha_output", StandIn.randomHex(32),
                "pass_token", StandIn.hex(StandIn.sha256("geetest-standin:" + lotNumber)),
                "gen_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
