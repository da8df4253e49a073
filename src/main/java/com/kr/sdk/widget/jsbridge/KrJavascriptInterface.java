/*
 * Extends the common JS bridge for the account-center page. onSend routes "bindAccount" and
 * "bindStatus" itself and passes other handler names to the base bridge. A bind request stores the
 * asking bridge and its callback id in static fields before the base bind starts. The static
 * handleBind later reads and clears them on the UI thread to send back the JSON result. Bind
 * status is fetched through SDKHttpApi with the stored https parameters, and every answer checks
 * isGone before touching the WebView.
 */
package com.kr.sdk.widget.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.BindStatusResult;
import com.kr.sdk.newwork.SDKHttpApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The bridge of the account-center page (PersonalCenterDialog). Besides what every SDK page can
 * ask, it can learn which third-party accounts are bound ("bindStatus") and hears how a bind it
 * asked for ended: the sign-in runs in the web activity, and its result comes back through
 * handleBind as the BaseResult JSON ({"code": 0 on success, "msg"}).
 */
public class KrJavascriptInterface extends com.kr.libcommon.web.KrJavascriptInterface {
    /**
     * The page handler that gets a bind result when the bind was asked without a bridge callback.
     */
    public static final String HANDLER_BIND_RESULT = "bindResult";

    /**
     * The page that asked for the bind in progress, and the bridge callback of its request (null
     * when it called bindAccount directly). A later request replaces them.
     */
    private static volatile WeakReference<KrJavascriptInterface> sBindPage;
    private static volatile String sBindCallbackId;

    /**
     * Common request parameters used only by bindStatus. They may be null and are passed to
     * SDKHttpApi as they are.
     */
    private final HashMap<String, Object> httpsParams;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> callbacks, BridgeWebView webView,
                                 KRWebView krWebView, String otherParamsJson,
                                 HashMap<String, Object> httpsParams) {
        super(callbacks, webView, krWebView, otherParamsJson);
        this.httpsParams = httpsParams;
    }

    /**
     * Hands a bind result to the page that asked for the bind, on the UI thread. Nothing happens
     * when no page asked or it has closed since.
     */
    public static void handleBind(BaseResult result) {
        ThreadManager.runOnUiThread(() -> {
            // Both statics are copied and cleared first, so a result is delivered at most once. A
            // second handleBind for the same bind finds nothing.
            WeakReference<KrJavascriptInterface> ref = sBindPage;
            String callbackId = sBindCallbackId;
            sBindPage = null;
            sBindCallbackId = null;
            // The weak reference lets a closed page be collected. A cleared reference reads as
            // null and drops the result.
            KrJavascriptInterface page = ref == null ? null : ref.get();
            if (page == null || page.isGone()) {
                return;
            }
            String json = new Gson().toJson(result);
            // A direct bindAccount call has no callback id, so its result is pushed to the page's
            // bindResult handler. A request sent through the bridge gets a response on its own
            // callback.
            if (TextUtils.isEmpty(callbackId)) {
                page.webView.callHandler(HANDLER_BIND_RESULT, json, null);
            } else {
                page.webView.sendResponse(json, callbackId);
            }
        });
    }

    /**
     * type: "Google", "Line", "Naver", "Facebook" or "Twitter". The result comes to the page's
     * "bindResult" handler.
     */
    @JavascriptInterface
    @Override
    public void bindAccount(String type) {
        askBind(type, null);
    }

    @Override
    protected void onSend(String handlerName, String data, String callbackId) {
        // Only these two names are handled here; every other name keeps the base bridge's
        // behaviour.
        switch (handlerName) {
            case "bindAccount":
                // Answered when the bind has ended, not now.
                askBind(data, callbackId);
                break;
            case "bindStatus":
                bindStatus(callbackId);
                break;
            default:
                super.onSend(handlerName, data, callbackId);
                break;
        }
    }

    private void askBind(String type, String callbackId) {
        // The statics are set before super.bindAccount starts the sign-in, so a result reported at
        // any point after that finds this page.
        sBindPage = new WeakReference<>(this);
        sBindCallbackId = callbackId;
        super.bindAccount(type);
    }

    /**
     * Answers the BindStatusResult JSON: data maps each provider to whether it is bound.
     */
    private void bindStatus(String callbackId) {
        // Both outcomes go through answer, which posts to the UI thread and drops the response if
        // the page has closed.
        SDKHttpApi.bindStatus(new SDKHttpApi.CallBack<BindStatusResult>() {
            @Override
            public void onSuccess(BindStatusResult result) {
                answer(new Gson().toJson(result), callbackId);
            }

            @Override
            public void onError(String msg) {
                // A failed request is answered in BaseResult form, with code -1 and the error
                // message, on the same callback as a success.
                BaseResult result = new BaseResult();
                result.code = -1;
                result.msg = msg;
                answer(new Gson().toJson(result), callbackId);
            }
        }, httpsParams);
    }

    private void answer(String json, String callbackId) {
        ThreadManager.runOnUiThread(() -> {
            if (!isGone()) {
                webView.sendResponse(json, callbackId);
            }
        });
    }

    /**
     * The page counts as gone when its WebView is null, or its activity is null, finishing or
     * destroyed. Both answer paths check this on the UI thread.
     */
    private boolean isGone() {
        Activity activity = krWebView.mActivity;
        return webView == null || activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
