/*
 * Part of the Google Play Billing stand-in: the state that outlives a BillingClient in this process
 * (the catalogue read from catalogue.json, the purchases owned until consumed, whether the billing
 * service is up) and the hooks that let a purchase through. Only tests call payNextPurchase and
 * grantPurchase; without them every purchase flow ends as cancelled by the user and nothing is owned.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.standin.StandIn;

public final class StandInBilling {
    private static Map<String, ProductDetails> catalogue;
    private static final List<Purchase> owned = new ArrayList<>();
    private static Integer nextPurchaseState;
    private static boolean serviceUp = true;
    private static final List<BillingClient> clients = new ArrayList<>();

    private StandInBilling() {
    }

    /**
     * Makes the next purchase flow end in a purchase with this state (Purchase.PurchaseState.PURCHASED
     * or PENDING) instead of a user cancel. For tests only.
     */
    public static synchronized void payNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /**
     * A purchase made outside the app (a promotion code or a Play Points reward): owned, with no
     * obfuscated ids, as the app finds it when it next queries its purchases. For tests only.
     */
    public static synchronized Purchase grantPurchase(String packageName, String productId) {
        Purchase purchase = newPurchase(packageName, productId, Purchase.PurchaseState.PURCHASED, null, null);
        owned.add(purchase);
        return purchase;
    }

    /**
     * Down, the billing service drops the live connections and every new one as soon as it is
     * made. For tests only.
     */
    public static synchronized void setServiceUp(boolean up) {
        serviceUp = up;
        if (!up) {
            for (BillingClient client : clients) {
                client.drop();
            }
        }
    }

    static synchronized void connecting(BillingClient client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    static synchronized boolean serviceUp() {
        return serviceUp;
    }

    /** The purchase the flow ends with, now owned, or null when it ends as cancelled. */
    static synchronized Purchase takeNextPurchase(String packageName, BillingFlowParams params) {
        if (nextPurchaseState == null || params.getProductDetailsParamsList().isEmpty()) {
            return null;
        }
        int state = nextPurchaseState;
        nextPurchaseState = null;
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase purchase = newPurchase(packageName, productId, state,
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        owned.add(purchase);
        return purchase;
    }

    private static Purchase newPurchase(String packageName, String productId, int state,
            String obfuscatedAccountId, String obfuscatedProfileId) {
        String token = StandIn.randomHex(24);
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA.STANDIN-" + StandIn.randomHex(8));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
            json.put("quantity", 1);
            String originalJson = json.toString();
            // The signature comes from the JSON alone through StandIn.sha256, with no key, whereas
            // Play signs the JSON with its own RSA key.
            String signature = Base64.getEncoder().encodeToString(StandIn.sha256(originalJson));
            return new Purchase(originalJson, signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                return true;
            }
        }
        return false;
    }

    static synchronized Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            try (InputStream in = StandInBilling.class.getResourceAsStream("catalogue.json")) {
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    JSONArray items = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ProductDetails details = new ProductDetails(item.getString("productId"),
                                item.getString("name"), item.getString("description"),
                                item.getLong("priceAmountMicros"), item.getString("priceCurrencyCode"));
                        catalogue.put(details.getProductId(), details);
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalogue.json cannot be read", e);
            }
        }
        return catalogue;
    }
}
