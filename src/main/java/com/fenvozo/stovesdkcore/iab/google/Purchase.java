/*
 * Parses a purchase once, in its constructor, into immutable fields that IabHelper creates from
 * the store's signed data. The raw JSON and signature are kept unchanged, since verifyPurchase
 * checks the signature over that exact string.
 */
package com.fenvozo.stovesdkcore.iab.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase: the purchase data JSON the store signed, its signature, and the fields read
 * from it.
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    Purchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        this.orderId = json.optString("orderId", null);
        // productId is required: without it getString throws JSONException, which IabHelper
        // reports as -1002, while the optional fields become null when absent.
        this.sku = json.getString("productId");
        this.developerPayload = json.optString("developerPayload", null);
        // consumeAsync needs this token; a purchase without it answers -1007.
        this.token = json.optString("purchaseToken", null);
    }

    /** "inapp" or "subs". */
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

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
