/*
 * Stand-in for Google Play Billing's BillingClient. It answers "unpaid": it connects, lists the
 * products of its catalogue file (catalogue.json beside this class), and a purchase flow ends with
 * USER_CANCELED unless a test has called StandInBilling.payNextPurchase. Purchases stay until
 * consumed; they are kept in StandInBilling, so they outlive a client. Answers arrive on the main
 * thread, posted, as the library's do. While StandInBilling's service is down a connection drops
 * as soon as it is made. Connections, purchase flows, purchase queries and consumes are
 * recorded (StandIn).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stub.standin.StandIn;

public abstract class BillingClient {

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        packageName = context.getPackageName();
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, unlike the library, whose build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * There are no checks here: a client is built even with a null listener, whereas the
         * library's build throws when no purchases-updated listener is set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener) {
            };
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener listener) {
        StandIn.record("billing startConnection");
        connectionState = ConnectionState.CONNECTING;
        stateListener = listener;
        StandInBilling.connecting(this);
        mainHandler.post(() -> {
            if (!StandInBilling.serviceUp()) {
                connectionState = ConnectionState.DISCONNECTED;
                listener.onBillingServiceDisconnected();
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = StandInBilling.catalogue().get(product.getProductId());
            if (details != null && ProductType.INAPP.equals(product.getProductType())) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike the library, which opens
     * Play's purchase dialog over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        Purchase purchase = StandInBilling.takeNextPurchase(packageName, params);
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        StandIn.record("billing launchBillingFlow " + productId + " profile " + params.getObfuscatedProfileId()
                + ": " + (purchase == null ? "cancelled" : purchase.getOriginalJson()));
        post(() -> {
            if (purchase == null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = ProductType.INAPP.equals(params.getProductType())
                ? StandInBilling.owned() : new ArrayList<>();
        StandIn.record("billing queryPurchases: " + owned.size() + " owned");
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!isReady()) {
            post(() -> listener.onConsumeResponse(disconnected(), token));
            return;
        }
        boolean consumed = StandInBilling.consume(token);
        StandIn.record("billing consume " + token + (consumed ? "" : ": not owned"));
        BillingResult result = consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        post(() -> listener.onConsumeResponse(result, token));
    }

    /** The billing service went down: a live connection is lost, as the library reports it. */
    void drop() {
        post(() -> {
            if (connectionState == ConnectionState.CONNECTED) {
                connectionState = ConnectionState.DISCONNECTED;
                stateListener.onBillingServiceDisconnected();
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }
}
