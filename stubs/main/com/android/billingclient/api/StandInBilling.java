/*
 * Part of the Google Play Billing stand-in: the state that outlives a BillingClient in this process
 * (the catalogue read from catalogue.json, the purchases owned until consumed) and the one hook
 * that lets a purchase through. Only tests call payNextPurchase; without it every purchase flow
 * ends as cancelled by the user.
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

    private StandInBilling() {
    }

    /**
     * Makes the next purchase flow end in a purchase with this state (Purchase.PurchaseState.PURCHASED
     * or PENDING) instead of a user cancel. For tests only.
     */
    public static synchronized void payNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** The purchase the flow ends with, now owned, or null when it ends as cancelled. */
    static synchronized Purchase takeNextPurchase(String packageName, BillingFlowParams params) {
        if (nextPurchaseState == null || params.getProductDetailsParamsList().isEmpty()) {
            return null;
        }
        int state = nextPurchaseState;
        nextPurchaseState = null;
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        String token = StandIn.randomHex(24);
        JSONObject json = new JSONObject();
        Purchase purchase;
        try {
            json.put("orderId", "GPA.STANDIN-" + StandIn.randomHex(8));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            json.put("quantity", 1);
            String originalJson = json.toString();
            String signature = Base64.getEncoder().encodeToString(StandIn.sha256(originalJson));
            purchase = new Purchase(originalJson, signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        return purchase;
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
