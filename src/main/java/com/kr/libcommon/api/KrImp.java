/*
 * Process-wide singleton that forms the SDK's public entry point. Nearly every method logs its
 * call through CpLogger and then forwards the same arguments to the PluginUtils singleton,
 * returning that result unchanged. A few methods do more: onCreate, onStart and onResume also
 * record the Context as the current game Activity in CommonManager, and init and login also report
 * an analytics event through EventsReportedUtil. setLogCallback is the one method that skips
 * PluginUtils. Because state lives in the singletons it calls into, this class holds nothing but
 * its own instance.
 */
package com.kr.libcommon.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kr.libcommon.base.IPluginLogic;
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
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ObjectUtil;
import com.kr.libcommon.tools.PluginUtils;

import java.util.List;
import java.util.Map;

public class KrImp implements IPluginLogic {
    /**
     * volatile is needed for the double-checked locking below, so that a thread reading a non-null
     * value also sees a fully built object.
     */
    private static volatile KrImp krImp;
    private final static String TAG = "KrImp";

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private KrImp() {

    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static KrImp getInstance() {
        if (krImp == null) {
            synchronized (KrImp.class) {
                if (krImp == null) {
                    krImp = new KrImp();
                }
            }
        }
        return krImp;
    }

    @Override
    public void onApplicationCreate(Application app) {
        CpLogger.i(TAG, " onApplicationCreate ");
        PluginUtils.getInstance().onApplicationCreate(app);
    }

    @Override
    public void onCreate(final Context context, Bundle bundle) {
        CpLogger.i(TAG, " onCreate ");
        // The Context must be an Activity, or this cast throws ClassCastException before
        // PluginUtils is reached. The Activity is recorded before forwarding.
        CommonManager.getInstance().setGameActivity((Activity) context);
        PluginUtils.getInstance().onCreate(context, bundle);
    }

    @Override
    public void onStart(Context context) {
        CpLogger.i(TAG, " onStart ");
        // Refreshed on start and on resume, so CommonManager tracks whichever Activity most
        // recently came to the front; onPause and onStop never clear it.
        CommonManager.getInstance().setGameActivity((Activity) context);
        PluginUtils.getInstance().onStart(context);
    }

    @Override
    public void onRestart(Context context) {
        CpLogger.i(TAG, " onRestart ");
        // Unlike onStart, restart does not update the recorded Activity.
        PluginUtils.getInstance().onRestart(context);
    }

    @Override
    public void onResume(Context context) {
        CpLogger.i(TAG, " onResume ");
        CommonManager.getInstance().setGameActivity((Activity) context);
        PluginUtils.getInstance().onResume(context);
    }

    @Override
    public void onPause(Context context) {
        CpLogger.i(TAG, " onPause ");
        PluginUtils.getInstance().onPause(context);
    }

    @Override
    public void onStop(Context context) {
        CpLogger.i(TAG, " onStop ");
        PluginUtils.getInstance().onStop(context);
    }

    @Override
    public void onDestroy(Context context) {
        CpLogger.i(TAG, " onDestroy ");
        PluginUtils.getInstance().onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        CpLogger.i(TAG, " onNewIntent ");
        PluginUtils.getInstance().onNewIntent(context, intent);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        CpLogger.i(TAG, " onSaveInstanceState ");
        PluginUtils.getInstance().onSaveInstanceState(context, outState);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        CpLogger.i(TAG, " onConfigurationChanged ");
        PluginUtils.getInstance().onConfigurationChanged(context, newConfig);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        CpLogger.i(TAG, " onActivityResult ");
        PluginUtils.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CpLogger.i(TAG, " onRequestPermissionsResult ");
        PluginUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void init(Context context) {
        CpLogger.i(TAG, " init ");
        // The launch event is sent only after PluginUtils.init returns; if init throws, no event
        // is reported.
        PluginUtils.getInstance().init(context);
        EventsReportedUtil.getInstance().game_launch();

    }

    @Override
    public void login(Context context) {
        CpLogger.i(TAG, " login ");
        PluginUtils.getInstance().login(context);
        // The login event follows the forwarded call, so it marks that login was requested, not
        // that it succeeded.
        EventsReportedUtil.getInstance().krsdk_login();
    }

    @Override
    public void logout(Context context) {
        CpLogger.i(TAG, " logout ");
        PluginUtils.getInstance().logout(context);
    }

    @Override
    public void pay(Context context, OrderInfo orderInfo) {
        // The whole order is logged as text via ObjectUtil.toBeString before it is forwarded.
        CpLogger.i(TAG, " pay:" + ObjectUtil.toBeString(orderInfo));
        PluginUtils.getInstance().pay(context, orderInfo);
    }

    @Override
    public void updateRoleInfo(RoleInfo roleInfo, int scene) {
        // scene is forwarded but not logged; only the role is written to the log.
        CpLogger.i(TAG, " updateRoleInfo:" + ObjectUtil.toBeString(roleInfo));
        PluginUtils.getInstance().updateRoleInfo(roleInfo, scene);
    }

    @Override
    public void setInitListener(IInitListener initListener) {
        CpLogger.i(TAG, " setInitListener ");
        PluginUtils.getInstance().setInitListener(initListener);
    }

    @Override
    public void setLoginListener(ILoginListener loginListener) {
        CpLogger.i(TAG, " setLoginListener ");
        PluginUtils.getInstance().setLoginListener(loginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener logoutListener) {
        CpLogger.i(TAG, " setLogoutListener ");
        PluginUtils.getInstance().setLogoutListener(logoutListener);
    }

    @Override
    public void setPayListener(IPayListener payListener) {
        CpLogger.i(TAG, " setPayListener ");
        PluginUtils.getInstance().setPayListener(payListener);
    }

    @Override
    public boolean isLogined() {
        // The value is read first so that the log line shows the actual result returned.
        boolean isLogined = PluginUtils.getInstance().isLogined();
        CpLogger.i(TAG, " isLogined :" + isLogined);
        return isLogined;
    }

    @Override
    public boolean getIsAgreeProtocol(Context context) {
        CpLogger.i(TAG, " getIsAgreeProtocol ");
        return PluginUtils.getInstance().getIsAgreeProtocol(context);
    }

    @Override
    public void setProtocolListener(IProtocolListener protocolListener) {
        CpLogger.i(TAG, " setProtocolListener ");
        PluginUtils.getInstance().setProtocolListener(protocolListener);

    }

    @Override
    public void showWebviewWithUrl(String title, String url) {
        CpLogger.i(TAG, " showWebviewWithUrl ");
        PluginUtils.getInstance().showWebviewWithUrl(title, url);
    }

    @Override
    public void showUsercenter() {
        CpLogger.i(TAG, " showUsercenter ");
        PluginUtils.getInstance().showUsercenter();
    }

    @Override
    public int openURL(String url) {
        CpLogger.i(TAG, " openURL:" + url);
        // The int status from PluginUtils is returned as-is; no meaning is assigned to it here.
        return PluginUtils.getInstance().openURL(url);
    }

    @Override
    public int openWebView(String title, String url, boolean bLandscape, boolean bTransparent) {
        CpLogger.i(TAG, " openWebView：title:" + title + " url:" + url + " isLandscape:" + bLandscape + " transparent:" + bTransparent);
        // Delegates with web_accelerated set to true. Because the target overload also logs, one
        // call produces two log lines.
        return openWebView(title, url, bLandscape, bTransparent, true);
    }

    @Override
    public int openWebView(String title, String url, boolean bLandscape, boolean bTransparent, boolean web_accelerated) {
        CpLogger.i(TAG, " openWebView：title:" + title + " url:" + url + " isLandscape:" + bLandscape + " transparent:" + bTransparent + " webAccelerated:" + web_accelerated);
        // All four display options and the acceleration flag pass through unchanged.
        return PluginUtils.getInstance().openWebView(title, url, bLandscape, bTransparent, web_accelerated);
    }

    @Override
    public void scanQRCode(Activity activity) {
        CpLogger.i(TAG, " scanQRCode ");
        PluginUtils.getInstance().scanQRCode(activity);
    }

    @Override
    public boolean isScanQRCode() {
        CpLogger.i(TAG, " isScanQRCode ");
        return PluginUtils.getInstance().isScanQRCode();
    }

    @Override
    public void notiCurrentGameLanguage(String language) {
        CpLogger.i(TAG, " notiCurrentGameLanguage:" + language);
        PluginUtils.getInstance().notiCurrentGameLanguage(language);
    }

    @Override
    public void initializePostWebView(String data, IinitializePostWebViewListener initializePostWebViewListener) {
        CpLogger.i(TAG, " initializePostWebView:" + data);
        // The raw data string is logged in full before forwarding, and the listener is passed on
        // untouched.
        PluginUtils.getInstance().initializePostWebView(data, initializePostWebViewListener);
    }

    @Override
    public void openPostWebView(String data, IOpenPostWebViewListener openPostWebViewListener) {
        CpLogger.i(TAG, " openPostWebView:" + data);
        PluginUtils.getInstance().openPostWebView(data, openPostWebViewListener);
    }

    @Override
    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener appFlyersDeepLinkListener) {
        // The log text says subscribeForDeepLink rather than the method name, so search the logs
        // for that text.
        CpLogger.i(TAG, " subscribeForDeepLink ");
        PluginUtils.getInstance().setAppFlyersDeepLinkListener(appFlyersDeepLinkListener);
    }

    @Override
    public void logMarketingEvent(String eventName, Map<String, Object> eventParams) {
        CpLogger.i(TAG, " logMarketingEvent:" + eventName + " eventParams:" + ObjectUtil.toBeString(eventParams));
        // The params map is turned into text for the log; the map object itself is forwarded.
        PluginUtils.getInstance().logMarketingEvent(eventName, eventParams);
    }

    @Override
    public void queryProduct(List<String> goodsIds, String merchantId, IQueryProductListener queryProductListener) {
        // merchantId appears in the log under the label payChannel.
        CpLogger.i(TAG, " queryProduct, goodsIds:" + ObjectUtil.toBeString(goodsIds) + " payChannel:" + merchantId);
        PluginUtils.getInstance().queryProduct(goodsIds, merchantId, queryProductListener);
    }

    @Override
    public boolean isCustomerServiceAvailable() {
        CpLogger.i(TAG, " isCustomerServiceAvailable ");
        // The availability answer comes straight from PluginUtils and is not logged.
        return PluginUtils.getInstance().isCustomerServiceAvailable();
    }

    @Override
    public void showCustomerService(CustomerServiceParams customerServiceParams) {
        CpLogger.i(TAG, " showCustomerService ");
        PluginUtils.getInstance().showCustomerService(customerServiceParams);
    }

    @Override
    public void setCustomerServiceListener(ICustomerServiceListener customerServiceListener) {
        CpLogger.i(TAG, " setCustomerServiceListener ");
        PluginUtils.getInstance().setCustomerServiceListener(customerServiceListener);
    }

    @Override
    public String getAccessToken() {
        CpLogger.i(TAG, " getAccessToken ");
        // The token is returned without being logged; only the call itself is recorded.
        return PluginUtils.getInstance().getAccessToken();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        CpLogger.i(TAG, " getDeviceInfo ");
        return PluginUtils.getInstance().getDeviceInfo();
    }

    @Override
    public ChannelInfo getChannelInfo() {
        CpLogger.i(TAG, " getChannelInfo ");
        return PluginUtils.getInstance().getChannelInfo();
    }

    @Override
    public Context attachBaseContext(Context context) {
        CpLogger.i(TAG, " attachBaseContext ");
        // Returns the Context that PluginUtils gives back, not necessarily the one passed in.
        return PluginUtils.getInstance().attachBaseContext(context);
    }

    @Override
    public void getSharePlatform(IGetSharePlatformListener getSharePlatformListener) {
        CpLogger.i(TAG, " getSharePlatform ");
        PluginUtils.getInstance().getSharePlatform(getSharePlatformListener);
    }

    @Override
    public void share(String platform, byte[] shareData) {
        // Only the platform name is logged; the shareData bytes are forwarded without being
        // written to the log.
        CpLogger.i(TAG, " share:" + platform);
        PluginUtils.getInstance().share(platform, shareData);
    }

    @Override
    public void setShareListener(IShareListener shareListener) {
        CpLogger.i(TAG, " setShareListener ");
        PluginUtils.getInstance().setShareListener(shareListener);
    }


    @Override
    public void setFontPath(int fontPathType, String fontPath) {
        CpLogger.i(TAG, " setFontPath: fontPathType:" + fontPathType + "  fontPath:" + fontPath);
        // The type code and the path are forwarded as given, with no check that the path exists.
        PluginUtils.getInstance().setFontPath(fontPathType, fontPath);
    }


    @Override
    public void setLogCallback(ILogCallback iLogCallback) {
        CpLogger.i(TAG, " setLogCallback ");
        // This goes to CpLogger directly rather than PluginUtils, so the callback applies to all
        // later CpLogger output, including this class's own log lines.
        CpLogger.setLogCallback(iLogCallback);
    }

    @Override
    public void exitGame() {
        CpLogger.i(TAG, " exitGame ");
        // The exit request goes only to PluginUtils; this class does no teardown of its own.
        PluginUtils.getInstance().exitGame();
    }

    @Override
    public void setExitListener(IExitListener exitListener) {
        CpLogger.i(TAG, " setExitListener ");
        PluginUtils.getInstance().setExitListener(exitListener);
    }

    @Override
    public void setCloseWebViewListener(ICloseWebViewListener iCloseWebViewListener) {
        CpLogger.i(TAG, " setCloseWebViewListener ");
        PluginUtils.getInstance().setCloseWebViewListener(iCloseWebViewListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CpLogger.i(TAG, " onWindowFocusChanged:" + hasFocus);
        // hasFocus is included in the log, so every focus change leaves a line.
        PluginUtils.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setGameWindowStatusListener(IGameWindowStatusListener iGameWindowStatusListener) {
        // The listener is concatenated into the log text, so its toString output is what gets
        // recorded.
        CpLogger.i(TAG, " setGameWindowStatusListener:" + iGameWindowStatusListener);
        PluginUtils.getInstance().setGameWindowStatusListener(iGameWindowStatusListener);
    }

    @Override
    public void uploadEventWithJSONString(String data) {
        CpLogger.i(TAG, " uploadEventWithJSONString: jsonString: " + data);
        // The full JSON string is logged before forwarding, so large payloads also appear in full
        // in the log.
        PluginUtils.getInstance().uploadEventWithJSONString(data);
    }
}
