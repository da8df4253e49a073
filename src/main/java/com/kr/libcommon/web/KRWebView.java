/*
 * Shows a web page inside a CommonPop dialog backed by a BridgeWebView, with an optional title
 * bar, a progress bar and an error tip, and exposes a JavaScript bridge object to the page.
 * Callers chain setters such as setUrl, setViewTitle, setHeadVisibility and setOtherParams;
 * initView reads those fields, so they have to be set before the view is built. initView
 * configures the WebView, installs the page and chrome clients, loads the URL, and posts a 15
 * second timeout check plus, when the header starts hidden, a 3 second fallback that reveals the
 * header. The page client, the timeout and the fallback all report through KrWebViewShowListener
 * and share mHandler. Showing the dialog forces the activity orientation; dismissing it destroys
 * the WebView, cancels the timeout and restores the saved orientation.
 */
package com.kr.libcommon.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.pop.BaseViewShow;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.URLComparator;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

/**
 * Listens to its own back and close buttons; the two ids are resolved at runtime in initView and
 * matched in onClick.
 */
public class KRWebView extends CommonPop implements View.OnClickListener {
    private static final String TAG = "krsdk.KRWebView";

    protected BridgeWebView wb_agreement;
    private View iv_close, iv_goback;
    private int iv_goback_id, iv_close_id, tv_title_id;
    private TextView tv_title;
    private View rl_title, lineView;
    private ProgressBar progressBar;
    private View tv_erro_tips;
    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";

    private String url;
    private String viewTitle = "";
    /**
     * Only the value 1 selects portrait in handleOrientation; the default 0 and every other value
     * select landscape.
     */
    private Integer orientation = 0;
    /**
     * Compared against View.VISIBLE, which is 0, so an unset field shows the header; any other
     * value hides it, shows the loading dialog and arms the 3 second show-head fallback.
     */
    private int headVisibility;
    private int zoom;
    private int defaultOrientation;
    public static final int PROGRESS_FINISH = 100;

    /**
     * When set, the back and close buttons delegate to it instead of calling closeDialog directly.
     */
    private KrWebViewCloseAndBackListener mCloseAndBackListener;
    /**
     * 判断是否注销logout
     */
    private boolean logOut;

    public KrJavascriptInterface getKrJavascriptInterface() {
        return mKrJavascriptInterface;
    }

    private LoadUrlListener mLoadUrlListener;
    private View mRootView;

    protected KrJavascriptInterface mKrJavascriptInterface;
    /**
     * JSON text handed to KrJavascriptInterface in setupJavascriptInterface; changing it after
     * initView has no effect on the bridge already created.
     */
    private String otherParamsJsonStr = "";

    /**
     * Created in initView; it receives the WebView's file callback in handleOnShowFileChooser and
     * is completed through onActivityResult.
     */
    private FileChooser fileChooser;
    /**
     * Loaded in place of about:blank whenever a page start reports that address and this value is
     * non-empty.
     */
    private String goBackUrl = "";
    /**
     * Receives exactly one showSuccess per fully loaded page, or showFailed with an HTTP, WebView
     * or SSL code, or -1 on timeout.
     */
    private KrWebViewShowListener mKrWebViewShowListener;

    public KRWebView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout viewLayout() {
        return BaseViewShow.emptyMatchParent(context);
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public KRWebView setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
        return this;
    }

    public KRWebView setHeadVisibility(int headVisibility) {
        this.headVisibility = headVisibility;
        return this;
    }

