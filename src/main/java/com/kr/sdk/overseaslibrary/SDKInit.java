/*
 * Runs SDK start-up as a process-wide singleton that is also the callback for its own init
 * request. init prepares headers and device IDs on a worker thread and sends the request;
 * onSuccess stores the result and, only when its code is 0, turns on analytics, marketing,
 * device-ID, share, pay and focus features according to the server's clientSwitch flags before
 * telling the game's init listener. Failures either retry once, switch to the standby host and
 * resend, or report onFailed, usually with an error dialog. The stored result later gates
 * canInitThinkingData and canInitAppsFlyer and supplies getClientUrl, while deep-link handling
 * fills getDeepLinkValue.
 */
package com.kr.sdk.overseaslibrary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.kr.languagelib.AppUtil;
import com.kr.libcommon.deeplink.DeeplinkHelper;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.marketing.AppFlyersHelper;
import com.kr.libcommon.misc.geeguard.GeeGuardHelper;
import com.kr.libcommon.model.GeeDidResult;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.HardwareAccHelper;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.HeaderHolder;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.feature.marketing.MarketingReporter;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialogCreator;
import com.kr.sdk.tools.EuropePrivacyHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.ReportOnlineDurationUtil;
import com.kr.share.ShareManager;

import java.util.Map;

import org.json.JSONObject;

public class SDKInit implements SDKHttpApi.CallBack<InitResult> {
    private static final String TAG = "SDKInit";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SDKInit m_instance = null;
    /**
     * Replaced on every onSuccess, even by a null or failed result; the init steps and the
     * can-init checks read it.
     */
    private InitResult mInitResult;
    private String mDeepLinkValue = null;
    /**
     * Allows one retry of a reply with a non-zero code: init(true) sets it, and every retry calls
     * init(false), which clears it.
     */
    private boolean mRetryWhenFailed = false;

    public static SDKInit getInstance() {
        if (m_instance == null) {
            synchronized (SDKInit.class) {
                if (m_instance == null) {
                    m_instance = new SDKInit();
                }
            }
        }
        return m_instance;
    }

    public void init(boolean isRetry) {
        CpLogger.i(TAG, "init with sdk version:" + CommonManager.getInstance().getVERSION_NAME());

        mRetryWhenFailed = isRetry;

        // Public header and device ID are prepared first on the worker thread, so the request that
        // follows goes out with them; initDeviceInfo below runs on the calling thread, in no fixed
        // order with this work.
        ThreadManager.runOnWorkThread(() -> {
            HeaderHolder.initPublicHeader();
            DeviceUtil.initDeviceIDSync();

            EventsReportedUtil.getInstance().krsdk_init();
            SDKHttpApi.getInstance().init(this);
        });

        DeviceUtil.initDeviceInfo();
    }

    @Override
    public void onSuccess(InitResult result) {
        mInitResult = result;
        // A missing body or data block fails at once, with no retry and no dialog.
        if (mInitResult == null || mInitResult.data == null) {
            callbackCpInitFailed("Init result is null");
            return;
        }

        // Any code other than 0, including a missing one, is a failure. Example: init(true) gets
        // code 1, clears the flag and resends; if the second reply also has a non-zero code, the
        // fail event is reported and the dialog is shown without a retry button.
        if (mInitResult.code == null || mInitResult.code != 0) {
            if (mRetryWhenFailed) {
                init(false);
            } else {
                String reason = mInitResult.msg;
                EventsReportedUtil.getInstance().krsdk_init_fail("-1", reason);

                ThreadManager.runOnUiThread(() -> {
                    showInitErrorDialog(reason, false);
                });
            }
            return;
        }

        // Marked initialised before initThinkingData, because canInitThinkingData and
        // canInitAppsFlyer return false until isInitialed is true.
        PluginUtils.getInstance().setInitialed(true);

        initThinkingData(result.timestamp);
        ReportOnlineDurationUtil.getInstance().starKeepaliveEven();

        //埋点
        EventsReportedUtil.getInstance().krsdk_init_succ();
        //统一发送缓存的事件（如果有）
        EventsReportedUtil.getInstance().tryReportCacheEvent();

        // Each of these steps reads mInitResult.data, which the checks above have made non-null;
        // the clientSwitch inside may still be null, and each step checks it.
        initMarketingSDK();
        initDidSdk();
        initHardwareAccSwitch();
        initShare();
        KrPayHelper.INSTANCE.initiate();
        KrPayHelper.INSTANCE.onSdkInitSuccess();
        initGameFocusSwitch();

        // callback cp
        CpLogger.i(TAG, "callback cp init success");
        // The listener is read and called while holding KRSDKManager's init-listener lock; a null
        // listener is skipped.
        synchronized (KRSDKManager.getInstance().getInitListenerLock()) {
            IInitListener initListener = KRSDKManager.getInstance().getInitListener();
            if (initListener != null) {
                initListener.onSuccess();
            }
        }
    }

