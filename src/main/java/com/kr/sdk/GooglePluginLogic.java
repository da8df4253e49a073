/*
 * Implements the plugin interface for this build by forwarding most calls to login, payment,
 * sharing, customer-service and reporting singletons. Setup runs in a fixed order.
 * onApplicationCreate reads the login config and stops if that fails; otherwise it starts the
 * plugin bridge, networking and online-duration reporting. onCreate then stores the game Activity,
 * wires API error and bridge callbacks, and registers a receiver for results sent from other
 * processes, which onDestroy unregisters. Listener setters hand callbacks to KRSDKManager or
 * KrListenerManager for later flows to use, and share-related calls catch NoClassDefFoundError so
 * builds without the share classes keep running.
 */
package com.kr.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.base.IPluginLogic;
import com.kr.libcommon.device.DeviceManager;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILogCallback;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.pay.KrPayCommonBridge;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libnetwork.ApiService;
import com.kr.sdk.constans.Constants;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.feature.customerservice.CustomerService;
import com.kr.sdk.feature.independentprocess.IndependentProcessBroadcastReceiver;
import com.kr.sdk.feature.marketing.MarketingReporter;
import com.kr.sdk.newwork.HttpsParam;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.tools.ApiErrorInterceptor;
import com.kr.sdk.tools.CommonBridgeImpl;
import com.kr.sdk.tools.EuropePrivacyHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.tools.PluginBridgeImpl;
import com.kr.sdk.tools.QiYuSdkManager;
import com.kr.sdk.tools.ReportOnlineDurationUtil;
import com.kr.share.ShareManager;
import com.kr.share.SharePlatformLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePluginLogic implements IPluginLogic {

    /**
     * Set in onCreate; pay, showUsercenter and share pass it on, so they rely on onCreate having
     * run first.
     */
    private Activity mActivity;
    /**
     * Assigned before the config check, so it is set even when onApplicationCreate returns early.
     */
    private Application mApplication;
    private PluginBridgeImpl mPluginBridge;
    private static final String TAG = "GooglePluginLogic";

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy; replacing it in
     * between would make the unregister fail.
     */
    private IndependentProcessBroadcastReceiver mIndependentProcessBroadcastReceiver = new IndependentProcessBroadcastReceiver(true);

    @Override
    public void onApplicationCreate(Application application) {
        mApplication = application;
        // Left empty, so ApiService.init gets no extra interceptors.
        ArrayList<String> interceptorList = new ArrayList<>();

        // A nonzero result means the login config could not be read; returning here skips the
        // bridge, networking and every later setup step for this run.
        if (ConfigManager.GetInstance().readLoginParams(application) != 0) {
            LogUtil.e("read xml data fail");
            return;
        }

        LogUtil.openLog(this.getClass().getName() + " onApplicationCreate:");

        // The bridge is built and initialized before networking and the login SDK setup below.
        initPluginBridge();

        //初始化网络请求
        ApiService.init(interceptorList, null);

        //设置在线时长上报
        ReportOnlineDurationUtil.getInstance().init(application);

        DeviceManager.setStatus(true);

        QiYuSdkManager.initQiYuSDKConfig(application);
        KuroLoginManger.initLoginApplicationSDK(application);

    }

    @Override
    public void onCreate(Context context, Bundle bundle) {
        // The cast assumes the host passes an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        KuroLoginManger.initLoginOnCreateSDK(context);
        // Stored so login and showWebviewWithUrl can fetch the game Activity later instead of
        // using their own context argument.
        KRSDKManager.getInstance().setGameActivity(mActivity);
        ApiErrorInterceptor.setupApiErrorCallback();
        CommonBridgeImpl.INSTANCE.setup();
        try {
            // Handles a share result carried by the launching intent; the catch lets the game
            // start when the share classes are absent.
            ShareManager.getInstance().handleShareResponse(mActivity.getIntent());
        }catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        QiYuSdkManager.initQiYuSdk();

        // Both branches listen for the same action; only how the export flag is passed differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The export flags exist only from API 33, so the flag is passed on newer systems
            // only. Not exported still lets the result arrive from the app's other processes.
            context.registerReceiver(mIndependentProcessBroadcastReceiver, new IntentFilter("com.kr.independentprocess.RESULT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            context.registerReceiver(mIndependentProcessBroadcastReceiver, new IntentFilter("com.kr.independentprocess.RESULT"));
        }
    }

    private void initPluginBridge() {
        mPluginBridge = new PluginBridgeImpl();
        mPluginBridge.init();
    }

    @Override
    public void onStart(Context context) {
        // Lets the payment helper react to the Activity starting.
        KrPayHelper.INSTANCE.onActivityStart(context);
    }

    @Override
    public void onResume(Context context) {
        try {
            ShareManager.getInstance().onResume();
        }catch (NoClassDefFoundError e){
            e.printStackTrace();
        }

        // The payment helper gets the resume hook after the share manager's.
        KrPayHelper.INSTANCE.onActivityResume(context);
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onDestroy(Context context) {
        // This activity's dialogs leave the view stack only when the context is an Activity.
        if (context instanceof Activity) {
            ViewStack.removeAllView((Activity) context);
        }

        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered on this context throws IllegalArgumentException.
        context.unregisterReceiver(mIndependentProcessBroadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle bundle) {

    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        try {
            ShareManager.getInstance().handleShareResponse(intent);
        }catch (NoClassDefFoundError e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        // Activity results go through onHandleActivityResult, which feeds both the login manager
        // and the top dialog.
        onHandleActivityResult(context, requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

    }

    @Override
    public void init(Context context) {
        // Always passes true to SDK initialization; the context argument is not used.
        SDKInit.getInstance().init(true);
    }

    @Override
    public void scanQRCode(Activity activity) {

    }

    @Override
    public void login(Context context) {
        // A repeat call while logged in returns without showing login UI or firing a callback.
        if (KRSDKManager.getInstance().isLogin()) {
            return;
        }
        // Uses the Activity stored by onCreate rather than the context passed in.
        Activity activity = KRSDKManager.getInstance().getGameActivity();
        SDKLogin.getInstance().login(activity);
    }

    @Override
    public void logout(Context context) {
        KuroLoginManger.logout();

        CpLogger.i(TAG, "callback cp logout success");
        // The listener is read and called while holding the manager's logout lock, so code that
        // uses the same lock cannot change it between the null check and the call.
        synchronized (KRSDKManager.getInstance().getLogoutListenerLock()) {
            ILogoutListener iLogoutListener = KRSDKManager.getInstance().getLogoutListener();
            if (iLogoutListener != null) {
                iLogoutListener.onSuccess();
            }
        }
    }

    @Override
    public void pay(Context context, OrderInfo orderInfo) {
         RoleInfo roleInfo = orderInfo.getRoleInfo();
        // The role is stored only when id, name, server id and server name are all non-empty; e.g.
        // an empty server name skips this and keeps the previously stored role.
        if (roleInfo != null && !TextUtils.isEmpty(roleInfo.getRoleId()) &&
                !TextUtils.isEmpty(roleInfo.getRoleName()) &&
                !TextUtils.isEmpty(roleInfo.getServerId()) &&
                !TextUtils.isEmpty(roleInfo.getServerName())) {
            KRSDKManager.getInstance().setRoleInfo(roleInfo);
        }

        // The bridge is set again on every pay call; payment successes it receives are reported as
        // "Purchased" marketing events with the given report type.
        KrPayHelper.INSTANCE.setKrPayCommonBridge(new KrPayCommonBridge() {
            @Override
            public void reportPaySuccessToMarketing(Map<String, Object> eventMap, int reportType) {
                 MarketingReporter.report("Purchased", eventMap, reportType);
            }
        });

        KrPayHelper.INSTANCE.pay(mActivity, orderInfo);
    }

    @Override
    public void updateRoleInfo(final RoleInfo roleInfo, int operation) {
        // 存储角色信息供下一步使用
        KRSDKManager.getInstance().setRoleInfo(roleInfo);
        // The HTTP layer also receives the role, so later requests can carry it.
        SDKHttpApi.getInstance().setRoleInfo(roleInfo);

        // 设置七鱼SDK用户信息
        QiYuSdkManager.setUserInfo();

        // 根据不同操作类型处理
        switch (operation) {
            // Operation 0 is create, 1 is login and 2 is upgrade; any other value only stores the
            // role and updates the customer-service user info.
            case 0://createRole
                // 上报角色创建事件
                EventsReportedUtil.getInstance().create_role();
                break;
            case 1://loginRole
                // On role login the payment helper is told before the login event is reported.
                KrPayHelper.INSTANCE.onSdkRoleLogin();
                EventsReportedUtil.getInstance().login_role();
                break;
            case 2://upgradeRole
                // 上报角色升级事件
                EventsReportedUtil.getInstance().upgrade_role(roleInfo.getRoleLevel());
                break;
        }
    }

    @Override
    public void setInitListener(IInitListener iInitListener) {
        KRSDKManager.getInstance().setInitListener(iInitListener);
    }

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        KRSDKManager.getInstance().setiLoginListener(iLoginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        KRSDKManager.getInstance().setLogoutListener(iLogoutListener);
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        KrListenerManager.getInstance().setPayListener(iPayListener);
    }

    public String getChannelName() {
        return KrPayHelper.INSTANCE.getChannelName();
    }

    @Override
    public boolean isLogined() {
        return KRSDKManager.getInstance().isLogin();
    }

    @Override
    public boolean getIsAgreeProtocol(Context context) {
        // Either the newer or the older agreement key counts as agreed; with neither stored the
        // result is false.
        return SpUtils.getBoolean(Constants.getAgreeProtocolKeyV2(), false) || SpUtils.getBoolean(
                        Constants.getAgreeProtocolKey(), false);
    }

    @Override
    public void setProtocolListener(IProtocolListener iProtocolListener) {
        KRSDKManager.getInstance().setProtocolListener(iProtocolListener);
    }

    @Override
    public void showWebviewWithUrl(String title, String url) {
        Activity activity = KRSDKManager.getInstance().getGameActivity();
        // Nothing opens if no game Activity has been stored yet.
        if (activity == null) {
            return;
        }

        // 使用OpenKrWebViewUtil 打开Web视图
        OpenKrWebViewUtil.openNormalKrWebView(activity, url, title);
    }

    @Override
    public void showUsercenter() {
        // Does nothing for users who are not logged in.
        if (!KRSDKManager.getInstance().isLogin()) {
            return;
        }

        InitResult result = SDKHttpApi.getInstance().getInitResult();
        // Uses the account-center address from the init result, falling back to the built-in
        // default when any link of that chain is null or the address is empty.
        String baseUrl = (result == null || result.data == null || result.data.clientUrl == null
                || TextUtils.isEmpty(result.data.clientUrl.accCenterUrl))
                ? "https://sdk-prod-cdn-aws.kurogame-service.com/pro/sdk_personal/account-center.html"
                : result.data.clientUrl.accCenterUrl;


        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", ConfigManager.GetInstance().getProductKey());
        LoginAccountResult account = KRSDKManager.getInstance().getLoginAccountResult();
        // accountType is 1 only when the stored login type is 3; it is 0 otherwise, including when
        // there is no account.
        params.put("accountType", account != null && account.getData() != null && account.getData().getLoginType() == 3?1:0);
        params.put("isSDK", 1);
        params.put("redirect_uri", "1");
        params.put("language", MultiLanguageUtil.getInstance().getLanguage());
        params.put("response_type", "code");
        params.put("pkg", AppGlobals.getApplication().getPackageName());
        params.put("channelId", ConfigManager.GetInstance().getChannelID());
        params.put("__e__", "1");
        UserInfo userInfo = KuroLoginManger.getUserInfo();
        // Token and uid are added only when non-empty, so the keys are absent rather than empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            params.put("accessToken", userInfo.getToken());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            params.put("userID", userInfo.getUid());
        }
        params.put("gameName", CommonUtils.getAppName());

        LoginAccountResult loginAccountResult = KRSDKManager.getInstance().getLoginAccountResult();
        if (loginAccountResult != null) {
            LoginAccountResult.DataDTO data = loginAccountResult.getData();
            if (data != null) {
                params.put("puid", data.getId());
            }
        }

        params.put("isGDPR", EuropePrivacyHelper.isEuropeUser() ? 1 : 0);

        // The parameters are packed by HttpsParam, encoded as a query string and appended after
        // "?".
        String pathAppendParams = CommonUtils.paramsToUrl(HttpsParam.packHttpParams(params));
        String url = baseUrl + "?" + pathAppendParams;

        // Opens on mActivity with a separately packed empty parameter map and the SDK token; the
        // event lambda returns true for every event.
        OpenKrWebViewUtil.openPersonalKrWebView(mActivity, 0, 0, "", url, "", HttpsParam.packHttpParams(new HashMap<>()), KRSDKManager.getInstance().getKrToken(), event -> true);
    }

    @Override
    public boolean isScanQRCode() {
        InitResult initResult = SDKHttpApi.getInstance().getInitResult();
        // True only when the QR login flag equals 1; a null anywhere along the chain gives false.
        return initResult != null && initResult.data != null && initResult.data.thirdLogin != null && initResult.data.thirdLogin.qrLogin != null && initResult.data.thirdLogin.qrLogin.enabled == 1;
    }

    @Override
    public void setGameWindowStatusListener(IGameWindowStatusListener iGameWindowStatusListener) {
        KrListenerManager.getInstance().setGameWindowStatusListener(iGameWindowStatusListener);
    }

    @Override
    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener listener) {
        // A deep link already held by init is delivered at once and reported as received.
        // Otherwise the listener is stored so it can be called later. A null listener with a ready
        // value gets nothing.
        String deepLinkValue = SDKInit.getInstance().getDeepLinkValue();
        if (deepLinkValue == null) {
            KRSDKManager.getInstance().setGetDeepLinkListener(listener);
        } else {
            CpLogger.i(TAG, "callback cp deeplink:" + deepLinkValue);
            if (listener != null) {
                listener.onResult(deepLinkValue);
                EventsReportedUtil.getInstance().sdkGetDeeplinkSucc();
            }
        }
    }

    @Override
    public void logMarketingEvent(String eventName, Map<String, Object> data) {
        // Game-requested events always use report type 2, unlike purchase reports, which pass
        // their own type.
        MarketingReporter.report(eventName, data, 2);
    }

    @Override
    public void queryProduct(List<String> goodsIds, String merchantId, IQueryProductListener listener) {
        KrPayHelper.INSTANCE.queryProduct(goodsIds, listener);
    }

    @Override
    public boolean isCustomerServiceAvailable() {
        // Reads the init result held by SDKInit and returns true only when the kefu switch is set;
        // any null along the way gives false.
        InitResult initResult = SDKInit.getInstance().getInitResult();
        return initResult != null && initResult.data != null && initResult.data.clientSwitch != null && initResult.data.clientSwitch.kefu;
    }

    @Override
    public void showCustomerService(CustomerServiceParams customerServiceParams) {
        // The customer-service screen is always shown from the UI thread, whichever thread calls
        // this.
        ThreadManager.runOnUiThread(() -> CustomerService.show(customerServiceParams));
    }

    @Override
    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        KRSDKManager.getInstance().setCustomerServiceListener(listener);
    }

    @Override
    public void initializePostWebView(String data, IinitializePostWebViewListener iinitializePostWebViewListener) {

    }

    @Override
    public void openPostWebView(String data, IOpenPostWebViewListener iOpenPostWebViewListener) {

    }

    @Override
    public String getAccessToken() {
        return KRSDKManager.getInstance().getKrToken();
    }

    @Override
    public void setFontPath(int fontPathType, String fontPath) {

    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        String did = DeviceUtil.getDeviceID();
        deviceInfo.setDid(did);
        // The guard device id comes from shared preferences and is "" when none was stored.
        String jyDid = SpUtils.getString("SP_KEY_GEE_GUARD_DID", "");
        deviceInfo.setJyDid(jyDid);
        return deviceInfo;
    }

    @Override
    public void setLogCallback(ILogCallback iLogCallback) {

    }

    @Override
    public void notiCurrentGameLanguage(String language) {

    }

    @Override
    public int openWebView(String url, String title, boolean bLandscape, boolean bTransparent) {
       return 0;
    }

    @Override
    public int openWebView(String url, String title, boolean bLandscape, boolean bTransparent, boolean webAccelerated) {
        return 0;
    }

    @Override
    public int openURL(String url) {
        return 0;
    }

    @Override
    public ChannelInfo getChannelInfo() {
        String gameId = ConfigManager.GetInstance().getGameID();
        String channelIdStr = ConfigManager.GetInstance().getChannelID();
        // Stays 0 when the configured channel id is not a number, e.g. "abc" gives 0 while "105"
        // gives 105.
        int channelId = 0;
        try {
            channelId = Integer.parseInt(channelIdStr);
        } catch (NumberFormatException e) {

        }

        String channelName = getChannelName();
        String channelOp = ConfigManager.GetInstance().getChannelOp();
        String pkgId = ConfigManager.GetInstance().getPackageID();

        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setGameId(gameId);
        channelInfo.setChannelId(channelId);
        channelInfo.setChannelName(channelName);
        channelInfo.setChannelOp(channelOp);
        channelInfo.setPkgId(pkgId);
        return channelInfo;
    }

    @Override
    public Context attachBaseContext(Context context) {
        // Lets the language library wrap the base context so resources follow the chosen language.
        return MultiLanguageUtil.attachBaseContext(context);
    }

    @Override
    public void setExitListener(IExitListener exitListener) {
        KRSDKManager.getInstance().setExitListener(exitListener);
    }

    @Override
    public void exitGame() {
        KRSDKManager.getInstance().exitGame();
    }

    @Override
    public void setCloseWebViewListener(ICloseWebViewListener listener) {
        KRSDKManager.getInstance().setCloseWebViewListener(listener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        GameFocusManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void uploadEventWithJSONString(String json) {
        EventsReportedUtil.getInstance().uploadCpEvent(json);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {

    }

    @Override
    public void share(final String platform, byte[] imageData) {
        try {
            // Uses the Activity stored in onCreate; missing share classes are caught rather than
            // crashing the game.
            ShareManager.getInstance().share(mActivity, platform, imageData);
        }catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setShareListener(IShareListener listener) {
        KrListenerManager.getInstance().setShareListener(listener);
    }

    @Override
    public void getSharePlatform(IGetSharePlatformListener listener) {
        // The platform lookup is sent with the current SDK token and an empty parameter map packed
        // by HttpsParam.
        String token = KRSDKManager.getInstance().getKrToken();
        HashMap<String, Object> params = HttpsParam.packHttpParams(new HashMap<>());
        try {
            SharePlatformLoader.getSharePlatform(token, params, listener);
        }catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }


    /**
     * Every result goes first to the login manager, then to the dialog on top of ViewStack if
     * there is one.
     */
    private void onHandleActivityResult(
            final Context context,
            int requestCode,
            int resultCode,
            Intent data
    ) {
        //传递给kuLogin sdk
        KuroLoginManger.onActivityResult(context, requestCode, resultCode, data);

        // Only the topmost dialog receives the result, and none does when the stack is empty.
        if (!ViewStack.viewStack.isEmpty()) {
            KuroBaseDialog dialog = ViewStack.viewStack.peek();
            if (dialog != null) {
                dialog.onActivityResult(context, requestCode, resultCode, data);
            }
        }
    }
}
