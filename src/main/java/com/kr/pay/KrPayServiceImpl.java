/*
 * Connects an Android purchase flow to Google Play Billing and keeps each purchase receipt until a
 * backend has accepted it and Google Play has consumed it. init builds one BillingClient and a
 * ReceiptReporter, then connects. A purchase runs through orderWithChannel, a product-details
 * query and launchBillingFlow, and its result arrives in KrPurchasesUpdatedListener, which passes
 * each purchase to handlePurchase. A bought item becomes a KrPayReceipt that is saved locally and
 * reported with reportReceipt; once the backend answers with success it is consumed and deleted.
 * The reporter's check repeats the same report-or-consume steps for stored receipts, and its
 * stop-check flag is set while a report is in flight and cleared when a report fails or a consume
 * attempt ends. Callbacks from the billing library, the backend and the retry handler all read the
 * order fields inherited from BasePayServices.
 */
package com.kr.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.ProductInfo;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.pay.database.bean.KrPayReceipt;
import com.kr.pay.database.view.OrderQueryDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KrPayServiceImpl extends BasePayServices {
    private static final long DELAY_RETRY_CONNECT = 3000L; // 断开后重连间隔时间
    private static final int MAX_RETRY_CONNECT = 20; // 断开后重连次数最大值
    /**
     * Created once by initBillingClient and then reused; the methods below read it without a null
     * check, so init must run before any of them.
     */
    private BillingClient mBillingClient = null;
    private ReceiptReporter mReceiptReporter;

    private static final String TAG = "KrPayServiceImpl";
    /**
     * Counts the delayed reconnects scheduled from onBillingServiceDisconnected; it is only ever
     * incremented, so over the object's life no more than MAX_RETRY_CONNECT retries are posted.
     */
    private int mCountRetry = 0;
    /**
     * Bound to the main looper, so the delayed reconnects posted in connectGP run on the UI thread
     * whichever thread reported the disconnect.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the latest pending-purchase dialog so callbackFailed and callbackSuccess can close it;
     * each showPendingDialog call replaces the reference.
     */
    private OrderQueryDialog mPendingDialog;

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // The client must exist before connectGP reads its connection state, and the reporter must
        // exist before connecting because a successful setup calls queryPurchases, whose purchases
        // reach handlePurchase and mReceiptReporter.
        initBillingClient();
        initReceiptReporter();
        connectGP();
    }

    /**
     * 初始化 Google Play Billing Client
     */
    private void initBillingClient() {
        // Repeated init calls reuse the existing client and its listener instead of building a
        // second one.
        if (mBillingClient != null) {
            return;
        }
        // Built on the application context, not on the activity passed to init.
        BillingClient.Builder builder = BillingClient.newBuilder(AppGlobals.getApplication());
        // The results of every launchBillingFlow call arrive through this listener.
        builder.setListener(new KrPurchasesUpdatedListener());
        // Lets the library deliver PENDING purchases, which handlePurchase answers with the
        // pending dialog.
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
    }

    /**
     * 初始化票据检查器
     */
    private void initReceiptReporter() {
        mReceiptReporter = new ReceiptReporter();
        // The reporter's check passes the locally stored receipts. They are merged with what
        // Google Play still holds, and each merged receipt is consumed if the backend already
        // accepted it (reported == 1) or reported otherwise. queryPurchases calls back only after
        // an OK result with at least one purchase, and returns early if the client is not ready.
        // In those cases the stored receipts are not processed in that pass.
        mReceiptReporter.setCheckCallback(receipts -> {
            queryPurchases(purchases -> {
                CpLogger.i(TAG, "initReceiptReporter-handleReceipts");
                List<KrPayReceipt> list = handleReceipts(purchases, receipts);
                // Can be empty even when Google Play returned purchases, for example when all of
                // them are PENDING and nothing is stored locally.
                if (list.isEmpty()) {
                    CpLogger.i(TAG, "initReceiptReporter , list is empty");
                    return;
                }
                for (KrPayReceipt receipt : list) {
                    if (receipt.getReported() == 1) {
                        consumeReceipt(receipt);
                    } else {
                        CpLogger.i(TAG, "initReceiptReporter reportReceipt");
                        reportReceipt(receipt);
                    }
                }
            });
        });
    }

    /**
     * 根据 google purchases 结果与本地缓存的票据 合并
     */
    private List<KrPayReceipt> handleReceipts(List<Purchase> purchases, ArrayList<KrPayReceipt> receipts) {
        // Keyed on the purchase token, so stored receipts with the same token collapse to the
        // later one. A stored receipt also wins over the Google Play purchase with that token and
        // keeps its reported flag. Example: stored token A with reported 1, plus purchased items A
        // and B, gives stored A and a new receipt for B with reported 0.
        Map<String, KrPayReceipt> receiptMap = new HashMap<>();
        for (KrPayReceipt receipt : receipts) {
            receiptMap.put(receipt.getPurchaseToken(), receipt);
        }
        for (Purchase purchase : purchases) {
            String purchaseToken = purchase.getPurchaseToken();
            if (!receiptMap.containsKey(purchaseToken)) {
                // Only tokens that Google Play still reports and that have no local receipt get a
                // new one; a null return, from a non-PURCHASED state, leaves the token out.
                KrPayReceipt krPayReceipt = getPurchaseReceipt(purchase);
                if (krPayReceipt != null) {
                    receiptMap.put(purchaseToken, krPayReceipt);
                }
            }
        }
        // Order follows HashMap iteration, not the order of either input list.
        return new ArrayList<>(receiptMap.values());
    }

    /**
     * 根据 google purchase 创建票据并保存到本地
     */

    private KrPayReceipt getPurchaseReceipt(Purchase purchase) {
        KrPayReceipt receipt = null;

        int purchaseState = purchase.getPurchaseState();

        CpLogger.i(TAG, "KrPay-handleReceipts , purchaseState:" + purchaseState);

        // Only PURCHASED creates and saves a receipt; PENDING and any other state return null, so
        // nothing unpaid is reported or consumed.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            receipt = createReceipt(purchase);
            mReceiptReporter.saveReceiptToDatabase(receipt, false);
        }

        return receipt;
    }

    private boolean checkIsPoints(KrPayReceipt receipt) {
        String originalJson = receipt.getOriginalJson();
        CpLogger.i(TAG, "KrPay-checkIsPoints originalJson: " + originalJson);

        try {
            JSONObject jsonObject = new JSONObject(originalJson);

            if (! jsonObject.has("obfuscatedProfileId")) {
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CpLogger.e(TAG, "KrPay-checkIsPoints exception" + e.getMessage());
        }

        return false;
    }

    /**
     * 连接 google play billing API
     */
    private void connectGP() {
        int connectState = mBillingClient.getConnectionState();
        // 客户端已经连接到 Google Play，则可以开始其他请求
        if (connectState == BillingClient.ConnectionState.CONNECTED ||
                // 客户端正在连接到 Google Play，客户端可以依靠之前对 startConnection() 的调用，且不应当再次调用 startConnection()
                connectState == BillingClient.ConnectionState.CONNECTING) {
            return;
        }

        // 与 Google Play 断连（如果进入该分支，客户端需要重新连接到 Google Play）

        CpLogger.i(TAG, "KrPay-startConnection Billing");

        // Exceptions thrown by startConnection are only printed and do not reach init or the other
        // callers; the connection result arrives later through the listener.
        try {
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {
                    CpLogger.i(TAG, "KrPay-onBillingServiceDisconnected");
                    // Each retry goes through connectGP again, so it does nothing if the client is
                    // already connected or connecting by then; after 20 retries further
                    // disconnects are only logged.
                    if (mCountRetry < MAX_RETRY_CONNECT) {
                        mCountRetry++;
                        mHandler.postDelayed(() -> {
                            connectGP();
                        }, DELAY_RETRY_CONNECT);
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        CpLogger.i(TAG, "KrPay-onBillingSetupFinished success , code:" + responseCode);
                        // The listener is null, so every purchase that Google Play still holds
                        // after setup goes through handlePurchase.
                        queryPurchases(null);
                    } else {
                        CpLogger.i(TAG, "KrPay-onBillingSetupFinished failed , code:" + responseCode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity start, SDK init, role login, the step before paying and product queries all call
     * startCheckReceipt, which does nothing until the plugin reports that it is initialised.
     */
    @Override
    public void onActivityStart(Context context) {
        CpLogger.i(TAG, "onActivityStart");
        startCheckReceipt();
    }

    @Override
    public void onSdkInitSuccess() {
        CpLogger.i(TAG, "onSdkInitSuccess");
        startCheckReceipt();
    }

    @Override
    public void onSdkRoleLogin() {
        CpLogger.i(TAG, "onSdkRoleLogin");
        startCheckReceipt();
    }

    @Override
    protected void onPayBefore() {
        CpLogger.i(TAG, "onPayBefore");
        startCheckReceipt();
    }

    @Override
    public void queryProduct(List<String> propIds, IQueryProductListener listener) {
        super.queryProduct(propIds, listener);
        startCheckReceipt();
    }

    /**
     * 处理 Google Play 购买票据
     */
    private void handlePurchase(Purchase purchase) {
        // The order fields describe the order in progress, if any; when a purchase comes from
        // queryPurchases(null) they may be null or belong to another order, and the mOrderInfo
        // checks only skip the events.
        int purchaseState = purchase.getPurchaseState();

        CpLogger.i(TAG, "KrPay-handlePurchase , purchaseState:" + purchaseState);

        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (mOrderInfo != null) {
                EventsReportedUtil.getInstance().pay_store_succ(mOrderInfo, mOrderNum, "google");
            }
            // The receipt is saved before it is reported, so a failed or interrupted report leaves
            // it in the database for the checker. callbackSuccess fires right away and does not
            // wait for the backend.
            KrPayReceipt receipt = createReceipt(purchase);
            // 保存票据到本地
            mReceiptReporter.saveReceiptToDatabase(receipt, false);

            // 上报支付结果票据
            reportReceipt(receipt);

            // 通知 CP 支付成功
            callbackSuccess();
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            if (mOrderInfo != null) {
                EventsReportedUtil.getInstance().pay_store_fail(mOrderInfo, mOrderNum, "google", String.valueOf(purchaseState), "PENDING");
            }
            // Nothing is saved or reported for a PENDING purchase; it is handled only when a later
            // update or query reports it as PURCHASED.
            showPendingDialog();
        } else {
            if (mOrderInfo != null) {
                //状态未定义
                EventsReportedUtil.getInstance().pay_store_fail(mOrderInfo, mOrderNum, "google", String.valueOf(purchaseState), "unknown");
            }
        }
    }

    private KrPayReceipt createReceipt(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        String signature = purchase.getSignature();
        String originalJson = purchase.getOriginalJson();     // GP返回的支付票据
        // With no current order the CP order id is stored as an empty string, and mOrderNum is
        // copied as it stands.
        String cpOrderId = mOrderInfo != null ? mOrderInfo.getCpOrderId() : "";

        KrPayReceipt receipt = new KrPayReceipt();
        receipt.setCpOrderId(cpOrderId);
        receipt.setSdkOrderId(mOrderNum);
        receipt.setSignature(signature);
        receipt.setOriginalJson(originalJson);
        // New receipts start at 0. reportReceipt sets 1 after backend success, and the check
        // callback uses this value to choose between reporting and consuming.
        receipt.setReported(0);
        receipt.setPurchaseToken(purchaseToken);

        return receipt;
    }

    /**
     * 显示正在处理中弹窗
     */
    private void showPendingDialog() {
        // An activity is needed to host the dialog and order info to fill it; without either, a
        // pending purchase shows nothing.
        if (mActivity == null || mOrderInfo == null) {
            return;
        }

        mPendingDialog = new OrderQueryDialog(mActivity);
        // Closing this dialog also calls dismissLoadingDialog from the base class.
        mPendingDialog.setDismissCallback(() -> dismissLoadingDialog());

        // The currency code and price are joined with no separator, e.g. "USD" and 4.99 give
        // "USD4.99".
        String price = mPropInfo.getCurrencyCode() + mPropInfo.getPrice();
        mPendingDialog.setOrderNumber(mOrderInfo.getCpOrderId())
                .setPrice(price)
                .setProductName(mOrderInfo.getGoodsName())
                .addStack()
                .show();
    }

    /**
     * 关闭正在处理中弹窗
     */
    private void dismissPendingDialog() {
        // Does nothing if no pending dialog has been shown; only the most recent dialog is closed.
        if (mPendingDialog != null) {
            mPendingDialog.closeDialog();
        }
    }

    /**
     * The client counts as usable only when it is both ready and CONNECTED; most callers start a
     * reconnect when this returns true.
     */
    private boolean isBillingClientNotAvailable() {
        // we need to reconnect the billing client
        return !mBillingClient.isReady() ||
                mBillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * 查询所有可用票据
     *
     * @param listener 查询结果监听。如果为null，则不做回调，内部自动去处理。
     */
    public void queryPurchases(QueryPurchasesListener listener) {
            // The attempt event is logged before any check, so calls that return early are counted
            // too.
            EventsReportedUtil.getInstance().get_paybill();
        // When the client is not ready, a reconnect starts and the listener is never called. A
        // successful setup later runs queryPurchases(null), not the caller's listener.
        if (isBillingClientNotAvailable()) {
            CpLogger.i(TAG, "queryPurchases BillingClientNotAvailable");
            EventsReportedUtil.getInstance().get_paybill_fail(String.valueOf(mBillingClient.getConnectionState()), "BillingClient is not ready when queryReceipt");
            connectGP();
            return;
        }

        if (!PluginUtils.getInstance().isInitialed()) {
            CpLogger.i(TAG, "queryPurchases not initialed");
            EventsReportedUtil.getInstance().get_paybill_fail(String.valueOf(mBillingClient.getConnectionState()), "SDK is not init when queryReceipt");
            return;
        }

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        // Only one-time in-app products are queried; subscriptions never reach this code.
        builder.setProductType(BillingClient.ProductType.INAPP);
        mBillingClient.queryPurchasesAsync(builder.build(), (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                CpLogger.i(TAG, "queryPurchases billingResult.responseCode: " + billingResult.getResponseCode() + " billingResult.getDebugMessage: " + billingResult.getDebugMessage());
                EventsReportedUtil.getInstance().get_paybill_fail(String.valueOf(billingResult.getResponseCode()), billingResult.getDebugMessage());
                return;
            }
            EventsReportedUtil.getInstance().get_paybill_succ();
            // An empty or null result ends here without calling the listener or handlePurchase.
            if (list == null || list.isEmpty()) {
                CpLogger.i(TAG, "KrPay-queryPurchasesAsync , list is empty");
                return;
            }

            CpLogger.i(TAG, "KrPay-queryPurchasesAsync , list.size:" + list.size());

            // With a listener, the raw purchase list goes to the caller; with null, each purchase
            // goes through handlePurchase as if it had just been bought.
            if (listener != null) {
                listener.onPurchasesList(list);
            } else {
                for (Purchase item : list) {
                    handlePurchase(item);
                }
            }
        });
    }

    @Override
    public void orderWithChannel(OrderResult orderResult, PayTypeResult.Data.PayType payType) {
        String productId = orderResult.getData().getChannelGoodsId();
        // 如果 CP 配置了商品 id 为空
        if (TextUtils.isEmpty(productId)) {
            callbackFailed("ChannelGoodsId witch from service is empty." + orderResult.getMsg(), orderResult.getCode(), mPayFailedTips);
            return;
        }

        // 校验订单号是否为空
        if (TextUtils.isEmpty(mOrderNum)) {
            // Failures found before contacting Google Play use code -1, while a client that is not
            // ready reports its connection state as the code.
            callbackFailed("orderNum witch from service is empty.", -1, mPayFailedTips);
            return;
        }

        // A reconnect is started, but this order still fails at once and has to be placed again.
        if (isBillingClientNotAvailable()) {
            connectGP();
            callbackFailed("BillingClient is not ready when queryProductDetail.", mBillingClient.getConnectionState(), mNetworkFailedTips);
            return;
        }

        // 查询商品信息
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The query holds exactly one product, so the first entry of a non-empty result is that
        // product.
        mBillingClient.queryProductDetailsAsync(params,
                (billingResult, productDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        callbackFailed("BillingClient query product failed. code = " + responseCode + " " + billingResult.getDebugMessage(), responseCode, mPayFailedTips);
                        return;
                    }

                    if (productDetailsList.isEmpty()) {
                        callbackFailed("No products were matched on Google Play.", -1, mPayFailedTips);
                        return;
                    }

                    // mOrderNum is read when the details arrive, so it holds the field's value at
                    // that moment.
                    launchBillingFlow(productDetailsList.get(0), mOrderNum);
                }
        );
    }

    private void launchBillingFlow(ProductDetails productDetails, String orderNum) {
        // Readiness is checked again because the client can disconnect while the product-details
        // query is running.
        if (isBillingClientNotAvailable()) {
            connectGP();
            callbackFailed("BillingClient is not ready when launchBillingFlow.", mBillingClient.getConnectionState(), mNetworkFailedTips);
            return;
        }

        if (productDetails == null) {
            callbackFailed("ProductDetails is null.", -1, mPayFailedTips);
            return;
        }

        if (mActivity == null) {
            callbackFailed("Activity is null when launchBillingFlow.", -1, mPayFailedTips);
            return;
        }

        // obfuscatedProfileId 传入 SDK 订单号，上报票据时据此区分订单

        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

        ArrayList<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        paramsList.add(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setObfuscatedProfileId(orderNum)
                .setObfuscatedAccountId("SDKOrder")
                .setProductDetailsParamsList(paramsList)
                .build();

        // The result only tells whether the purchase screen could be opened; the purchase outcome
        // comes later through KrPurchasesUpdatedListener. The pay_store event is logged for every
        // launch attempt, including failed ones.
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
        EventsReportedUtil.getInstance().pay_store(mOrderInfo, mOrderNum, "google");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            callbackFailed("launchBillingFlow failed. code:" + responseCode + " " + billingResult.getDebugMessage(),
                    responseCode, mPayFailedTips);
        }
    }

    /**
     * 消耗票据
     */
    private void consumeReceipt(KrPayReceipt receipt) {
        // The event is logged for every consume attempt, including ones that stop at the readiness
        // check.
        EventsReportedUtil.getInstance().sdkPurchaseOrder();
        if (isBillingClientNotAvailable()) {
            // - 为了消耗票据，需要绑定 Google Play Service
            connectGP();
            // 由于连接 Google Play 失败，并没有消耗票据，重新开启检测器
            mReceiptReporter.setStopCheck(false);
            return;
        }

        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(receipt.getPurchaseToken());
        ConsumeParams consumeParams = consumeParamsBuilder.build();
        CpLogger.i(TAG, "start consumeReceipt receipt purchaseToken: " + receipt.getPurchaseToken());
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // -1 is the billing library's SERVICE_DISCONNECTED code, so a reconnect starts and
                // the receipt stays stored for the next check.
                if (responseCode == -1) {
                    connectGP();
                } else {
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        //票据已经被消耗
                        mReceiptReporter.deleteReceiptFromDatabase(receipt.getPurchaseToken());
                        // After the stale receipt is deleted, each purchase Google Play still
                        // holds is run through handlePurchase.
                        queryPurchases(null);
                    }
                }
                // Every failure, ITEM_NOT_OWNED included, clears the stop flag and logs the
                // failure event before returning.
                String errorMessage = "consume failed. code:" + responseCode + " " + billingResult.getDebugMessage();
                // 没有消耗，重新开启检测器
                mReceiptReporter.setStopCheck(false);

                CpLogger.i(TAG, "KrPay-" + errorMessage);
                EventsReportedUtil.getInstance().sdkPurchaseOrderFail(String.valueOf(responseCode), billingResult.getDebugMessage());
                return;
            }

            CpLogger.i(TAG, "KrPay-consume receipt success.");
            EventsReportedUtil.getInstance().sdkPurchaseOrderSucc();
            // 成功消耗，从数据库中删除该票据
            mReceiptReporter.deleteReceiptFromDatabase(receipt.getPurchaseToken());
            // 成功消耗，重置停止检测标志
            mReceiptReporter.setStopCheck(false);
        });
    }

    /**
     * 开启票据检查
     */
    private void startCheckReceipt() {
        if (!PluginUtils.getInstance().isInitialed()) {
            CpLogger.i(TAG, "startCheckReceipt not init");
            return;
        }

        mReceiptReporter.startCheck();
    }

    /**
     * 上报票据到后台
     */
    private void reportReceipt(KrPayReceipt receipt) {
        // When checkIsPoints is true and no user is logged in, the method returns before
        // setStopCheck(true), so the checker is left running and the receipt stays unreported.
        if (checkIsPoints(receipt)) {
            if (! KrImp.getInstance().isLogined()) {
                CpLogger.i(TAG, "KrPay-reportReceipt isPointReceipt and not login");
                return;
            }
        }

        // 开启上报网络请求，关闭定时检测器
        mReceiptReporter.setStopCheck(true);

        if (mOrderInfo != null) {
            EventsReportedUtil.getInstance().submit_paybill(mOrderInfo, mOrderNum, "google");
        }
        KrPayServer.reportReceipt(receipt.getSignature(),
                receipt.getOriginalJson(),
                new KrPayServer.CallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        CpLogger.i(TAG, "KrPay-report receipt success");
                        // The receipt is marked reported and saved before consumption, so if
                        // consuming fails the check callback will consume it rather than report it
                        // again.
                        receipt.setReported(1);
                        mReceiptReporter.saveReceiptToDatabase(receipt, true);
                        EventsReportedUtil.getInstance().submit_paybill_succ();
                        // 消耗票据
                        consumeReceipt(receipt);
                    }

                    @Override
                    public void onError(String msg) {
                        CpLogger.i(TAG, "KrPay-report receipt failed." + msg);
                        // 结束上报网络请求，开启定时检测器
                        mReceiptReporter.setStopCheck(false);
                        EventsReportedUtil.getInstance().submit_paybill_fail(String.valueOf(-1), msg);
                    }
                });
    }


    @Override
    protected void queryProductByPayChannel(QueryProductResult result, IQueryProductListener listener) {
        // Unlike orderWithChannel, no reconnect is started here; the listener just gets a failure.
        if (isBillingClientNotAvailable()) {
            callbackQueryProductFailed(listener, "Billing client not ready.");
            return;
        }

        List<QueryProductResult.Data> productList = result.getData();
        // 获取产品 id 列表
        ArrayList<QueryProductDetailsParams.Product> playProductList = new ArrayList<>();
        for (QueryProductResult.Data data : productList) {
            String channelGoodsId = data.getChannelGoodsId();
            // Blank channel ids are skipped; if all are blank, the listener gets a failure without
            // any query.
            if (TextUtils.isEmpty(channelGoodsId)) {
                continue;
            }
            playProductList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(channelGoodsId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        if (playProductList.isEmpty()) {
            callbackQueryProductFailed(listener, "Product list for query is empty.");
            return;
        }

        // 查询商品信息
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(playProductList)
                .build();

        mBillingClient.queryProductDetailsAsync(params,
                (billingResult, list) -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        callbackQueryProductFailed(listener, "BillingClient query product failed. code = " + responseCode + " " + billingResult.getDebugMessage());
                        return;
                    }

                    if (list == null || list.isEmpty()) {
                        callbackQueryProductFailed(listener, "No products were matched on Google Play.");
                        return;
                    }

                    List<ProductInfo> productInfoList = new ArrayList<>();

                    // Each Play product is matched back to its goodsId by a linear search over the
                    // server data, and the first match wins. Unmatched products are dropped, so
                    // success can deliver fewer items than queried, or an empty list.
                    for (ProductDetails playProduct : list) {
                        String goodsId = "";
                        for (QueryProductResult.Data data : productList) {
                            if (TextUtils.equals(playProduct.getProductId(), data.getChannelGoodsId())) {
                                goodsId = data.getGoodsId();
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(goodsId)) {
                            continue;
                        }

                        ProductInfo productInfo = new ProductInfo();
                        productInfo.setGoodsId(goodsId);
                        productInfo.setName(playProduct.getName());
                        productInfo.setDesc(playProduct.getDescription());

                        ProductDetails.OneTimePurchaseOfferDetails details = playProduct.getOneTimePurchaseOfferDetails();

                        // Without one-time offer details, the product is still added but has no
                        // price or currency set.
                        if (details != null) {
                            // 价格以微单位返回，换算后保留两位小数
                            double price = details.getPriceAmountMicros() / (1.0 * 1000000);
                            double newPrice = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).doubleValue();
                            productInfo.setPrice(newPrice);
                            productInfo.setCurrency(details.getPriceCurrencyCode());
                            //保存当前商城货币类型给KrPayHelper
                            KrPayHelper.INSTANCE.setStoreCurrency(details.getPriceCurrencyCode());
                        }

                        productInfoList.add(productInfo);
                    }

                    CpLogger.i(TAG, "callback cp query product success");
                    listener.onSuccess(productInfoList);
                }
        );
    }


    private class KrPurchasesUpdatedListener implements PurchasesUpdatedListener {

        /**
         * Called by the Google Play Billing Library when new purchases are detected.
         *
         * @param billingResult the result of the operation to launch the purchase flow.
         * @param purchases     the list of updated purchases, if available.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // Cancellation still ends the order through callbackFailed, but passes a tips flag
                // instead of mPayFailedTips.
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 用户取消支付，不提示
                    callbackFailed("USER_CANCELED", responseCode, "FLAG_DO_NOT_SHOW_TOAST");
                } else {
                    String errorMessage = "Error code:" + responseCode + " " + billingResult.getDebugMessage();
                    callbackFailed(errorMessage, responseCode, mPayFailedTips);
                }
                return;
            }

            // An OK result with no purchases ends here, and the order gets neither a success nor a
            // failure callback.
            if (purchases == null || purchases.isEmpty()) {
                return;
            }

            CpLogger.i(TAG, "KrPay-onPurchasesUpdated , purchases.size:" + purchases.size());

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }


    @Override
    protected void callbackFailed(String msg, int code, String tips) {
        super.callbackFailed(msg, code, tips);
        // Every failure, from any caller, also closes the pending dialog;
        // ThreadManager.runOnUiThread performs the close.
        ThreadManager.runOnUiThread(() -> dismissPendingDialog());
    }

    @Override
    protected void callbackSuccess() {
        super.callbackSuccess();
        // Success closes the pending dialog the same way, so a pending purchase that later
        // completes removes its dialog.
        ThreadManager.runOnUiThread(() -> dismissPendingDialog());
    }

    @Override
    public String getChannelName() {
        return KrPayConstants.CHANNEL_NAME;
    }

    @Override
    public String getPayName(){
        return "GooglePlayPay";
    }

    /**
     * Lets queryPurchases hand raw results to a caller instead of handlePurchase; it is called
     * only with a non-empty list after an OK result.
     */
    interface QueryPurchasesListener {
        void onPurchasesList(List<Purchase> purchases);
    }

}
