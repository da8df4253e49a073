/*
 * Loads the plug-in logic once, by reflection, when the singleton is created, and forwards each
 * call to it. If loading failed, mLogic stays null and every method does nothing or returns a
 * default: false, 0, an empty string, null, or the context unchanged. Some calls also update
 * libcommon state: the deep-link intent in onCreate and onNewIntent before the plug-in sees it,
 * game focus in onResume and onPause after it, and the language and font before forwarding.
 * mInitialed is only stored and read back here, and callers set it through setInitialed.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.base.IPluginLogic;
import com.kr.libcommon.deeplink.DeeplinkHelper;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds the plug-in logic and forwards every KrImp call to it. The plug-in logic is
 * com.kr.sdk.GooglePluginLogic, created by its class name since libcommon imports nothing of
 * com.kr.sdk. Where the plug-in leaves a call empty or answers a fixed 0 (openURL, openWebView,
 * notiCurrentGameLanguage, setFontPath, initializePostWebView, openPostWebView, onPause,
 * onResume), this class does that work itself with the libcommon parts made for it.
 */
public class PluginUtils {
    private static final String TAG = "PluginUtils";
    /**
     * Looked up by name so the build links without com.kr.sdk; renaming or moving that class
     * breaks loading without a compile error.
     */
    private static final String PLUGIN_LOGIC = "com.kr.sdk.GooglePluginLogic";

    /**
     * Eager, so the reflective load runs when PluginUtils is first used, on whichever thread that
     * is.
     */
    private static final PluginUtils INSTANCE = new PluginUtils();

    private final IPluginLogic mLogic;
    /**
     * Volatile, so a value set on one thread is seen on another.
     */
    private volatile boolean mInitialed;

    private PluginUtils() {
        IPluginLogic logic = null;
        try {
            // The class must have a no-argument constructor callable from here and must implement
            // IPluginLogic; otherwise the call or the cast throws and is caught below.
            logic = (IPluginLogic) Class.forName(PLUGIN_LOGIC).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LogUtil.e(TAG, "the plug-in logic " + PLUGIN_LOGIC + " is not in the build: " + e);
        }
        // Assigned once here, so mLogic is either null or the same object for the life of the
        // process.
        mLogic = logic;
    }

    public static PluginUtils getInstance() {
        return INSTANCE;
    }

    public boolean isInitialed() {
        return mInitialed;
    }

    public void setInitialed(boolean initialed) {
        mInitialed = initialed;
    }

    public void onApplicationCreate(Application app) {
        if (mLogic != null) {
            mLogic.onApplicationCreate(app);
        }
    }

    public void onResume(Context context) {
        if (mLogic != null) {
            mLogic.onResume(context);
        }
        // Runs after the plug-in, and also when there is none, so focus tracking keeps working
        // either way.
        GameFocusManager.onResume(context);
    }

    public void onPause(Context context) {
        if (mLogic != null) {
            mLogic.onPause(context);
        }
        // Same order as onResume: the plug-in first, then GameFocusManager.
        GameFocusManager.onPause();
    }

    public void onNewIntent(Context context, Intent intent) {
        // Stored before forwarding, so DeeplinkHelper already holds the new intent by the time the
        // plug-in handles it.
        DeeplinkHelper.setIntent(intent);
        if (mLogic != null) {
            mLogic.onNewIntent(context, intent);
        }
    }

    public Context attachBaseContext(Context context) {
        // Without the plug-in, the context is returned unwrapped.
        return mLogic != null ? mLogic.attachBaseContext(context) : context;
    }

    public void notiCurrentGameLanguage(String language) {
        // The SDK's own language is set first and changes even when no plug-in is loaded.
        MultiLanguageUtil.getInstance().setLanguage(language);
        if (mLogic != null) {
            mLogic.notiCurrentGameLanguage(language);
        }
    }

    public void setFontPath(int fontPathType, String fontPath) {
        // Stored in FontManager first, where HardwareAccHelper reads it for the web activity's
        // intent.
        FontManager.setFontPath(fontPathType, fontPath);
        if (mLogic != null) {
            mLogic.setFontPath(fontPathType, fontPath);
        }
    }