    private void showInitErrorDialog(String reason, boolean showRetry) {
        // 移除之前添加的所有 view
        ViewStack.removeAll();

        // onFailed is reported before the activity check, so the game hears of the failure even
        // when no activity exists to host the dialog.
        callbackCpInitFailed(reason);

        Activity activity = KRSDKManager.getInstance().getGameActivity();
        if (activity == null) {
            return;
        }
        WarningDialogCreator.showInitErrorDialog(activity, reason, showRetry);
    }

    @Override
    public void onError(String errorMsg) {
        // Prefers the code and message from the init result SDKHttpApi kept, using -1 and an empty
        // message for missing parts, and falls back to -1 and errorMsg when there is no result.
        InitResult initResult = SDKHttpApi.getInstance().getInitResult();
        if (initResult != null) {
            EventsReportedUtil.getInstance().krsdk_init_fail(
                    initResult.code != null ? "" + initResult.code : "-1",
                    initResult.msg != null ? initResult.msg : "");
        } else {
            EventsReportedUtil.getInstance().krsdk_init_fail("-1", errorMsg);
        }

        // already on the standby host: show the error; otherwise switch host and retry
        if (ApiService.isStandBy()) {
            // Unlike the bad-code path in onSuccess, this dialog is shown with a retry button.
            ThreadManager.runOnUiThread(() -> {
                showInitErrorDialog(errorMsg, true);
            });
        } else {
            ApiService.switchHost();
            // init(false) also clears mRetryWhenFailed, so a bad code from the second host gets no
            // extra retry.
            init(false);
        }
    }

    private void initGameFocusSwitch() {
        // Passes the server's clientFocus flag to GameFocusManager; a null switch block leaves the
        // current setting as it is.
        InitResult.DataBean.ClientSwitch clientSwitch = mInitResult.data.clientSwitch;
        if (clientSwitch != null) {
            GameFocusManager.setClientFocusSwitch(clientSwitch.clientFocus);
        }
    }

