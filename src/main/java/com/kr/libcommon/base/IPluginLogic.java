/*
 * Declares the contract a plugin backend implements for the host engine, with no behavior of its
 * own. Callers register listeners through setters, call account, payment, sharing, web view and
 * customer-service actions, and forward Activity and Application lifecycle callbacks, each taking
 * the Context the engine passes. A few queries return values directly: the protocol flag, channel
 * and device info, the access token, and int results from the URL and web view openers. Some
 * actions, such as product queries and post web views, take their listener per call rather than
 * through a setter.
 */
package com.kr.libcommon.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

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

import java.util.List;
import java.util.Map;

public interface IPluginLogic {

    /**
     * Returns a Context, so an implementation can hand back a different context for the caller to
     * use in place of the one it passed in.
     */
    Context attachBaseContext(Context context);

    void setLogCallback(ILogCallback logCallback);

    void init(Context context);

    void setInitListener(IInitListener initListener);

    void setLoginListener(ILoginListener loginListener);

    void setPayListener(IPayListener payListener);

    void setProtocolListener(IProtocolListener protocolListener);

    void setLogoutListener(ILogoutListener logoutListener);

    void setExitListener(IExitListener exitListener);

    void setGameWindowStatusListener(IGameWindowStatusListener iGameWindowStatusListener);

    void login(Context context);

    void logout(Context context);

    void exitGame();

    /**
     * The int scene travels beside the role data; its meaning is left to the implementation.
     */
    void updateRoleInfo(RoleInfo roleInfo,int scene);

    void pay(Context context, OrderInfo orderInfo);

    /**
     * The listener is given with each call here, unlike login and pay, whose listeners are set
     * once through setters.
     */
    void queryProduct(List<String> goodsIds, String payChannel, IQueryProductListener queryProductListener);

    void uploadEventWithJSONString(String json);

    boolean getIsAgreeProtocol(Context context);

    ChannelInfo getChannelInfo();

    boolean isLogined();

    DeviceInfo getDeviceInfo();

    String getAccessToken();

    ///引擎调用
    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context context);

    void onRestart(Context context);

    void onDestroy(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onStop(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onSaveInstanceState(Context context, Bundle outState);

    /**
     * Unlike the other forwarded lifecycle callbacks, this one and onRequestPermissionsResult take
     * no Context.
     */
    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onNewIntent(Context context, Intent intent);

    /**
     * Takes an Activity rather than a Context; isScanQRCode lets callers check whether a scan is
     * still in progress.
     */
    void scanQRCode(Activity activity);
    //是否扫码中
    boolean isScanQRCode();
    /**
     * Receives the Application itself, apart from the per-Activity callbacks above.
     */
    void onApplicationCreate(Application application);

    //分享功能
    void setShareListener(IShareListener shareListener);

    void share(String platform, byte[] imageData);

    /**
     * Returns an int result whose values are defined by the implementation.
     */
    int openURL(String url);

    int openWebView(String url, String title,boolean bCanOrientationChange,boolean supportBackForward);

    /**
     * Same as the four-argument overload, with an added showPageContent flag.
     */
    int openWebView(String url, String title,boolean bCanOrientationChange,boolean supportBackForward,boolean showPageContent);

    /**
     * Each call carries its own listener, as do initializePostWebView and getSharePlatform.
     */
    void openPostWebView(String data, IOpenPostWebViewListener listener);

    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    void setCloseWebViewListener(ICloseWebViewListener closeWebViewListener);

    void initializePostWebView(String data, IinitializePostWebViewListener listener);

    void logMarketingEvent(String eventName, Map<String, Object> parameter);

    void getSharePlatform(IGetSharePlatformListener listener);
    boolean isCustomerServiceAvailable();
    void showCustomerService(CustomerServiceParams params);
    void showUsercenter();
    void showWebviewWithUrl(String title,String url);
    void setCustomerServiceListener(ICustomerServiceListener customerServiceListener);
    void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener listener);
    void setFontPath(int fontPathType, String fontPath);
    void notiCurrentGameLanguage(String language);


}
