/*
 * Holds the SDK's shared state in one process-wide instance: the game activity, host callback
 * listeners, access token, role and order details, login result and flags, and a handler on the
 * main looper. Most listener setters write under a dedicated lock object that is also exposed by a
 * getter, so code invoking a listener can synchronize on the same lock. The listener getters read
 * without locking. Most setters ignore null or empty input and keep the previous value. exitGame
 * shows a confirmation dialog on the UI thread and reports the user's choice to the exit listener.
 */
package com.kr.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.entity.KROrderInfo;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.newwork.HttpsParam;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialog;

import java.util.HashMap;

public class KRSDKManager {
    private static final String TAG = "KRSDKManager";

    /**
     * volatile makes the fully constructed instance visible to other threads in the double-checked
     * getInstance.
     */
    private static volatile KRSDKManager m_instance = null;

    private Activity m_gameActivity;
    private IProtocolListener m_protocolListener;
    private final Object mProtocolListenerLock = new Object();
    private boolean m_isInit;
    private IInitListener m_initListener;
    private final Object mInitListenerLock = new Object();
    private ILoginListener m_loginListener;
    private final Object mLoginListenerLock = new Object();
    /**
     * Starts as "", which getKrToken returns until setKrToken stores a non-empty token.
     */
    private String m_accessToken = "";
    private ILogoutListener m_logoutListener;
    private final Object mLogoutListenerLock = new Object();
    private IExitListener m_exitGameListener;
    private ICloseWebViewListener m_closeWebViewListener;
    private IGetAppFlyersDeepLinkListener mGetDeepLinkListener;
    private ICustomerServiceListener mCustomerServiceListener;
    private final Object mDeeplinkListenerLock = new Object();
    private final Object mCsListenerLock = new Object();
    private final Object mExitGameListenerLock = new Object();
    private final Object mCloseWebViewListenerLock = new Object();
    private RoleInfo m_roleInfo;
    private OrderInfo m_orderInfo;
    private KROrderInfo m_kr_orderInfo;
    private String m_purchToekn;
    private LoginAccountResult loginAccountResult;
    private boolean m_isLogin;
    private String m_geeTestResult;
    /**
     * Stays null if Looper.getMainLooper returns null.
     */
    private Handler m_mainHandler = null;