    /**
     * Opens the URL in the SDK's web page on the game activity; answers what the plug-in answers.
     */
    public int openURL(String url) {
        // The plug-in is asked first and its answer is returned, which is 0 without a plug-in. The
        // SDK's web page opens either way, with an empty third argument.
        int result = mLogic != null ? mLogic.openURL(url) : 0;
        OpenKrWebViewUtil.openNormalKrWebView(CommonManager.getInstance().getGameActivity(), url, "");
        return result;
    }

    /**
     * Opens the page with its title bar shown, landscape or portrait as asked.
     */
    public int openWebView(String title, String url, boolean bLandscape, boolean bTransparent, boolean web_accelerated) {
        // The plug-in gets url before title, the reverse of this method's parameter order.
        int result = mLogic != null ? mLogic.openWebView(url, title, bLandscape, bTransparent, web_accelerated) : 0;
        // bLandscape becomes 0 and portrait becomes 1; bTransparent and web_accelerated reach only
        // the plug-in. Errors from the opener are logged, and the lambda returns true.
        OpenKrWebViewUtil.openNormalKrWebView(CommonManager.getInstance().getGameActivity(), View.VISIBLE,
                bLandscape ? 0 : 1, title, url, "", "INTENT_TYPE_NORMAL", (Throwable e) -> {
                    LogUtil.e(TAG, e);
                    return true;
                });
        return result;
    }

    public void initializePostWebView(String data, IinitializePostWebViewListener listener) {
        if (mLogic != null) {
            mLogic.initializePostWebView(data, listener);
        }
        // The same data and listener go to both the plug-in and AnnouncementManager, in that
        // order.
        AnnouncementManager.getInstance().initializePostWebView(data, listener);
    }

    public void openPostWebView(String data, IOpenPostWebViewListener listener) {
        if (mLogic != null) {
            mLogic.openPostWebView(data, listener);
        }
        AnnouncementManager.getInstance().openPostWebView(data, listener);
    }

    public void onCreate(Context context, Bundle bundle) {
        // Only an Activity has a launch intent to record; any other context is forwarded without
        // one.
        if (context instanceof Activity) {
            DeeplinkHelper.setIntent(((Activity) context).getIntent());
        }
        if (mLogic != null) {
            mLogic.onCreate(context, bundle);
        }
    }

    public void onStart(Context context) {
        if (mLogic != null) {
            mLogic.onStart(context);
        }
    }

    public void onRestart(Context context) {
        if (mLogic != null) {
            mLogic.onRestart(context);
        }
    }

    public void onStop(Context context) {
        if (mLogic != null) {
            mLogic.onStop(context);
        }
    }

