/*
 * Parses one store purchase JSON into read-only fields. The original JSON and signature are kept
 * unchanged, so they can be verified elsewhere. IabHelper builds these objects for inventory pages
 * and for purchase results.
 */
package com.google.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned purchase, parsed from the store's purchase JSON; the signature is kept with it.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final boolean autoRenewing;

    public Purchase(String itemType, String purchaseJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchaseJson;
        this.signature = signature;
        // Malformed JSON throws JSONException to the caller; missing keys become empty strings or
        // false rather than null.
        JSONObject o = new JSONObject(purchaseJson);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken"; with neither key present, the token is
        // empty.
        token = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