    public KRSDKManager() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            m_mainHandler = new Handler(mainLooper);
        }
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static KRSDKManager getInstance() {
        if (m_instance == null) {
            synchronized (KRSDKManager.class) {
                if (m_instance == null) {
                    m_instance = new KRSDKManager();
                }
            }
        }
        return m_instance;
    }

    public Handler getMainHandler() {
        return m_mainHandler;
    }

    public Activity getGameActivity() {
        return m_gameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.m_gameActivity = gameActivity;
    }

    public IProtocolListener getProtocolListener() {
        return this.m_protocolListener;
    }

    /**
     * Null is ignored, so this method can replace the listener but never clear it. The init,
     * login, logout, exit and close-webview setters behave the same way.
     */
    public void setProtocolListener(IProtocolListener protocolListener) {
        synchronized (this.mProtocolListenerLock) {
            if (protocolListener != null)
                this.m_protocolListener = protocolListener;
        }
    }

    /**
     * Synchronizing on this object while calling the protocol listener excludes a concurrent
     * setProtocolListener. The other get...Lock methods play the same role for their own
     * listeners.
     */
    public Object getProtocolListenerLock() {
        return this.mProtocolListenerLock;
    }

    public boolean isInit() {
        return this.m_isInit;
    }

    public IInitListener getInitListener() {
        return this.m_initListener;
    }

    public void setInitListener(IInitListener initListener) {
        synchronized (this.mInitListenerLock) {
            if (initListener != null)
                this.m_initListener = initListener;
        }
    }

    public Object getInitListenerLock() {
        return this.mInitListenerLock;
    }

    public ILoginListener getiLoginListener() {
        return this.m_loginListener;
    }

    public void setiLoginListener(ILoginListener loginListener) {
        synchronized (this.mLoginListenerLock) {
            if (loginListener != null)
                this.m_loginListener = loginListener;
        }
    }

    public Object getLoginListenerLock() {
        return this.mLoginListenerLock;
    }

    public ILogoutListener getLogoutListener() {
        return this.m_logoutListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        synchronized (this.mLogoutListenerLock) {
            if (logoutListener != null)
                this.m_logoutListener = logoutListener;
        }
    }

    public Object getLogoutListenerLock() {
        return this.mLogoutListenerLock;
    }

    public IExitListener getExitGameListener() {
        return this.m_exitGameListener;
    }

    public void setExitListener(IExitListener exitGameListener) {
        synchronized (this.mExitGameListenerLock) {
            if (exitGameListener != null)
                this.m_exitGameListener = exitGameListener;
        }
    }

    public ICloseWebViewListener getCloseWebViewListener() {
        return this.m_closeWebViewListener;
    }

    public void setCloseWebViewListener(ICloseWebViewListener closeWebViewListener) {
        synchronized (this.mCloseWebViewListenerLock) {
            if (closeWebViewListener != null)
                this.m_closeWebViewListener = closeWebViewListener;
        }
    }

    public Object getCloseWebViewListenerLock() {
        return this.mCloseWebViewListenerLock;
    }

    public Object getExitGameListenerLock() {
        return this.mExitGameListenerLock;
    }

    public RoleInfo getRoleInfo() {
        return this.m_roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null)
            this.m_roleInfo = roleInfo;
    }

    /**
     * Ignores a null or empty token. Otherwise it stores the token, hands it to CommonManager, and
     * wraps it as {"access_token": token}; HttpsParam.packHttpParams turns that map into the
     * general parameters set on CommonManager.
     */
    public void setKrToken(String token){
        if (token == null || token.isEmpty()) return;

        m_accessToken = token;
        CommonManager.getInstance().setAccessToken(m_accessToken);

        HashMap<String,Object> params = new HashMap<>();
        params.put("access_token",token);

        HashMap<String,Object> newParams = HttpsParam.packHttpParams(params);
        CommonManager.getInstance().setGeneralParameters(newParams);
    }

    public String getKrToken() {
        return this.m_accessToken;
    }

    /**
     * Resets the token to "" here and in CommonManager; it does not call setGeneralParameters.
     */
    public void cleanKrToken(){
        m_accessToken = "";
        CommonManager.getInstance().setAccessToken(m_accessToken);
    }

    public String getGeeTestResult() {
        return m_geeTestResult;
    }

    /**
     * There is no null check, so passing null clears the stored result; setLoginAccountResult
     * behaves the same.
     */
    public void setGeeTestResult(String geeTestResult) {
        this.m_geeTestResult = geeTestResult;
    }

    public OrderInfo getOrderInfo() {
        return m_orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        if (orderInfo != null) {
            this.m_orderInfo = orderInfo;
        }
    }

    public void setKrOrderInfo(KROrderInfo krOrderInfo) {
        if (krOrderInfo != null) {
            this.m_kr_orderInfo = krOrderInfo;
        }
    }

    public KROrderInfo getKrOrderInfo() {
        return this.m_kr_orderInfo;
    }

    public String getPurchToekn() {
        return m_purchToekn;
    }

    /**
     * A null or empty token is ignored, so the previous purchase token stays.
     */
    public void setPurchToekn(String purchToekn) {
        if (purchToekn != null && !purchToekn.isEmpty()) {
            m_purchToekn = purchToekn;
        }
    }

    public LoginAccountResult getLoginAccountResult() {
        return loginAccountResult;
    }

    public void setLoginAccountResult(LoginAccountResult loginAccountResult) {
        this.loginAccountResult = loginAccountResult;
    }

    public boolean isLogin() {
        return m_isLogin;
    }

    public void setLogin(boolean login) {
        m_isLogin = login;
    }

    /**
     * Falls back to "" when no login result, or no data inside it, is stored.
     */
    public String getCuid(){
        if (loginAccountResult != null && loginAccountResult.getData() != null)
            return loginAccountResult.getData().getCuid();

        return "";
    }

    /**
     * Falls back to 0 under the same conditions as getCuid.
     */
    public int getPuid() {
        if (loginAccountResult != null && loginAccountResult.getData() != null)
            return loginAccountResult.getData().getId();

        return 0;
    }

    /**
     * Unlike most listener setters, this one accepts null and can therefore clear the listener;
     * setCustomerServiceListener does the same.
     */
    public void setGetDeepLinkListener(IGetAppFlyersDeepLinkListener listener) {
        synchronized (mDeeplinkListenerLock) {
            mGetDeepLinkListener = listener;
        }
    }

    public IGetAppFlyersDeepLinkListener getGetDeepLinkListener() {
        return mGetDeepLinkListener;
    }

    public Object getDeeplinkListenerLock() {
        return this.mDeeplinkListenerLock;
    }

    public ICustomerServiceListener getCustomerServiceListener() {
        return mCustomerServiceListener;
    }

    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        synchronized (mCsListenerLock) {
            mCustomerServiceListener = listener;
        }
    }

    public Object getCsListenerLock() {
        return this.mCsListenerLock;
    }

    /**
     * Posts to the UI thread. With a game activity, it shows a cancel/confirm dialog and reports
     * the show event. Without one, the process exits with status 0 and no listener is called.
     */
    public void exitGame() {
        ThreadManager.runOnUiThread(() -> {
            if (m_gameActivity != null) {
                //EXIT
                new WarningDialog(m_gameActivity).setTitleResId("kr_tips").setMessageResId("kr_sure_exit_game").
                setNegativeBtnResId("kr_cancel").setPositiveBtnResId("kr_confirm").
                setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        CpLogger.i(TAG, "callback cp exit game failed: cancel");

                        // The listener is called under its lock, so setExitListener cannot swap it
                        // between the null check and the call.
                        synchronized (mExitGameListenerLock){
                            if (m_exitGameListener != null){
                                m_exitGameListener.onFailed("cancel");
                            }
                        }

                        dialog.dismiss();

                        EventsReportedUtil.getInstance().gameExitShowCancel();
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        // On confirm, only the listener's onSuccess is called and the dialog
                        // dismissed; this code does not end the process.
                        EventsReportedUtil.getInstance().gameExitShowExit();

                        CpLogger.i(TAG, "callback cp exit game success");

                        synchronized (mExitGameListenerLock){
                            if (m_exitGameListener != null){
                                m_exitGameListener.onSuccess();
                            }
                        }
                        dialog.dismiss();
                    }
                }).show();

                // Reported right after show() returns, once for each exitGame call that has an
                // activity.
                EventsReportedUtil.getInstance().gameExitShow();
            } else {
                System.exit(0);
            }
        });
    }
}