    public KRWebView setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public KRWebView setOtherParams(String otherParamsJsonStr) {
        this.otherParamsJsonStr = otherParamsJsonStr;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public KRWebView setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isLogOut() {
        return logOut;
    }

    public void setLogOut(boolean logOut) {
        this.logOut = logOut;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(mActivity, "kr_channel_dialog_webview");
    }

    /**
     * Builds the view in a fixed order: find widgets, set the header state, configure WebSettings,
     * install the bridge and clients, then load the URL, because the clients must be attached
     * before loadUrl for page events to be reported. A visible header gives an opaque #F9F9F9
     * background; otherwise the alpha 00 colour makes root and WebView transparent so only the
     * page content shows.
     */
    @Override
    protected void initView() {
        mRootView = findViewById(ResourcesUtil.getIdId(getContext(), "ll_web_root"));
        mRootView.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9") : Color.parseColor("#00FFFFFF"));

        rl_title = findViewById(ResourcesUtil.getIdId(getContext(), "topBarContainer"));
        lineView = findViewById(ResourcesUtil.getIdId(getContext(), "lineView"));
        TextView tips = findViewById(ResourcesUtil.getIdId(getContext(), "center_error_tips"));
        tips.setText(ResourcesUtil.getString(getContext(), "kr_network_connection_failure"));

        iv_goback_id = ResourcesUtil.getIdId(mActivity, "iv_goback");
        iv_goback = findViewById(iv_goback_id);
        iv_goback.setOnClickListener(this);

        tv_title_id = ResourcesUtil.getIdId(mActivity, "titleTv");
        tv_title = findViewById(tv_title_id);

        if (TextUtils.isEmpty(viewTitle)) {
            tv_title.setText("");
        } else {
            tv_title.setText(viewTitle);
        }

        iv_close_id = ResourcesUtil.getIdId(mActivity, "iv_close");
        iv_close = findViewById(iv_close_id);
        iv_close.setOnClickListener(this);
        progressBar = findViewById(ResourcesUtil.getIdId(mActivity, "progressbar"));
        wb_agreement = findViewById(ResourcesUtil.getIdId(mActivity, "wb_agreement"));
        wb_agreement.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9") : Color.parseColor("#00FFFFFF"));
        tv_erro_tips = findViewById(ResourcesUtil.getIdId(mActivity, "tv_erro_tips"));
        fileChooser = new FileChooser(mActivity);
        // Runs through ThreadManager.runOnUiThread, so visibility changes may land after this
        // method returns.
        if (headVisibility == View.VISIBLE) {
            showHead();
        } else {
            hideHead();
        }

        // Remote WebView debugging follows the app's debuggable manifest flag and is switched on
        // or off for all WebViews in the process.
        boolean debuggable = (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        BridgeWebView.setWebContentsDebuggingEnabled(debuggable);
        WebSettings settings = wb_agreement.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDomStorageEnabled(true);
        // Every load goes to the network, so a page shown after a failure is always fetched again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Text zoom keeps the WebView default unless zoom is positive, for example 120 would
        // enlarge text to 120 percent.
        if (zoom > 0) {
            settings.setTextZoom(zoom);
        }

        WebView.setWebContentsDebuggingEnabled(debuggable);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        // Third-party cookies are accepted only for this WebView instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(wb_agreement, true);

        // The bridge is added before the first load so the page can reach it from its first
        // script.
        setupJavascriptInterface();

        setupWebViewClient();

        setupChromeClient();

        wb_agreement.setGson(new Gson());

        LogUtil.d(TAG, "loadUrl: " + url);
        // Loading starts here; progress, success and errors are reported through the client
        // callbacks installed just above.
        wb_agreement.loadUrl(url);

        // With the header hidden there is no progress bar in view, so the loading dialog stands in
        // until onPageFinished or an error dismisses it.
        if (headVisibility != View.VISIBLE) {
            showLoading();
        }

        // Arms the 15 second limit that mTimeoutRunnable enforces; success, an error on the main
        // URL and dismissal all cancel it.
        starPageTimeOutCheck();

        if (headVisibility != View.VISIBLE) {
            // After 3 seconds without a full load the hidden header is revealed so the user gets a
            // back and close button.
            mHandler.postDelayed(mShowHeadRunnable, 3000);
        }
    }


    /**
     * Installs the page client; errors count only when the failing URL matches the dialog's main
     * url per URLComparator, so a failing image or script on the page does not show the error tip.
     */
    protected void setupWebViewClient() {
        wb_agreement.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError: " + error.toString());
                String requestUrl = error.getUrl();

                // Here url is the dialog's field, since this callback has no url parameter to
                // shadow it.
                boolean isEqual = URLComparator.areEqual(requestUrl, url);
                int errorCode = error.getPrimaryError();
                String description = error.toString();
                if (!TextUtils.isEmpty(requestUrl) && isEqual) {
                    dismissLoading();
                    showHead();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    stopPageTimeOutCheck();

                    if (mKrWebViewShowListener != null) {
                        mKrWebViewShowListener.showFailed(errorCode, description);
                    }
                }

                // The base WebViewClient cancels the load on an SSL error, so the page is not
                // shown after this.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted ");
                super.onPageStarted(view, url, favicon);
                // The url here is the parameter for the page being started, not the dialog's
                // field.
                if ("about:blank".equals(url) && !TextUtils.isEmpty(goBackUrl)) {
                    wb_agreement.loadUrl(goBackUrl);
                }
                // Applies immersive fullscreen flags to the loading dialog's window on every page
                // start and makes that dialog cancelable.
                Window window = getChannelLoadingDialog().getWindow();
                View decorView = window.getDecorView();
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(flag);
                getChannelLoadingDialog().setCancelable(true);

                // A gone title bar means no progress bar is visible, so the loading dialog is
                // shown instead.
                if (rl_title.getVisibility() == View.GONE) {
                    showLoading();
                }

                // The listener gets every page start, including redirects and history navigation,
                // not only the first URL.
                if (mLoadUrlListener != null) {
                    mLoadUrlListener.onLoad(url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogUtil.e(TAG, "  onPageFinished " + url);
                // Loading UI, the timeout and the show-head fallback are cleared only once
                // progress reads 100, so an earlier finish event leaves them running.
                if (webView.getProgress() == PROGRESS_FINISH) {
                    dismissLoading();
                    stopPageTimeOutCheck();
                    mHandler.removeCallbacks(mShowHeadRunnable);
                }
                // A header that started hidden is hidden again after load, undoing the fallback,
                // unless the error tip is up and the user needs the buttons.
                if (headVisibility != View.VISIBLE) {
                    if (tv_erro_tips.getVisibility() != View.VISIBLE) {
                        rl_title.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    }
                }
                mRootView.setBackgroundColor(Color.parseColor(headVisibility == View.VISIBLE ? "#F9F9F9" : "#00FFFFFF"));

                // Success is reported only when no error was shown and progress is 100, so a
                // failed main URL never reports both outcomes.
                if (tv_erro_tips.getVisibility() != View.VISIBLE) {
                    if (mKrWebViewShowListener != null) {
                        if (webView.getProgress() == PROGRESS_FINISH) {
                            mKrWebViewShowListener.showSuccess();
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, int error, String description, String requestUrl) {
                LogUtil.d(TAG, "onReceivedError: failingUrl " + requestUrl + " error: " + error + " description: " + description);
                // Uses the same main-URL match as the SSL handler, reporting WebView's own error
                // code and description.
                boolean isEqual = URLComparator.areEqual(requestUrl, KRWebView.this.url);
                if (!TextUtils.isEmpty(requestUrl) && isEqual) {
                    dismissLoading();
                    showHead();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    stopPageTimeOutCheck();

                    if (mKrWebViewShowListener != null) {
                        mKrWebViewShowListener.showFailed(error, description);
                    }
                }

                super.onReceivedError(webView, error, description, requestUrl);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
                // HTTP errors report the response status code and reason phrase; a request with no
                // Uri is skipped.
                Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    String requestUrl = uri.toString();
                    LogUtil.d(TAG, "onReceivedHttpError: errorResponse " + errorResponse.getStatusCode() + " url: " + requestUrl);
                    boolean isEqual = URLComparator.areEqual(requestUrl, KRWebView.this.url);
                    if (!TextUtils.isEmpty(requestUrl) && isEqual) {
                        dismissLoading();
                        showHead();
                        tv_erro_tips.setVisibility(View.VISIBLE);
                        stopPageTimeOutCheck();

                        if (mKrWebViewShowListener != null) {
                            mKrWebViewShowListener.showFailed(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        }
                    }
                }

                super.onReceivedHttpError(webView, webResourceRequest, errorResponse);
            }

            // Returning true tells WebView the loss of the render process is handled; the host
            // activity is finished rather than this view being reused.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (mActivity != null) {
                    mActivity.finish();
                }
                return true;
            }

        });
    }

    /**
     * Routes file selection to handleOnShowFileChooser and drives the progress bar while the title
     * bar is visible.
     */
    protected void setupChromeClient() {
        wb_agreement.setWebChromeClient(new WebChromeClient() {
                                            @Override
                                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                                                return handleOnShowFileChooser(webView, filePathCallback, fileChooserParams);
                                            }

                                            @Override
                                            public void onProgressChanged(WebView webView, int newProgress) {
                                                // Progress is only drawn while the title bar is
                                                // visible, so a hidden header shows the loading
                                                // dialog instead.
                                                if (rl_title.getVisibility() != View.VISIBLE) {
                                                    return;
                                                }
                                                if (progressBar.getVisibility() != View.VISIBLE) {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                }
                                                progressBar.setProgress(newProgress);
                                                if (newProgress == PROGRESS_FINISH) {
                                                    // The bar is hidden 200 ms after reaching 100 so the
                                                    // full bar is briefly visible.
                                                    progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE), 200);
                                                }
                                            }
                                        }

        );


    }

    /**
     * Hands the WebView's callback to FileChooser, which is expected to answer it from
     * onActivityResult; returning true tells WebView the chooser is being handled.
     */
    protected boolean handleOnShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooser != null) {
            fileChooser.setUploadMessageAboveL(filePathCallback);
            fileChooser.uploadPicture();
        }
        return true;
    }

    /**
     * The bridge shares the WebView's callback table and this dialog, and is exposed to page
     * scripts under BRIDGE_NAME.
     */
    protected void setupJavascriptInterface() {
        mKrJavascriptInterface = new KrJavascriptInterface(wb_agreement.getCallbacks(), wb_agreement, this, otherParamsJsonStr);
        wb_agreement.addJavascriptInterface(mKrJavascriptInterface, BRIDGE_NAME);
    }

    /**
     * Main-thread handler used for both the timeout and the show-head runnables so they can be
     * removed before they fire.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (wb_agreement != null) {
                // Fires after 15 seconds; if progress is still below 100 it stops the load, shows
                // the header and error tip, and reports code -1.
                if (wb_agreement.getProgress() < PROGRESS_FINISH) {
                    dismissLoading();
                    wb_agreement.stopLoading();
                    showHead();
                    tv_erro_tips.setVisibility(View.VISIBLE);

                    if (mKrWebViewShowListener != null) {
                        mKrWebViewShowListener.showFailed(-1, "load timeout");
                    }
                }
            }
        }
    };

    /**
     * Fires 3 seconds after a hidden-header load starts; below 100 progress it replaces the
     * loading dialog with the header and progress bar.
     */
    private final Runnable mShowHeadRunnable = new Runnable() {
        @Override
        public void run() {
            if (wb_agreement != null) {
                if (wb_agreement.getProgress() < PROGRESS_FINISH) {
                    showHead();
                    dismissLoading();
                    progressBar.setVisibility(View.VISIBLE);
                    if (headVisibility != View.VISIBLE) {
                        // The transparent background would leave an empty area behind the
                        // half-loaded page, so it becomes opaque white.
                        mRootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }
    };

    /**
     * Re-posting without removing first would queue a second check, so this is posted once per
     * initView.
     */
    private void starPageTimeOutCheck() {
        LogUtil.d(TAG, "starPageTimeOutCheck");
        mHandler.postDelayed(mTimeoutRunnable, 15 * 1000);
    }

    public void stopPageTimeOutCheck() {
        LogUtil.d(TAG, "stopPageTimeOutCheck");
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Shows title bar, divider and progress bar together; hideHead is its exact inverse.
     */
    private void showHead() {
        ThreadManager.runOnUiThread(() -> {
            rl_title.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    private void hideHead() {
        ThreadManager.runOnUiThread(() -> {
            rl_title.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Back closes the dialog outright when logOut is set; otherwise it goes back in WebView
     * history, then falls back to the listener or closeDialog. Close always goes to the listener
     * when present, bypassing history.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == iv_goback_id) {
            LogUtil.openLog("goback_id: " + iv_goback_id);
            if (isLogOut()) {
                closeDialog();
            } else {
                // Stopping the current load and dismissing the loading dialog first keeps a
                // half-loaded page from leaving the loading dialog up after goBack.
                if (wb_agreement != null && wb_agreement.canGoBack()) {
                    wb_agreement.stopLoading();
                    dismissLoading();
                    wb_agreement.goBack();
                } else {
                    if (mCloseAndBackListener != null) {
                        mCloseAndBackListener.onBack();
                    } else {
                        closeDialog();
                    }
                }
            }

        } else if (viewId == iv_close_id) {
            LogUtil.openLog("iv_close_id: " + iv_close_id);
            if (mCloseAndBackListener != null) {
                mCloseAndBackListener.onClose();
            } else {
                closeDialog();
            }
        }
    }

    /**
     * When logOut is set and the host activity implements IWebViewBinderCall, logout runs before
     * the dialog is dismissed; both back and close reach this path when no listener is set.
     */
    public void closeDialog() {
        if (isLogOut()) {
            if (mActivity instanceof IWebViewBinderCall) {
                ((IWebViewBinderCall) mActivity).logout();
            }
        }

        dismissDialog();
    }

    /**
     * Posted to the main handler so destruction happens on the UI thread; wb_agreement is nulled,
     * so the runnables' null checks skip any later run.
     */
    private void releaseWebView() {
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (wb_agreement != null) {
                    wb_agreement.stopLoading();
                    wb_agreement.clearCache(true);
                    wb_agreement.clearHistory();
                    wb_agreement.destroy();
                    wb_agreement = null;
                }
            }
        });
    }

    /**
     * Restores the orientation captured by handleOrientation when the dialog was shown.
     */
    private void setDefaultOrientation() {
        LogUtil.d("KRWebView setDefaultOrientation:" + defaultOrientation);
        if (mActivity != null) {
            mActivity.setRequestedOrientation(defaultOrientation);
        }
    }

    public KRWebView setKrWebViewShowListener(KrWebViewShowListener mKrWebViewShowListener) {
        this.mKrWebViewShowListener = mKrWebViewShowListener;
        return this;
    }

    public KRWebView setGoBackUrl(String goBackUrl) {
        this.goBackUrl = goBackUrl;
        return this;
    }

    /**
     * Orientation is switched when the dialog is shown rather than built, so the saved default is
     * the activity's value just before this dialog appeared.
     */
    @Override
    protected boolean onShowListener(ActivityPop activityPop) {
        handleOrientation();
        return super.onShowListener(activityPop);
    }

    /**
     * 处理屏幕方向
     */
    private void handleOrientation() {
        if (mActivity != null) {
            // Saved before overriding so onDismissListener can restore it; showing twice without
            // dismissing would save the forced value instead.
            defaultOrientation = mActivity.getRequestedOrientation();
            LogUtil.d("KRWebView handleOrientation: " + orientation);
            if (orientation == 1) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Called from onPageStarted with each started page URL.
     */
    public void setLoadUrlListener(LoadUrlListener mLoadUrlListener) {
        this.mLoadUrlListener = mLoadUrlListener;
    }

    public interface LoadUrlListener {
        void onLoad(String url);
    }

    public void setCloseAndBackListener(KrWebViewCloseAndBackListener mCloseAndBackListener) {
        this.mCloseAndBackListener = mCloseAndBackListener;
    }

    /**
     * Replaces the default close behaviour; onClose comes from the close button, and onBack from
     * the back button only when the WebView has no history and logOut is false.
     */
    public interface KrWebViewCloseAndBackListener {
        void onClose();

        void onBack();
    }

    /**
     * showFailed codes come from WebView errors, HTTP status codes or SSL primary errors, and -1
     * for the 15 second timeout.
     */
    public interface KrWebViewShowListener {
        void showSuccess();

        void showFailed(int code, String message);
    }

    /**
     * Forwards results so FileChooser can answer the callback stored by handleOnShowFileChooser.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult: requestCode " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (fileChooser != null) {
            fileChooser.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Teardown order: the WebView destroy is posted, the timeout is removed immediately, and
     * orientation is restored before the parent handles dismissal.
     */
    @Override
    protected boolean onDismissListener(ActivityPop activityPop) {
        releaseWebView();
        stopPageTimeOutCheck();
        setDefaultOrientation();
        return super.onDismissListener(activityPop);
    }

    @Override
    protected void initData() {

    }
}
