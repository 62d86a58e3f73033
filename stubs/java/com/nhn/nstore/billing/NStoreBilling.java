/*
 * Stand-in for the N store's in-app billing (billing; market type NHN_N_STORE). No N store SDK is
 * named by the project, so this is a plain payment service with the one call NStoreIabFragment
 * makes. The store takes no payment: every payment answers onNotPaid. Only test code may switch it
 * to paid with setPaidForTest(true); no production code does. Paid, a payment answers onPaid with
 * a payment id and a receipt (base64 of {"appid","product_id","payload","payment_id"}).
 * Answers arrive on the main thread, after requestPayment has returned.
 */
package com.nhn.nstore.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

public class NStoreBilling {

    /** The store took no payment. */
    public static final int NOT_PAID = 1;
    /** appId or productId missing. */
    public static final int BAD_REQUEST = 2;

    public interface PaymentCallback {
        void onPaid(String paymentId, String receipt);

        void onNotPaid(int code, String message);
    }

    private static final AtomicLong sequence = new AtomicLong();
    private static boolean paidForTest;

    /** For tests only: true makes payments go through; false (the default) answers not paid. */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean isPaid() {
        return paidForTest;
    }

    /**
     * Pays for productId of the app appId; payload (the server order id) is carried in the
     * receipt.
     */
    public static void requestPayment(Context context, String appId, String productId, String payload, final PaymentCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (appId == null || appId.length() == 0 || productId == null || productId.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotPaid(BAD_REQUEST, "appId and productId are needed.");
                }
            });
            return;
        }
        if (!isPaid()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotPaid(NOT_PAID, "Not paid: the store stand-in takes no payment.");
                }
            });
            return;
        }
        final String paymentId = "NS" + System.currentTimeMillis() + sequence.incrementAndGet();
        String receiptJson;
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("appid", appId);
            receipt.put("product_id", productId);
            receipt.put("payload", payload);
            receipt.put("payment_id", paymentId);
            receiptJson = receipt.toString();
        } catch (JSONException e) {
            receiptJson = "{}";
        }
        final String receipt = Base64.encodeToString(receiptJson.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPaid(paymentId, receipt);
            }
        });
    }
}
