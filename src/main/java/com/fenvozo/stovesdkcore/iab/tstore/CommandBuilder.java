/*
 * Produces command strings from plain values; the one builder nests the product id in a
 * one-element array under "param" beside the app id.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds T store plugin commands for IapPlugin.sendCommandRequest.
 */
public class CommandBuilder {

    /**
     * {"method":"request_purchase_history","param":{"appid":appId,"product_id":[productId]}}, or
     * an empty string if it cannot be built.
     */
    public String requestPurchaseHistory(String appId, String productId) {
        // Returned unchanged if building throws, so a failure yields an empty command instead of a
        // partial JSON string.
        String strRequest = "";
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("appid", appId);
            jsonParam.put("product_id", new JSONArray().put(productId));

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "request_purchase_history");
            jsonRequest.put("param", jsonParam);

            strRequest = jsonRequest.toString();
        } catch (Exception ex) {
        }
        return strRequest;
    }
}