    public void onDestroy(Context context) {
        if (mLogic != null) {
            mLogic.onDestroy(context);
        }
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        if (mLogic != null) {
            mLogic.onSaveInstanceState(context, outState);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (mLogic != null) {
            mLogic.onConfigurationChanged(context, newConfig);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (mLogic != null) {
            mLogic.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mLogic != null) {
            mLogic.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * init, login, logout and pay are forwarded as they are; without the plug-in they do nothing,
     * and no listener is called from here.
     */
    public void init(Context context) {
        if (mLogic != null) {
            mLogic.init(context);
        }
    }

    public void login(Context context) {
        if (mLogic != null) {
            mLogic.login(context);
        }
    }

    public void logout(Context context) {
        if (mLogic != null) {
            mLogic.logout(context);
        }
    }

    public void pay(Context context, OrderInfo orderInfo) {
        if (mLogic != null) {
            mLogic.pay(context, orderInfo);
        }
    }

    public void updateRoleInfo(RoleInfo roleInfo, int scene) {
        if (mLogic != null) {
            mLogic.updateRoleInfo(roleInfo, scene);
        }
    }

    /**
     * Listeners are held by the plug-in, not here, so a listener set while no plug-in is loaded is
     * dropped.
     */
    public void setInitListener(IInitListener listener) {
        if (mLogic != null) {
            mLogic.setInitListener(listener);
        }
    }

    public void setLoginListener(ILoginListener listener) {
        if (mLogic != null) {
            mLogic.setLoginListener(listener);
        }
    }

    public void setLogoutListener(ILogoutListener listener) {
        if (mLogic != null) {
            mLogic.setLogoutListener(listener);
        }
    }

    public void setPayListener(IPayListener listener) {
        if (mLogic != null) {
            mLogic.setPayListener(listener);
        }
    }

    public boolean isLogined() {
        // Without the plug-in, the user counts as not logged in.
        return mLogic != null ? mLogic.isLogined() : false;
    }

    public boolean getIsAgreeProtocol(Context context) {
        // Without the plug-in, the protocol counts as not agreed.
        return mLogic != null ? mLogic.getIsAgreeProtocol(context) : false;
    }

    public void setProtocolListener(IProtocolListener listener) {
        if (mLogic != null) {
            mLogic.setProtocolListener(listener);
        }
    }

    public void showWebviewWithUrl(String title, String url) {
        if (mLogic != null) {
            mLogic.showWebviewWithUrl(title, url);
        }
    }

    public void showUsercenter() {
        if (mLogic != null) {
            mLogic.showUsercenter();
        }
    }

    public void scanQRCode(Activity activity) {
        if (mLogic != null) {
            mLogic.scanQRCode(activity);
        }
    }

    public boolean isScanQRCode() {
        return mLogic != null ? mLogic.isScanQRCode() : false;
    }

    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener listener) {
        if (mLogic != null) {
            mLogic.setAppFlyersDeepLinkListener(listener);
        }
    }

    /**
     * The map is handed on unchanged, and nothing is sent without the plug-in.
     */
    public void logMarketingEvent(String eventName, Map<String, Object> eventParams) {
        if (mLogic != null) {
            mLogic.logMarketingEvent(eventName, eventParams);
        }
    }

    public void queryProduct(List<String> goodsIds, String merchantId, IQueryProductListener listener) {
        if (mLogic != null) {
            mLogic.queryProduct(goodsIds, merchantId, listener);
        }
    }

    public boolean isCustomerServiceAvailable() {
        return mLogic != null ? mLogic.isCustomerServiceAvailable() : false;
    }

    public void showCustomerService(CustomerServiceParams params) {
        if (mLogic != null) {
            mLogic.showCustomerService(params);
        }
    }

    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        if (mLogic != null) {
            mLogic.setCustomerServiceListener(listener);
        }
    }

    public String getAccessToken() {
        // Returns an empty string rather than null without the plug-in, so callers can test it
        // with isEmpty.
        return mLogic != null ? mLogic.getAccessToken() : "";
    }

    public DeviceInfo getDeviceInfo() {
        // Returns null without the plug-in, and getChannelInfo behaves the same, so callers must
        // check both.
        return mLogic != null ? mLogic.getDeviceInfo() : null;
    }

    public ChannelInfo getChannelInfo() {
        return mLogic != null ? mLogic.getChannelInfo() : null;
    }

    public void getSharePlatform(IGetSharePlatformListener listener) {
        if (mLogic != null) {
            mLogic.getSharePlatform(listener);
        }
    }

    /**
     * The byte array goes to the plug-in as the same reference.
     */
    public void share(String platform, byte[] shareData) {
        if (mLogic != null) {
            mLogic.share(platform, shareData);
        }
    }

    public void setShareListener(IShareListener listener) {
        if (mLogic != null) {
            mLogic.setShareListener(listener);
        }
    }

    /**
     * exitGame and its listener both live in the plug-in; with none, the call returns without an
     * exit.
     */
    public void exitGame() {
        if (mLogic != null) {
            mLogic.exitGame();
        }
    }

    public void setExitListener(IExitListener listener) {
        if (mLogic != null) {
            mLogic.setExitListener(listener);
        }
    }

    public void setCloseWebViewListener(ICloseWebViewListener listener) {
        if (mLogic != null) {
            mLogic.setCloseWebViewListener(listener);
        }
    }

    /**
     * Unlike onResume and onPause, focus changes reach only the plug-in; GameFocusManager is not
     * told here.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mLogic != null) {
            mLogic.onWindowFocusChanged(hasFocus);
        }
    }

    public void setGameWindowStatusListener(IGameWindowStatusListener listener) {
        if (mLogic != null) {
            mLogic.setGameWindowStatusListener(listener);
        }
    }

    /**
     * The game's event JSON goes only to the plug-in here; EventsReportedUtil.uploadCpEvent is a
     * separate path.
     */
    public void uploadEventWithJSONString(String json) {
        if (mLogic != null) {
            mLogic.uploadEventWithJSONString(json);
        }
    }
}
