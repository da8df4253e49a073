/*
 * Hosts one SDK web dialog in its own activity, picked by the INTENT_TYPE extra, and reports its
 * state to the main process over an AIDL binder. onCreate reads the extras and finishes if the
 * type or URL is missing. Otherwise it posts the dialog build to the decor view and binds
 * WebAidlService. Every report to the main process goes through callMainProcess, which only works
 * after onServiceConnected has stored the proxy. A HandlerThread sends a heartbeat carrying
 * lifeName while the activity is resumed, and each dialog's dismiss listener reports
 * FUN_WEB_DISMISS and finishes the activity.
 */
package com.kr.sdk.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.IWebAidlInterface;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.httpserver.HttpServerManager;
import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.model.WebResult;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.FullScreenHelper;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.feature.customerservice.CustomerServiceDialog;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialog;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.web.chain.base.WebBaseChain;
import com.kr.sdk.web.chain.life.LifeOnPageFinishedFun;
import com.kr.sdk.web.service.WebAidlService;
import com.kr.sdk.web.ui.PersonalCenterDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class KRWebViewActivity extends Activity implements IWebViewBinderCall {

    /**
     * The dialog shown for the current type, kept so activity results, logout, switching account
     * and destroy can reach it; it stays null for an unknown type or before the posted build runs.
     */
    private CommonPop commonPop;
    //RemoteCallInterface
    private IWebAidlInterface webAidlInterface;
    public static final String TAG = "krsdk.web";
    /**
     * Copied from the WebViewInfo extra and passed on to pages opened through newOpenPage.
     */
    public boolean initIsLogined = false;
    /**
     * Set only in the personal-center case, and only when the extra really is a HashMap; otherwise
     * it stays null for the login calls that receive it.
     */
    private HashMap<String, Object> httpsParams;
    private WebCustomerServiceParams customerServiceParams;
    private KRWebViewConfig krWebViewConfig;
    private WebPayResult webPayResult;
    private WarningDialog warningDialog;
    private String type;
    private WebViewInfo webViewInfo;

    /**
     * Bound to handlerThread's looper on first use, so heartbeat binder calls run off the UI
     * thread.
     */
    private Handler heartHandler;
    /**
     * Delay in milliseconds between heartbeats.
     */
    public static final int HEART_TIME = 500;
    private final HandlerThread handlerThread = new HandlerThread("heart");
    /**
     * Written on the UI thread by each lifecycle callback and read on the heart thread, hence
     * volatile; it is sent as the heartbeat parameter.
     */
    private volatile String lifeName = "ON_NONE";
    //获取服务端的binder代理
    ServiceConnection connection = new ServiceConnection() {
        //实现代理连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the main thread once bindService succeeds, which is some time after onCreate
            // returns.
            LogUtil.d(TAG, "webview onServiceConnected. 进程：" + Process.myPid());
            //第一步：使用代理，拿到服务端的binder代理对象
            webAidlInterface = IWebAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "webview onServiceDisconnected. 进程：" + Process.myPid());
            // Later calls return null until a new connection arrives.
            webAidlInterface = null;
        }
    };

    /**
     * Called before super.onCreate so the full-screen flags and cutout mode are in place before
     * any content is laid out.
     */
    private void setWindow(){
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 在API>=28时 防止被刘海遮挡
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets the content extend into the notch area in portrait and
            // landscape.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup and the language configuration run before super.onCreate so the resources
        // and window used for layout already reflect them.
        setWindow();
        DeviceUtil.initDeviceIDAsync();
        //设置多语言资源
        MultiLanguageUtil.getInstance().setConfiguration(this);
        super.onCreate(savedInstanceState);

        FullScreenHelper.setFullScreen(getWindow());

        KuroLoginManger.setActivity(this);

        setContentView(ResourcesUtil.getLayoutId(this, "kr_core_activity_webview"));

        final Intent intent = getIntent();
        // The web info, config, pay result and customer-service extras are Parcelables; any of
        // them may be null, but only webViewInfo is checked here.
        webViewInfo = intent.getParcelableExtra("INTENT_WEB_INFO");
        krWebViewConfig = intent.getParcelableExtra("INTENT_WEB_CONFIG");
        webPayResult = intent.getParcelableExtra("INTENT_WEB_PAY");
        customerServiceParams = intent.getParcelableExtra("INTENT_WEB_CUSTOM");
        type = intent.getStringExtra("INTENT_TYPE");
        setupFontPath(intent);

        // Runs before the argument check, so it also runs for an activity that finishes at once.
        HttpServerManager.init();

        //参数不足结束
        if (TextUtils.isEmpty(type) || webViewInfo == null || TextUtils.isEmpty(webViewInfo.getUrl())) {
            // Returning here skips binding the service and starting the heart thread, which
            // onDestroy has to tolerate.
            finish();
            return;
        }

        initIsLogined = webViewInfo.isLogined();
        lifeName = "ON_CREATE";
        // The dialog is built after the decor view is attached, and the posted task gives up if
        // the activity was finished in the meantime.
        getWindow().getDecorView().post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            switch (type) {
                case "INTENT_TYPE_REAL_NAME":
                    // The real-name page uses its own URL as the go-back URL and also receives the
                    // extra parameters JSON, unlike the normal types.
                    KRWebView krWebView = new KRWebView(this)
                            .setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility())
                            .setOtherParams(webViewInfo.getOtherParamsJson())
                            .setGoBackUrl(webViewInfo.getUrl());
                    // Must run before the close and back listeners below can fire, because they
                    // use warningDialog.
                    setWarningDialog();
                    krWebView.setOnDismissListener(dialog -> {
                        callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_DISMISS",type),"");
                        finish();
                    });
                    // Closing or going back does not close this page: both only show the warning,
                    // whose buttons either switch account or return to the page.
                    krWebView.setCloseAndBackListener(new KRWebView.KrWebViewCloseAndBackListener() {
                        @Override
                        public void onClose() {
                            warningDialog.show();
                        }

                        @Override
                        public void onBack() {
                            warningDialog.show();
                        }
                    });
                    krWebView.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            // The return value is ignored here; only the announcement case uses
                            // it.
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS",type),"PARAMS_EMPTY");
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL",type), new Gson().toJson(new WebResult(code,msg)));
                        }
                    }).showDialog();
                    commonPop = krWebView;
                    break;
                case "INTENT_TYPE_PERSONAL":
                    // When present, the token is stored in KRSDKManager before the personal-center
                    // dialog is created.
                    String accessTokenInfo = intent.getStringExtra("INTENT_ACCESS_TOKEN_INFO");
                    if (!TextUtils.isEmpty(accessTokenInfo)) {
                        KRSDKManager.getInstance().setKrToken(accessTokenInfo);
                    }

                    Serializable httpInfo = intent.getSerializableExtra("INTENT_HTTP_INFO");
                    // The instanceof check both filters out a missing extra and avoids a
                    // ClassCastException for other Serializable types.
                    if (httpInfo instanceof HashMap) {
                        httpsParams = (HashMap) httpInfo;
                    }
                    PersonalCenterDialog personalCenterDialog = new PersonalCenterDialog(this, httpsParams);
                    personalCenterDialog.setUrl(webViewInfo.getUrl());
                    personalCenterDialog.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS",type),"PARAMS_EMPTY");
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL",type), new Gson().toJson(new WebResult(code,msg)));
                        }
                    });
                    personalCenterDialog.setOnDismissListener(dialog -> {
                        callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_DISMISS",type),"");
                        finish();
                    });
                    personalCenterDialog.showDialog();
                    commonPop = personalCenterDialog;
                    break;
                case "INTENT_TYPE_NORMAL":
                case "INTENT_TYPE_ANNOUNCEMENT":
                case "INTENT_TYPE_SDK_NORMAL":
                case "INTENT_TYPE_AGREEMENT":
                case "INTENT_TYPE_PAY":
                    KRWebView normalWebView = new KRWebView(this)
                            .setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility());
                    normalWebView.setOnDismissListener(dialog -> {
                        callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_DISMISS",type),"");
                        finish();
                    });
                    normalWebView.setLoadUrlListener(new KRWebView.LoadUrlListener() {
                        @Override
                        public void onLoad(String url) {
                            // For the pay type, the page closes itself when it loads exactly the
                            // success or failed URL from the pay extra; that close leads to the
                            // dismiss listener, which reports the dismiss and finishes the
                            // activity.
                            if (Objects.equals(type, "INTENT_TYPE_PAY") && webPayResult != null) {
                                if (TextUtils.equals(url, webPayResult.getSuccessUrl())
                                    || TextUtils.equals(url, webPayResult.getFailedUrl())) {
                                    normalWebView.closeDialog();
                                }
                            }
                        }
                    });
                    normalWebView.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            // For announcements, the main process's reply to the show-success
                            // event is parsed and passed to the page's red-point update; the reply
                            // is null if the binder is not yet connected.
                            String result = callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS",type),"PARAMS_EMPTY");
                            if(Objects.equals(type, "INTENT_TYPE_ANNOUNCEMENT")){
                                normalWebView.getKrJavascriptInterface().notifyRedPoint(LifeOnPageFinishedFun.parseResult(result));
                            }
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL",type), new Gson().toJson(new WebResult(code,msg)));
                        }
                    }).showDialog();
                    commonPop = normalWebView;
                    break;
                case "INTENT_TYPE_CUSTOM":
                    CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(this);
                    customerServiceDialog.setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility());
                    customerServiceDialog.setCustomerServiceParams(customerServiceParams)
                            .setKRWebViewConfig(krWebViewConfig)
                            .setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                                @Override
                                public void showSuccess() {
                                    // Show success is reported only when customer-service params
                                    // were passed, and it carries them as JSON rather than
                                    // PARAMS_EMPTY.
                                    if(customerServiceParams == null){
                                        return;
                                    }
                                    callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS",type),new Gson().toJson(customerServiceParams));
                                }

                                @Override
                                public void showFailed(int code, String msg) {
                                    callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL",type), new Gson().toJson(new WebResult(code,msg)));
                                }
                            });
                    customerServiceDialog.setOnDismissListener(dialog -> {
                        callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_DISMISS",type),"");
                        finish();
                    });
                    customerServiceDialog.showDialog();
                    commonPop = customerServiceDialog;
                    break;
                // An unknown type shows nothing and leaves the activity open with no dialog.
                default:
                    break;
            }
        });

        try {
            bindRemoteService();
            // The thread must be started before startHeart can get a looper; onResume's post runs
            // after this, so the first beat finds it running.
            handlerThread.start();
        } catch (Exception ex) {
            // A failed bind leaves webAidlInterface null, so callMainProcess returns null for this
            // activity's lifetime.
            Log.e("krsdk", "?? " + Log.getStackTraceString(ex));
        }
    }

    private void setupFontPath(final Intent intent){
        if(intent == null){
            return;
        }
        // The type defaults to 0 when absent, and nothing is set unless a font path string is
        // present.
        final int type = intent.getIntExtra("INTENT_FONT_PATH_TYPE",0);
        final String path = intent.getStringExtra("INTENT_FONT_PATH");

        if(TextUtils.isEmpty(path)){
            return;
        }

        FontManager.setFontPath(type,path);
    }
    private void bindRemoteService() {
        //绑定服务端的Service
        //获取服务端Service的intent对象
        final Intent intent = new Intent(this, WebAidlService.class);
        //绑定服务   1.intent 2.绑定服务端实现链接后的代理对象 3.Flag标志 表示自动创建
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //KRSDK 弹窗回调
        if (commonPop != null) {
            // The dialog handles its own result first, then the login manager gets the same result
            // for account-binding flows.
            commonPop.onActivityResult(this, requestCode, resultCode, data);
        }
        //SDK账号登录回调
        KuroLoginManger.onActivityResult(this, requestCode, resultCode, data, httpsParams);
    }

    /**
     * Each run posts one beat HEART_TIME ms later, and that beat calls startHeart again, so one
     * chain beats every 500 ms until stopHeart or finishing ends it.
     */
    private void startHeart() {
        // getLooper returns null when the thread is not alive, for example after it has quit or if
        // onCreate returned before starting it.
        if (handlerThread.getLooper() == null) {
            return;
        }

        if (heartHandler == null) {
            heartHandler = new Handler(handlerThread.getLooper());
        }

        // Clearing pending callbacks first keeps a single chain alive even when onResume calls
        // this repeatedly.
        heartHandler.removeCallbacksAndMessages(null);
        heartHandler.postDelayed(() -> {
            // A finishing activity ends the chain without sending a beat.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            callMainProcess("FUN_WEB_HEART", lifeName);

            startHeart();
        }, HEART_TIME);
    }

    private void stopHeart() {
        if (heartHandler == null) {
            return;
        }

        // Also removes the final beat posted by onPause or onDestroy if it has not run yet.
        heartHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeName = "ON_START";
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeName = "ON_RESUME";
        // Posted to the decor view so the first heartbeat is scheduled after the current UI work
        // finishes.
        getWindow().getDecorView().post(this::startHeart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeName = "ON_PAUSE";
        if (heartHandler != null) {
            // The final beat and the stop run on the heart thread, in order after any beat already
            // queued. lifeName is read when the beat runs, so it may already hold a later state;
            // once resumed again, the beats that onResume started are kept.
            heartHandler.post(() -> {
                callMainProcess("FUN_WEB_HEART", lifeName);
                // Skipped when the activity has already resumed again, so the chain restarted by
                // onResume keeps running.
                if (!"ON_RESUME".equals(lifeName)) {
                    stopHeart();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeName = "ON_STOP";
    }

    @Override
    protected void onDestroy() {
        KuroLoginManger.setActivity(null);

        super.onDestroy();
        try {
            // Unbinding throws when onCreate returned before binding, so the exception is
            // swallowed.
            unbindService(connection);
        } catch (Throwable ex) {
        }
        if (commonPop != null) {
            try {
                commonPop.dismissLoading();
            } catch (Throwable ex) {
            }
        }
        // Set before the final post so the last beat sends ON_DESTROY; the heart thread quits
        // after it, and the beat still calls the binder proxy if it is non-null.
        lifeName = "ON_DESTROY";
        if (heartHandler != null) {
            heartHandler.post(() -> {
                try {
                    callMainProcess("FUN_WEB_HEART", lifeName);
                    stopHeart();
                    handlerThread.quitSafely();
                } catch (Throwable ex) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // On the real-name page, back shows the warning dialog instead of closing the page.
        if (TextUtils.equals(type, "INTENT_TYPE_REAL_NAME")) {
            ThreadManager.runOnUiThread(()->{
                warningDialog.show();
            });
            return;
        }
        super.onBackPressed();
    }

    /**
     * 远程调用出错时的处理，当前不做任何操作
     */
    private void onRemoteError(Exception e) {
    }

    /**
     * Blocking binder call; it returns the main process's reply string, or null when there is no
     * proxy or the call throws.
     */
    private String callMainProcess(final String funcName, final String param) {
        if (webAidlInterface != null) {
            try {
                return webAidlInterface.callFunction(funcName, param);
            } catch (Exception e) {
                onRemoteError(e);
            }
        }
        return null;
    }

    @Override
    public void bindAccount(final String thirdType) {
        // Empty types and finishing activities are ignored; unknown types fall through with no
        // action.
        if(TextUtils.isEmpty(thirdType)){
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        switch (thirdType) {
            case "Google":
                // The false argument is passed to every login call and marks these as bind flows
                // started from the web page.
                KuroLoginManger.googleLogin(this, false);
                break;
            case "Line":
                KuroLoginManger.lineLogin(this, false);
                break;
            case "Naver":
                KuroLoginManger.naverLogin(false);
                break;
            case "Facebook":
                KuroLoginManger.facebookLogin(this, false, httpsParams);
                break;
            case "Twitter":
                KuroLoginManger.twitterLogin(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void logout() {
        // The binder call runs on a worker thread and completes before the dialog is dismissed on
        // the UI thread.
        ThreadManager.runOnWorkThread(() -> {
            callMainProcess("FUN_WEB_LOG_OUT","PARAMS_EMPTY");
            //退出登录关闭界面，将回收服务
            ThreadManager.runOnUiThread(() -> {
                if (commonPop != null) {
                    commonPop.dismissDialog();
                }
            });
        });
    }

    /**
     * 将公告红点相关的 id 转交主进程处理
     */
    @Override
    public void updateAnnouncementContentWithRedIds(final String redirectIdsJson) {
        ThreadManager.runOnWorkThread(() -> {
            // Runs on a worker thread so the calling page thread does not block on the binder.
            callMainProcess("FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS", redirectIdsJson);
        });
    }

    /**
     * 新开 页面接口
     * @param contentJson 需要打开页面的 json
     */
    @Override
    public void newOpenPage(final String contentJson) {
        try {
            final JSONObject jsonObject = new JSONObject(contentJson);

            // A missing url returns silently; a missing type makes getString throw, which is
            // caught and logged below.
            if (!jsonObject.has("url")) {
                return;
            }
            final String url = jsonObject.getString("url");
            final String type = jsonObject.getString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // Only "webView" opens another SDK web activity of type INTENT_TYPE_SDK_NORMAL; any
            // other non-empty type opens the URL in an external browser.
            if (type.equals("webView")) {
                OpenKrWebViewUtil.openNormalKrWebView(this, 0, 0, "", url, "",
                        initIsLogined, "INTENT_TYPE_SDK_NORMAL", result -> true);
            } else {
                CommonUtils.jumpUriToBrowser(this, url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("new_openPage ");
        }
    }


    public void cancelAccountSuccess() {
        //如果调用了注销，释放webviewActivity
        callMainProcess("FUN_CANCEL_ACCOUNT", "");
        logout();
    }

    /**
     * 实名的 警告
     */
    public void setWarningDialog() {
        // Built only for the real-name type; the negative button switches account and the positive
        // button closes just the warning and returns to the page.
        warningDialog = new WarningDialog(this)
                .setTitleResId("kr_tips")
                .setMessageResId("kr_confirm_birthday_warning")
                .setNegativeBtnResId("kr_switch_account")
                .setPositiveBtnResId("kr_continue_confirm")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        switchAccount();
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    public void switchAccount() {
        // Same shape as logout: report to the main process on a worker thread, then dismiss the
        // dialog on the UI thread.
        ThreadManager.runOnWorkThread(() -> {
            callMainProcess("FUN_WEB_SWITCH_ACCOUNT","PARAMS_EMPTY");
            //退出登录关闭界面，将回收服务
            ThreadManager.runOnUiThread(() -> {
                if (commonPop != null) {
                    commonPop.dismissDialog();
                }
            });
        });
    }

    public void updateMarketingConsent(){
        // Sent with an empty parameter, unlike the PARAMS_EMPTY used by logout and account
        // switching.
        callMainProcess("FUN_EUROPE_PRIVACY_AGREE","");
    }

    @Override
    public void onEmailReturn(String email) {
        // Forwards the email from the page to the main process unchanged; the reply is ignored.
        callMainProcess("EmailReturnFun",email);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measured here because notch insets are only available once the window is attached.
        FullScreenHelper.initNotchHeight(this);
    }
}