    private void initShare() {
        // Catching NoClassDefFoundError lets start-up continue when the share library's classes
        // cannot be loaded.
        try {
            ShareManager.getInstance().init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    private void initHardwareAccSwitch() {
        // Passes the server's webAccelerated flag on; a null switch block changes nothing.
        InitResult.DataBean.ClientSwitch clientSwitch = mInitResult.data.clientSwitch;
        if (clientSwitch != null) {
            HardwareAccHelper.setServerHardwareAccEnable(clientSwitch.webAccelerated);
        }
    }

    private void initThinkingData(long timestamp) {
        // The server timestamp from the init reply is handed to ThinkingData; when AppsFlyer is
        // also allowed, the ThinkingData distinct ID becomes the AppsFlyer customer user ID and
        // third-party sharing is turned on.
        if (canInitThinkingData()) {
            JSONObject publicParams = CommonHttpApi.getInstance().genPublicParams();
            ThinkingDataHelper.getInstance().init(AppUtil.getApplication(), timestamp, publicParams, canInitAppsFlyer());

            // 集成 AppsFlyer，则需要设置 distinctId
            if (canInitAppsFlyer()) {
                String distinctId = ThinkingDataHelper.getInstance().getDistinctId();
                AppsFlyerLib.getInstance().setCustomerUserId(distinctId);
                ThinkingDataHelper.getInstance().enableThirdPartySharing();
            }
        }
    }

    /**
     * True only when the server set the td switch, the user has agreed to the protocol and the SDK
     * is marked initialised; any missing layer of the result gives false.
     */
    public boolean canInitThinkingData() {
        if (mInitResult == null
                || mInitResult.data == null
                || mInitResult.data.clientSwitch == null
                || !mInitResult.data.clientSwitch.td) {
            return false;
        }

        Application application = AppGlobals.getApplication();
        if (!PluginUtils.getInstance().getIsAgreeProtocol(application)
                || !PluginUtils.getInstance().isInitialed()) {
            return false;
        }

        return true;
    }

    /**
     * Same three conditions as canInitThinkingData, keyed on the marketAppsFlyer switch instead.
     */
    public boolean canInitAppsFlyer() {
        if (mInitResult == null
                || mInitResult.data == null
                || mInitResult.data.clientSwitch == null
                || !mInitResult.data.clientSwitch.marketAppsFlyer) {
            return false;
        }

        Application application = AppGlobals.getApplication();
        if (!PluginUtils.getInstance().getIsAgreeProtocol(application)
                || !PluginUtils.getInstance().isInitialed()) {
            return false;
        }

        return true;
    }

    private void initDidSdk() {
        InitResult.DataBean.ClientSwitch clientSwitch = mInitResult.data.getClientSwitch();
        // A null switch block or a false didGt skips device-ID fetching.
        if (clientSwitch != null && clientSwitch.didGt) {
            initGeeGuardDid();
        }
    }

    private void initGeeGuardDid() {
        // Runs asynchronously: the receipt is sent to the server, and a non-empty localId in the
        // reply is saved under SP_KEY_GEE_GUARD_DID and reported twice; an empty reply is ignored
        // and an error is only logged.
        GeeGuardHelper.fetchReceipt(AppGlobals.getApplication(), receipt -> {
            // report the GeeGuard Receipt and get the Did.
            SDKHttpApi.getInstance().reportGeeGuardIdWhenInit(receipt, new SDKHttpApi.CallBack<GeeDidResult>() {
                @Override
                public void onSuccess(GeeDidResult geeDidResult) {
                    if (geeDidResult != null && geeDidResult.data != null) {
                        String did = geeDidResult.data.localId;
                        if (!TextUtils.isEmpty(did)) {
                            SpUtils.putValue("SP_KEY_GEE_GUARD_DID", did);

                            EventsReportedUtil.getInstance().get_jydid_succ(did);
                            EventsReportedUtil.getInstance().first_jydid(did);
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtil.d(TAG, "reportGeeGuardId error:" + errorMsg);
                }
            });
        });
    }


    private void initMarketingSDK() {
        InitResult.DataBean.ClientSwitch clientSwitch = mInitResult.data.getClientSwitch();
        if (clientSwitch == null) {
            return;
        }

        // AppsFlyer and its deep-link subscription start together, and Firebase starts on its own
        // flag. Facebook is called either way, because a false flag must switch its automatic
        // collection off rather than just skip it.
        if (clientSwitch.marketAppsFlyer) {
            initAppsFlyer();
            subscribeForDeepLink();
        }

        if (clientSwitch.marketFirebase) {
            initFirebaseAnalytics();
        }

        initFacebookMarketing(clientSwitch);

        // Reported whenever a switch block exists, even if every marketing flag is false.
        MarketingReporter.report("sdk_Initialize");
    }

    private void initFacebookMarketing(InitResult.DataBean.ClientSwitch clientSwitch) {
        // Any Throwable is logged so a missing or failing Facebook library cannot abort the rest
        // of start-up.
        try {
            if (clientSwitch.marketFacebook) {
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                FacebookSdk.fullyInitialize();
            } else {
                FacebookSdk.setAutoInitEnabled(false);
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void initFirebaseAnalytics() {
        try {
            Activity gameActivity = KRSDKManager.getInstance().getGameActivity();
            // Consent is updated before analytics collection is switched on.
            EuropePrivacyHelper.updateFirebaseConsent();
            FirebaseAnalytics.getInstance(gameActivity).setAnalyticsCollectionEnabled(true);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void initAppsFlyer() {
        try {
            AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Only a String af_status is handled. For Non-organic the status is stored,
                    // removed from the map, and the remaining data is saved as JSON; any other
                    // status is stored alone. The success event is reported in both cases.
                    if (conversionData.get("af_status") instanceof String) {
                        String af_status = (String) conversionData.get("af_status");
                        if (TextUtils.equals(af_status, "Non-organic")) {
                            AppFlyersHelper.setAfStatus(af_status);

                            conversionData.remove("af_status");
                            Gson gson = new Gson();
                            AppFlyersHelper.setAfData(gson.toJson(conversionData));
                        } else {
                            AppFlyersHelper.setAfStatus(af_status);
                        }

                        EventsReportedUtil.getInstance().get_advertise_succ("AppsFlyer");
                    }
                }

                @Override
                public void onConversionDataFail(String errorMsg) {
                    LogUtil.d(TAG, "onConversionDataFail:" + errorMsg);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {

                }

                @Override
                public void onAttributionFailure(String errorMsg) {
                    LogUtil.d(TAG, "onAttributionFailure:" + errorMsg);
                }
            };

            // The inner catch turns an Exception into a failure event with code -1; an Error, such
            // as a class that cannot be loaded, reaches the outer catch and is only logged.
            try {
                Activity gameActivity = KRSDKManager.getInstance().getGameActivity();
                String afAppId = CommonUtils.getConfig().getKrAppFlyersAppId();

                AppsFlyerLib.getInstance().setDebugLog(false);
                AppsFlyerLib.getInstance().init(
                        afAppId,
                        appsFlyerConversionListener,
                        gameActivity);

                // Consent is set between init and start, so it is in place before tracking begins.
                EuropePrivacyHelper.updateAppsFlyerConsent();

                AppsFlyerLib.getInstance().start(gameActivity, afAppId, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        EventsReportedUtil.getInstance().appsflyer_init_succ();
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc) {
                        EventsReportedUtil.getInstance().appsflyer_init_fail(errorCode, errorDesc);
                    }
                });
            } catch (Exception e) {
                EventsReportedUtil.getInstance().appsflyer_init_fail(-1, e.getMessage());
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void subscribeForDeepLink() {
        // A deep link that DeeplinkHelper already holds wins: it goes to the listener at once and
        // the AppsFlyer subscription is skipped.
        mDeepLinkValue = DeeplinkHelper.getDeepLinkValue();
        if (!TextUtils.isEmpty(mDeepLinkValue)) {
            CpLogger.i(TAG, "callback cp deeplink:" + mDeepLinkValue);
            synchronized (KRSDKManager.getInstance().getDeeplinkListenerLock()) {
                IGetAppFlyersDeepLinkListener getDeepLinkListener = KRSDKManager.getInstance().getGetDeepLinkListener();
                if (getDeepLinkListener != null) {
                    getDeepLinkListener.onResult(mDeepLinkValue);
                }
            }

            //埋点
            EventsReportedUtil.getInstance().sdkGetDeeplinkSucc();
            return;
        }

        try {
            AppsFlyerLib.getInstance().subscribeForDeepLink(result -> {
                LogUtil.d(TAG, "subscribeForDeepLink: " + result);
                DeepLinkResult.Status status = result.getStatus();
                // FOUND hands over to onDeepLinkFound; NOT_FOUND and any other status only log and
                // report a failure event, without calling the game's listener.
                if (status == DeepLinkResult.Status.FOUND) {
                    onDeepLinkFound(result);
                } else if (status == DeepLinkResult.Status.NOT_FOUND) {
                    LogUtil.d(TAG, "Deep link not found");

                    //埋点
                    EventsReportedUtil.getInstance().sdkGetDeeplinkFail("Deep link not found");
                } else {
                    String errStr = "There was an error getting Deep Link data: " + result.getError().toString();
                    LogUtil.d(TAG, errStr);

                    //埋点
                    EventsReportedUtil.getInstance().sdkGetDeeplinkFail(errStr);
                }
            });
        } catch (Throwable e) {
            LogUtil.e(e);
            //埋点
            EventsReportedUtil.getInstance().sdkGetDeeplinkFail(e.getMessage());
        }
    }

    private void onDeepLinkFound(DeepLinkResult result) {
        DeepLink deepLinkObj = result.getDeepLink();
        try {
            // If reading the value throws, mDeepLinkValue keeps what subscribeForDeepLink stored,
            // which is null or empty on this path.
            mDeepLinkValue = deepLinkObj.getDeepLinkValue();
            LogUtil.d(TAG, "The DeepLink value is: " + mDeepLinkValue);
        } catch (Exception e) {
            LogUtil.e(TAG, e);

            //埋点
            EventsReportedUtil.getInstance().sdkGetDeeplinkFail(e.getMessage());
        }

        // Null becomes the empty string, so the listener always receives a non-null value.
        // Example: a FOUND result whose value read throws leaves the earlier empty value; the
        // listener then gets an empty string, and both the read failure and a Deeplink is empty
        // failure are reported.
        if (mDeepLinkValue == null) {
            mDeepLinkValue = "";
        }

        CpLogger.i(TAG, "callback cp deeplink:" + mDeepLinkValue);
        synchronized (KRSDKManager.getInstance().getDeeplinkListenerLock()) {
            IGetAppFlyersDeepLinkListener getDeepLinkListener = KRSDKManager.getInstance().getGetDeepLinkListener();
            if (getDeepLinkListener != null) {
                getDeepLinkListener.onResult(mDeepLinkValue);
            }
        }

        if (TextUtils.isEmpty(mDeepLinkValue)) {
            //埋点
            EventsReportedUtil.getInstance().sdkGetDeeplinkFail("Deeplink is empty.");
        } else {
            //埋点
            EventsReportedUtil.getInstance().sdkGetDeeplinkSucc();
        }
    }

    /**
     * Null before subscribeForDeepLink runs, and it may stay null if no deep link arrives; once
     * onDeepLinkFound has run it is non-null.
     */
    public String getDeepLinkValue() {
        return mDeepLinkValue;
    }

    public InitResult getInitResult() {
        return mInitResult;
    }

    /**
     * Shared by the null-result path in onSuccess and by showInitErrorDialog; with no listener
     * set, the failure is only logged.
     */
    private void callbackCpInitFailed(String reason) {
        CpLogger.i(TAG, "callback cp init failed:" + reason);
        synchronized (KRSDKManager.getInstance().getInitListenerLock()) {
            IInitListener initListener = KRSDKManager.getInstance().getInitListener();
            if (initListener != null) {
                initListener.onFailed(reason);
            }
        }
    }

    public InitResult.DataBean.ClientUrl getClientUrl() {
        // Null until a result with a data block has been stored.
        return mInitResult != null && mInitResult.data != null ? mInitResult.data.clientUrl : null;
    }
}
