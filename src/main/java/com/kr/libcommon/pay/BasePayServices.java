/*
 * Drives one purchase as a chain of three asynchronous pay-server calls, each started from the
 * previous call's success callback, before handing over to the subclass. Any failure along the
 * chain ends in callbackFailed. Once its channel finishes, the subclass ends the purchase with
 * callbackSuccess or callbackFailed. The steps share mOrderInfo, mOrderNum and mPropInfo, which
 * are reset on every pay, so only one purchase is tracked at a time and a second pay overwrites
 * the first one's state.
 */
package com.kr.libcommon.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of a pay channel. It runs the order up to the channel: the goods are looked up on the pay
 * server (mPropInfo), an order is created there (mOrderNum) and its pay type fetched, then
 * orderWithChannel hands over to the channel. Results reach the game through KrListenerManager.
 * Server answers arrive on network threads, so UI work is posted to the UI thread here.
 */
public abstract class BasePayServices {
    private static final String TAG = "BasePayServices";
    /** tips 为该值时不弹 toast，例如用户取消支付 */
    private static final String FLAG_DO_NOT_SHOW_TOAST = "FLAG_DO_NOT_SHOW_TOAST";
    /** reportType given to the marketing bridge for a finished purchase. */
    private static final int MARKETING_REPORT_TYPE = 1;

    /**
     * Set by init and replaced by pay whenever a non-null activity is passed; it hosts the loading
     * dialog.
     */
    protected Activity mActivity;
    /** The order in progress; null until the first pay. */
    protected OrderInfo mOrderInfo;
    /** SDK order number of the order in progress, from the pay server. */
    protected String mOrderNum;
    /**
     * Toast text for pay failures, read from resources in init; it is null if init has not run.
     */
    protected String mPayFailedTips;
    /**
     * Network failure tip from CommonUtils, loaded in init for subclasses to use.
     */
    protected String mNetworkFailedTips;
    /** The pay server's goods entry of the order in progress. */
    protected QueryProductResult.Data mPropInfo;
    /**
     * Only read and replaced inside runOnUiThread blocks, so it is handled on the UI thread.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Must run before pay so that the failure tips are loaded; KrPayHelper.initiate calls it once
     * with the game activity.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mPayFailedTips = ResourcesUtil.getString(activity, "kr_pay_failed_tips");
        mNetworkFailedTips = CommonUtils.getNetworkConnectionFailureTips();
    }

    /**
     * Empty hooks for subclasses; KrPayHelper forwards the lifecycle and SDK events to them.
     */
    public void onActivityStart(Context context) {
    }

    /**
     * A resume is handled as a start.
     */
    public void onActivityResume(Context context) {
        onActivityStart(context);
    }

    public void onSdkInitSuccess() {
    }

    public void onSdkRoleLogin() {
    }

    public void onSdkLoginSuccess() {
    }

