/*
 * Single shared instance, reached through INSTANCE, that holds the pay service, the marketing
 * bridge and the last store currency. initiate runs under the object's lock and publishes the
 * volatile service only after init, so readers see either null or a ready service. Every
 * forwarding method reads the field once into a local, so a concurrent initiate cannot change the
 * service partway through a call. BasePayServices reads the bridge and the store currency back
 * through the package-private getters when it reports a purchase.
 */
package com.kr.libcommon.pay;

import android.app.Activity;
import android.content.Context;

import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.LogUtil;

import java.util.List;

/**
 * Entry to the pay module. libcommon does not depend on the pay implementation, so the service is
 * created by its class name on the first initiate() and every call is forwarded to it. Calls made
 * before that find no service and do nothing, except pay and queryProduct, which fail.
 */
public class KrPayHelper {
    public static final KrPayHelper INSTANCE = new KrPayHelper();

    private static final String TAG = "KrPayHelper";
    /**
     * Must name a BasePayServices subclass with an accessible no-argument constructor; otherwise
     * initiate logs the error and leaves the service null.
     */
    private static final String PAY_SERVICE_CLASS = "com.kr.pay.KrPayServiceImpl";

    /** Set only once init has run, so lifecycle calls never reach a half-initialised service. */
    private volatile BasePayServices mPayServices;
    /**
     * Set by the host SDK; while it is null, purchases are not reported to marketing.
     */
    private volatile KrPayCommonBridge mKrPayCommonBridge;
    /**
     * Volatile, so a value set on one thread is seen by a success callback running on another.
     */
    private volatile String mStoreCurrency;

    private KrPayHelper() {
    }

    /**
     * 创建并初始化支付服务。初始化重试时会再次调用，已创建则直接返回
     */
    public synchronized void initiate() {
        // The lock makes a repeated or concurrent initiate create at most one service.
        if (mPayServices != null) {
            return;
        }
        BasePayServices services;
        try {
            // Any failure, whether a missing class, a missing constructor or a failed cast, is
            // logged and leaves mPayServices null, so a later initiate can try again.
            services = (BasePayServices) Class.forName(PAY_SERVICE_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return;
        }
        // If init throws, the field is never set.
        services.init(CommonManager.getInstance().getGameActivity());
        mPayServices = services;
    }

    public void onSdkInitSuccess() {
        // Read once into a local so that the null check and the call see the same service.
        BasePayServices services = mPayServices;
        if (services != null) {
            services.onSdkInitSuccess();
        }
    }

    public void onActivityStart(Context context) {
        BasePayServices services = mPayServices;
        if (services != null) {
            services.onActivityStart(context);
        }
    }

    public void onActivityResume(Context context) {
        BasePayServices services = mPayServices;
        if (services != null) {
            services.onActivityResume(context);
        }
    }

    public void onSdkRoleLogin() {
        BasePayServices services = mPayServices;
        if (services != null) {
            services.onSdkRoleLogin();
        }
    }

    public void onSdkLoginSuccess() {
        BasePayServices services = mPayServices;
        if (services != null) {
            services.onSdkLoginSuccess();
        }
    }

    public void setKrPayCommonBridge(KrPayCommonBridge bridge) {
        mKrPayCommonBridge = bridge;
    }

    KrPayCommonBridge getKrPayCommonBridge() {
        return mKrPayCommonBridge;
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        BasePayServices services = mPayServices;
        // orderInfo must not be null, because its cpOrderId is read for the failure callback.
        if (services == null) {
            CpLogger.i(TAG, "callback cp pay failed, pay service not initialised");
            // SDKCallBack reads onFailed(cpOrderId, msg).
            KrListenerManager.getInstance().notifyPayFailed(orderInfo.getCpOrderId(), "Pay service is not initialised.");
            return;
        }
        services.pay(activity, orderInfo);
    }

    public void queryProduct(List<String> propIds, IQueryProductListener listener) {
        BasePayServices services = mPayServices;
        if (services == null) {
            // The listener must not be null; it is told of the failure at once, on the caller's
            // thread.
            listener.onFailed("Pay service is not initialised.");
            return;
        }
        services.queryProduct(propIds, listener);
    }

    /**
     * The pay channel's name, or "" before the service exists.
     */
    public String getChannelName() {
        BasePayServices services = mPayServices;
        // For example, before initiate this returns "", and afterwards it returns whatever the
        // service's getChannelName returns.
        return services != null ? services.getChannelName() : "";
    }

    /**
     * Called when a pay page opened in the web view is closed.
     */
    public void closeOrderPage() {
        BasePayServices services = mPayServices;
        if (services != null) {
            services.closeOrderPage();
        }
    }

    /**
     * 保存商城货币类型（最近一次查询到的商品的货币）
     */
    public void setStoreCurrency(String storeCurrency) {
        // Overwrites any earlier value; a null or empty value makes BasePayServices fall back to
        // the order's own currency.
        mStoreCurrency = storeCurrency;
    }

    String getStoreCurrency() {
        return mStoreCurrency;
    }
}
