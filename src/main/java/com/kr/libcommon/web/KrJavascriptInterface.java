/*
 * Exposes SDK actions to web pages in two ways: as @JavascriptInterface methods the page calls
 * directly, and by name through the bridge's send, which BaseJavascriptInterface parses and hands
 * to onSend on the UI thread. Requests that touch the activity are posted to the UI thread and
 * read krWebView.mActivity only when they run, so a page closed in between reaches nothing. Calls
 * into the page go the other way, through webView.callHandler.
 */
package com.kr.libcommon.web;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BaseJavascriptInterface;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;

import java.util.Map;

/**
 * What a page in a KRWebView can ask the SDK, as window.WebViewJavascriptBridge. Each request is
 * a method of its own, and also a handler name for send (the answer is "SUCCESS", the asked value,
 * or "FAIL" for an unknown name). Requests for the hosting web activity go through
 * IWebViewBinderCall; the activity's own public methods are reached by name, as libcommon does
 * not see com.kr.sdk.
 */
public class KrJavascriptInterface extends BaseJavascriptInterface {
    private static final String TAG = "KrJavascriptInterface";
    public static final String HANDLER_NOTIFY_RED_POINT = "notifyRedPoint";

    protected final BridgeWebView webView;
    protected final KRWebView krWebView;
    private final String otherParamsJson;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> callbacks, BridgeWebView webView,
                                 KRWebView krWebView, String otherParamsJson) {
        super(callbacks);
        this.webView = webView;
        this.krWebView = krWebView;
        this.otherParamsJson = otherParamsJson;
    }

    /**
     * Hands the announcement page its red-point data, through the page's handler "notifyRedPoint".
     * Nothing is sent without data (main process not reached).
     */
    public void notifyRedPoint(String redPointData) {
        if (TextUtils.isEmpty(redPointData) || webView == null) {
            return;
        }
        // No callback is passed, so any answer from the page is ignored.
        webView.callHandler(HANDLER_NOTIFY_RED_POINT, redPointData, null);
    }

    /**
     * The extra parameters the opener gave this page (JSON; "" when none).
     */
    @JavascriptInterface
    public String getOtherParams() {
        // Called directly, the page gets the text as the return value; through send it becomes the
        // answer.
        return otherParamsJson == null ? "" : otherParamsJson;
    }

    @JavascriptInterface
    public void closeDialog() {
        // @JavascriptInterface methods run on the WebView's JavaBridge thread, so view work is
        // posted to the main thread.
        ThreadManager.runOnUiThread(krWebView::closeDialog);
    }

    /**
     * With true, closing the page logs the user out.
     */
    @JavascriptInterface
    public void setLogOut(boolean logOut) {
        // This one runs on the calling thread itself, unlike the requests below.
        krWebView.setLogOut(logOut);
    }

    /**
     * json: {"url": ..., "type": "webView" for an SDK page, anything else for the browser}.
     */
    @JavascriptInterface
    public void newOpenPage(String json) {
        // The json is passed on unparsed, and the activity reads it.
        binderCall(call -> call.newOpenPage(json));
    }

    @JavascriptInterface
    public void onEmailReturn(String email) {
        binderCall(call -> call.onEmailReturn(email));
    }

    @JavascriptInterface
    public void logout() {
        binderCall(IWebViewBinderCall::logout);
    }

    /**
     * type: "Google", "Line", "Naver", "Facebook" or "Twitter".
     */
    @JavascriptInterface
    public void bindAccount(String type) {
        binderCall(call -> call.bindAccount(type));
    }

    @JavascriptInterface
    public void updateAnnouncementContentWithRedIds(String json) {
        binderCall(call -> call.updateAnnouncementContentWithRedIds(json));
    }

    @JavascriptInterface
    public void cancelAccountSuccess() {
        // Reached by reflection, so the activity needs a public method of exactly this name that
        // takes no parameters.
        activityCall("cancelAccountSuccess");
    }

    @JavascriptInterface
    public void updateMarketingConsent() {
        activityCall("updateMarketingConsent");
    }

    @JavascriptInterface
    public void switchAccount() {
        activityCall("switchAccount");
    }

    @Override
    protected void onSend(String handlerName, String data, String callbackId) {
        // Requests that start work answer SUCCESS once the work is queued, before it runs, so
        // SUCCESS means the name was known, not that the action worked.
        String answer = "SUCCESS";
        // handlerName comes from optString, so it is never null here; a missing name arrives as ""
        // and falls through to FAIL.
        switch (handlerName) {
            case "getOtherParams":
                answer = getOtherParams();
                break;
            case "closeDialog":
                closeDialog();
                break;
            case "setLogOut":
                // Only "true", in any letter case, gives true; an empty or any other payload turns
                // logout-on-close off.
                setLogOut(Boolean.parseBoolean(data));
                break;
            case "newOpenPage":
                newOpenPage(data);
                break;
            case "onEmailReturn":
                onEmailReturn(data);
                break;
            case "logout":
                logout();
                break;
            case "bindAccount":
                bindAccount(data);
                break;
            case "updateAnnouncementContentWithRedIds":
                updateAnnouncementContentWithRedIds(data);
                break;
            case "cancelAccountSuccess":
                cancelAccountSuccess();
                break;
            case "updateMarketingConsent":
                updateMarketingConsent();
                break;
            case "switchAccount":
                switchAccount();
                break;
            default:
                answer = "FAIL";
                break;
        }
        // An empty callbackId sends nothing, so a page that wants no answer gets none.
        webView.sendResponse(answer, callbackId);
    }

    private interface BinderCall {
        void call(IWebViewBinderCall binderCall);
    }

    private void binderCall(BinderCall binderCall) {
        ThreadManager.runOnUiThread(() -> {
            Activity activity = krWebView.mActivity;
            // An activity that does not implement IWebViewBinderCall drops the request without
            // notice.
            if (activity instanceof IWebViewBinderCall) {
                binderCall.call((IWebViewBinderCall) activity);
            }
        });
    }

    private void activityCall(String methodName) {
        ThreadManager.runOnUiThread(() -> {
            Activity activity = krWebView.mActivity;
            if (activity == null) {
                return;
            }
            try {
                // getMethod also finds inherited public methods; a missing method, or one that
                // throws (wrapped in InvocationTargetException), is only logged.
                activity.getClass().getMethod(methodName).invoke(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, methodName + " not reached: " + e);
            }
        });
    }
}
