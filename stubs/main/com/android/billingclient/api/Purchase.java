/*
 * Stand-in for Google Play Billing's Purchase: made from its original JSON and signature, as the
 * library's is; token and state are read from the JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public int getPurchaseState() {
        // The JSON value is returned as it stands, unlike the library, which maps 4 to PENDING and
        // any other value to PURCHASED.
        return parsed.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }
}
