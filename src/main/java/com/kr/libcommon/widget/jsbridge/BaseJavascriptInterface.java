/*
 * Receives the page's bridge calls and matches the page's answers to waiting callbacks. Subclasses
 * only implement onSend; the JSON parsing and the hop to the UI thread happen here.
 */
package com.kr.libcommon.widget.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.kr.libcommon.tools.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The Java side of the bridge that the page reaches as window.WebViewJavascriptBridge.
 * <p>
 * send: the page asks the SDK something. data is the JSON {"handlerName": name, "data": payload};
 * callbackId, when not empty, is where the answer goes (BridgeWebView.sendResponse).
 * response: the page answers a BridgeWebView.callHandler call; responseId is the callbackId that
 * call sent, and its callback gets data.
 * Both are called on the WebView's JavaBridge thread; requests and callbacks are moved to the UI
 * thread.
 */
public abstract class BaseJavascriptInterface {
    /**
     * This must be the map that BridgeWebView.callHandler fills, or answers find no callback.
     */
    private final Map<String, OnBridgeCallback> mCallbacks;

    public BaseJavascriptInterface(Map<String, OnBridgeCallback> callbacks) {
        mCallbacks = callbacks;
    }

    @JavascriptInterface
    public void send(String data, String callbackId) {
        String handlerName;
        String payload;
        try {
            JSONObject message = new JSONObject(data);
            handlerName = message.optString("handlerName");
            // An object payload arrives as its JSON text.
            payload = message.isNull("data") ? "" : message.optString("data");
        } catch (JSONException | NullPointerException e) {
            // Malformed or null data is dropped without an answer, so the page's callback never
            // fires.
            return;
        }
        ThreadManager.runOnUiThread(() -> onSend(handlerName, payload, callbackId));
    }

    @JavascriptInterface
    public void response(String data, String responseId) {
        if (TextUtils.isEmpty(responseId) || mCallbacks == null) {
            return;
        }
        // remove makes each callback run at most once; a repeated responseId finds nothing.
        OnBridgeCallback callback = mCallbacks.remove(responseId);
        if (callback != null) {
            ThreadManager.runOnUiThread(() -> callback.onCallBack(data));
        }
    }

    /**
     * Handles one request from the page, on the UI thread. callbackId may be empty (no answer
     * wanted).
     */
    protected abstract void onSend(String handlerName, String data, String callbackId);
}