    /**
     * Runs after the order state is reset and before the loading dialog is posted, on the caller's
     * thread.
     */
    protected void onPayBefore() {
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        // A null activity keeps the one held from earlier, so the dialog still has a host.
        if (activity != null) {
            mActivity = activity;
        }
        mOrderInfo = orderInfo;
        // Cleared so that this purchase's callbacks never see the previous order's number or
        // goods.
        mOrderNum = null;
        mPropInfo = null;
        onPayBefore();
        showLoadingDialog();

        // 1. 查询商品
        String goodsId = orderInfo.getProductId();
        // The query takes a list; a single id is sent here and its entry is matched below.
        List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goodsId);
        KrPayServer.queryProduct(goodsIds, new KrPayServer.CallBack<QueryProductResult>() {
            @Override
            public void onSuccess(QueryProductResult result) {
                // The reply is searched for the exact goodsId. With no match, mPropInfo stays null
                // from the reset above, and the pay fails with the server's code.
                if (result.getData() != null) {
                    for (QueryProductResult.Data data : result.getData()) {
                        if (TextUtils.equals(goodsId, data.getGoodsId())) {
                            mPropInfo = data;
                            break;
                        }
                    }
                }
                if (mPropInfo == null) {
                    callbackFailed("Goods " + goodsId + " is unknown to the pay server.", result.getCode(), mPayFailedTips);
                    return;
                }
                // Only reached with mPropInfo set, so later steps and the channel can rely on it.
                createOrder(orderInfo);
            }

            @Override
            public void onError(String msg) {
                // Every onError is reported with code -1, because KrPayServer passes on only a
                // message.
                callbackFailed(msg, -1, mPayFailedTips);
            }
        });
    }

    /**
     * 2. 创建订单
     */
    private void createOrder(OrderInfo orderInfo) {
        // The channel name goes into the order so that the server ties the order to this pay
        // channel.
        KrPayServer.createOrder(orderInfo, getChannelName(), new KrPayServer.CallBack<OrderResult>() {
            @Override
            public void onSuccess(OrderResult result) {
                // A code-0 reply without data is still treated as a failure, and the server's msg
                // is added to the log text.
                if (result.getData() == null) {
                    callbackFailed("Order data is empty. " + result.getMsg(), result.getCode(), mPayFailedTips);
                    return;
                }
                // Saved before the pay-type query, which needs it, and kept for callbackSuccess to
                // report.
                mOrderNum = result.getData().getOrderNum();
                queryPayType(result);
            }

            @Override
            public void onError(String msg) {
                callbackFailed(msg, -1, mPayFailedTips);
            }
        });
    }

    /**
     * 3. 查询支付方式，找到本渠道后交给渠道下单
     */
    private void queryPayType(OrderResult orderResult) {
        KrPayServer.queryPayType(mOrderNum, new KrPayServer.CallBack<PayTypeResult>() {
            @Override
            public void onSuccess(PayTypeResult result) {
                PayTypeResult.Data.PayType payType = null;
                if (result.getData() != null && result.getData().getPayTypes() != null) {
                    for (PayTypeResult.Data.PayType type : result.getData().getPayTypes()) {
                        // Matched by exact channel name, and only the first match is used; a reply
                        // with no pay types fails the same way as a reply with no match.
                        if (TextUtils.equals(getChannelName(), type.getChannelName())) {
                            payType = type;
                            break;
                        }
                    }
                }
                if (payType == null) {
                    callbackFailed("Pay type " + getChannelName() + " is not offered for this order.", result.getCode(), mPayFailedTips);
                    return;
                }
                // From here the subclass must finish the purchase; the loading dialog is closed
                // only by callbackSuccess, callbackFailed or closeOrderPage.
                orderWithChannel(orderResult, payType);
            }

            @Override
            public void onError(String msg) {
                callbackFailed(msg, -1, mPayFailedTips);
            }
        });
    }

    public abstract void orderWithChannel(OrderResult orderResult, PayTypeResult.Data.PayType payType);

    /**
     * The game's own product lookup, separate from pay: it shows no dialog and touches no order
     * state. A null data list fails, and any other reply goes to the subclass to add channel
     * details.
     */
    public void queryProduct(List<String> propIds, IQueryProductListener listener) {
        KrPayServer.queryProduct(propIds, new KrPayServer.CallBack<QueryProductResult>() {
            @Override
            public void onSuccess(QueryProductResult result) {
                if (result.getData() == null) {
                    callbackQueryProductFailed(listener, "No goods from the pay server.");
                    return;
                }
                queryProductByPayChannel(result, listener);
            }

            @Override
            public void onError(String msg) {
                callbackQueryProductFailed(listener, msg);
            }
        });
    }

    protected abstract void queryProductByPayChannel(QueryProductResult result, IQueryProductListener listener);

    /**
     * The listener is called without a null check, so callers must pass a non-null one.
     */
    protected void callbackQueryProductFailed(IQueryProductListener listener, String msg) {
        CpLogger.i(TAG, "callback cp query product failed: " + msg);
        listener.onFailed(msg);
    }

    /**
     * Called on a web pay page's close.
     */
    public void closeOrderPage() {
        // Only the dialog is closed here; the game receives no pay result from this call.
        dismissLoadingDialog();
    }

    /**
     * The dialog dismiss is posted to the UI thread. Any tips other than the flag, including null,
     * are passed to ToastUitl.showShort.
     */
    protected void callbackFailed(String msg, int code, String tips) {
        CpLogger.i(TAG, "callback cp pay failed, code:" + code + " msg:" + msg);
        dismissLoadingDialog();
        if (!TextUtils.equals(tips, FLAG_DO_NOT_SHOW_TOAST)) {
            ToastUitl.showShort(tips);
        }
        // An empty string is used when no order has been started, instead of dereferencing a null
        // mOrderInfo.
        String cpOrderId = mOrderInfo != null ? mOrderInfo.getCpOrderId() : "";
        // SDKCallBack reads onFailed(cpOrderId, msg).
        KrListenerManager.getInstance().notifyPayFailed(cpOrderId, msg);
    }

    /**
     * Also called for purchases found with no order of this session (mOrderInfo null): the game
     * then gets an empty cpOrderId and nothing is sent to marketing.
     */
    protected void callbackSuccess() {
        // mOrderNum is logged and sent as the SDK order id as it stands, so it is whatever the
        // current or last pay set.
        CpLogger.i(TAG, "callback cp pay success, orderNum:" + mOrderNum);
        dismissLoadingDialog();
        String cpOrderId = mOrderInfo != null ? mOrderInfo.getCpOrderId() : "";
        // SDKCallBack reads onSuccess(sdkOrderId, cpOrderId, msg).
        KrListenerManager.getInstance().notifyPaySuccess(mOrderNum, cpOrderId, "success");
        KrPayCommonBridge bridge = KrPayHelper.INSTANCE.getKrPayCommonBridge();
        // The marketing report needs the order's product and price, so it is skipped when there is
        // no order or no bridge has been set.
        if (mOrderInfo != null && bridge != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("af_order_id", mOrderNum);
            eventMap.put("af_content_id", mOrderInfo.getProductId());
            eventMap.put("af_revenue", mOrderInfo.getPrice());
            // The game's price comes from the store's product query, so the store's currency is
            // taken when one was seen; the order's own currency otherwise.
            String storeCurrency = KrPayHelper.INSTANCE.getStoreCurrency();
            // For example, with a store currency of EUR and an order in USD, the event carries the
            // order's price with EUR; with no store currency, it carries USD.
            eventMap.put("af_currency", !TextUtils.isEmpty(storeCurrency) ? storeCurrency : mOrderInfo.getCurrency());
            bridge.reportPaySuccessToMarketing(eventMap, MARKETING_REPORT_TYPE);
        }
    }

    public abstract String getChannelName();

    public abstract String getPayName();

    /**
     * Posted to the UI thread because server callbacks may start a pay flow from elsewhere.
     * Nothing is shown when the activity is gone or finishing. Any dialog still showing is
     * dismissed first, so repeated pays never stack dialogs.
     */
    private void showLoadingDialog() {
        ThreadManager.runOnUiThread(() -> {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = new LoadingDialog(mActivity);
            mLoadingDialog.show();
        });
    }

    /**
     * Clears the field even when the dialog was not showing, so the next show starts fresh and a
     * second dismiss does nothing.
     */
    protected void dismissLoadingDialog() {
        ThreadManager.runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        });
    }
}
