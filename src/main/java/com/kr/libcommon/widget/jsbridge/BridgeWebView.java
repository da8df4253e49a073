/*
 * Extends WebView with two-way messaging to page JavaScript. callHandler and sendResponse build
 * message maps, and sendToWeb serializes them with Gson and evaluates them on the UI thread.
 * Answers to callHandler come back through the JavaScript interface, which takes the callback out
 * of mCallbacks. setWebViewClient wraps every client so that injectBridgeScript runs at each
 * onPageFinished, with the asset read once per process into sBridgeScript; until a client is set
 * and a page has finished, KrBridge does not exist and messages are dropped.
 */
package com.kr.libcommon.widget.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A WebView with the SDK's JavaScript bridge. When a page has finished loading, the bridge script
 * (asset WebViewJavascriptBridge.js) is run in it; it gives the page window.KrBridge, which talks
 * to the Java object registered as window.WebViewJavascriptBridge (a BaseJavascriptInterface).
 * Messages to the page go to KrBridge._handleMessageFromNative(message), where message is
 * {"handlerName", "data", "callbackId"} for a call and {"responseId", "responseData"} for an answer.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    public static final String BRIDGE_SCRIPT = "WebViewJavascriptBridge.js";

    /**
     * Shared by all instances and filled on the first successful read; a failed read leaves it
     * null, so the next finished page tries again.
     */
    private static String sBridgeScript;

    /**
     * Concurrent because callHandler adds entries on the caller's thread while answers remove them
     * on the JavaBridge thread.
     */
    private final Map<String, OnBridgeCallback> mCallbacks = new ConcurrentHashMap<>();
    private Gson mGson = new Gson();
    /**
     * Per-instance counter for callback ids, guarded by this.
     */
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGson(Gson gson) {
        // A null Gson is ignored, and the current one is kept.
        if (gson != null) {
            mGson = gson;
        }
    }

    /**
     * Callbacks waiting for the page's answer, by callbackId. The JavaScript interface takes them
     * out when the answer comes.
     */
    public Map<String, OnBridgeCallback> getCallbacks() {
        return mCallbacks;
    }

    /**
     * Calls the page's handler registered under handlerName with data. With a callback, the
     * handler's answer comes back to it.
     */
    public void callHandler(String handlerName, String data, OnBridgeCallback callback) {
        Map<String, Object> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        if (callback != null) {
            String callbackId;
            synchronized (this) {
                // The third call gives "java_cb_3_" followed by the current milliseconds; the
                // counter alone keeps this view's ids distinct, even for calls in the same
                // millisecond.
                callbackId = "java_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
            }
            // The callback is stored before the message is sent, so a fast answer still finds it;
            // an answer that never comes leaves the entry in the map.
            mCallbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        sendToWeb(message);
    }

    /**
     * Answers the page's request that came with callbackId. An empty callbackId wants no answer.
     */
    public void sendResponse(String data, String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("responseId", callbackId);
        message.put("responseData", data);
        sendToWeb(message);
    }

    /**
     * Hands the message to the bridge script in the page. Gson's JSON is a valid JavaScript
     * literal, so it is passed as it is.
     */
    public void sendToWeb(Object message) {
        // The guard turns a message sent before the bridge script has run into a silent no-op
        // rather than a script error.
        String script = "window.KrBridge && window.KrBridge._handleMessageFromNative("
                + mGson.toJson(message) + ");";
        // WebView methods must be called on the UI thread, so calls from other threads are posted
        // there.
        runOnUi(() -> evaluateJavascript(script, null));
    }

    private void injectBridgeScript() {
        String script = loadBridgeScript(getContext());
        if (!TextUtils.isEmpty(script)) {
            // The script is run on every finished page because a navigation discards the previous
            // page's scripts.
            evaluateJavascript(script, null);
        }
    }

    /**
     * Synchronized on the class, so two views loading at the same time read the asset only once.
     */
    private static synchronized String loadBridgeScript(Context context) {
        if (sBridgeScript == null) {
            try (InputStream in = context.getAssets().open(BRIDGE_SCRIPT)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole asset is collected in 4 KB reads before decoding, so a multi-byte
                // UTF-8 character split across two reads still decodes correctly.
                sBridgeScript = out.toString("UTF-8");
            } catch (Exception e) {
                LogUtil.e(TAG, "bridge script not loaded: " + e);
                return null;
            }
        }
        return sBridgeScript;
    }

    private static void runOnUi(Runnable runnable) {
        // Runs inline on the main thread, unlike ThreadManager.runOnUiThread, which always queues,
        // so messages sent from the main thread keep their order with surrounding code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ThreadManager.runOnUiThread(runnable);
        }
    }

    /**
     * The client is wrapped so the bridge script is run before the client hears onPageFinished.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // A null client is replaced by a plain WebViewClient, so the wrapper never needs a null
        // check; if setWebViewClient is never called, the bridge script is never run.
        super.setWebViewClient(new BridgeWebViewClient(client == null ? new WebViewClient() : client));
    }

    /**
     * Passes every callback the SDK's clients use on to the wrapped client.
     */
    private class BridgeWebViewClient extends WebViewClient {
        private final WebViewClient mClient;

        /**
         * Callbacks not overridden here get WebViewClient's default behavior and never reach the
         * wrapped client.
         */
        BridgeWebViewClient(WebViewClient client) {
            mClient = client;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The script is injected before the wrapped client runs, so that client's
            // onPageFinished can already call into the page's bridge.
            injectBridgeScript();
            mClient.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return mClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            mClient.onReceivedError(view, request, error);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            mClient.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The wrapped client decides what happens on the error; WebViewClient's default
            // cancels the load.
            mClient.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The return value is passed through unchanged; false lets the system end the app's
            // process.
            return mClient.onRenderProcessGone(view, detail);
        }
    }
}
