/*
 * Stand-in for the T store in-app billing SDK class com.skplanet.dodo.IapPlugin (billing). Only the
 * members the project calls. The store takes no payment: a payment request answers "not paid"
 * (result code NOT_PAID), so no purchase exists and a purchase-history query lists each product
 * with no days left and not renewing.
 * Only test code may switch it to paid with setPaidForTest(true); no production code does.
 *
 * Answers arrive on the main thread, after the request call has returned its Bundle ("req.id").
 * Their body is JSON: {"result": {"code", "message", "txid", "receipt", "product": [...]}} with
 * products {"id", "validity" (days left), "status": {"code"}, "startDate", "endDate"}. Codes are
 * numeric strings: "0000" done, NOT_PAID, BAD_REQUEST (malformed command, through onError),
 * NO_PURCHASE (cancelling a product that was never paid).
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class IapPlugin {

    public static final String RSP_CODE = "rsp.code";
    public static final String RSP_MSG = "rsp.msg";
    public static final String RSP_DATA = "rsp.data";
    public static final String RESULT_OK = "0000";
    /** The store already holds the purchase. */
    public static final String ERROR_DUPLICATED = "9200";

    private static final String NOT_PAID = "9000";
    private static final String BAD_REQUEST = "9001";
    private static final String NO_PURCHASE = "9002";

    private static final String STATUS_ACTIVE = "PH00";
    private static final String STATUS_CANCELLED = "PH01";
    private static final int PERIOD_DAYS = 30;

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqId, String errCode, String errMsg);
    }

    public interface IapListener {
        void onResponse(Bundle rsp);
    }

    private static final AtomicLong sequence = new AtomicLong();
    /** Paid purchases by product id; only ever filled while the test switch is on. */
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<String, JSONObject>();
    private static boolean paidForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exited;

    private IapPlugin() {
    }

    /** For tests only: true makes payments succeed; false (the default) forgets every purchase. */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
        if (!paid) {
            purchases.clear();
        }
    }

    /** mode is "release" or "development"; the stand-in store answers both alike. */
    public static IapPlugin getPlugin(Context context, String mode) {
        if (!"release".equals(mode) && !"development".equals(mode)) {
            throw new IllegalArgumentException("mode must be release or development: " + mode);
        }
        return new IapPlugin();
    }

    public synchronized void exit() {
        exited = true;
    }

    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo, final RequestCallback callback) {
        final String reqId = nextRequestId();
        if (isExited()) {
            return null;
        }
        final JSONObject result;
        try {
            // productName and bpInfo are ignored and no payment screen is shown; only appId,
            // productId and tid reach the answer, while the real store shows the product to the
            // buyer on its own payment screen.
            result = pay(appId, productId, tid);
        } catch (JSONException e) {
            deliverError(callback, reqId, e.getMessage());
            return requestBundle(reqId);
        }
        deliver(callback, result);
        return requestBundle(reqId);
    }

    public Bundle sendCommandRequest(String command, final RequestCallback callback) {
        final String reqId = nextRequestId();
        if (isExited()) {
            return null;
        }
        try {
            deliver(callback, runCommand(command));
        } catch (JSONException e) {
            deliverError(callback, reqId, "Invalid command: " + e.getMessage());
        }
        return requestBundle(reqId);
    }

    public Bundle sendCommandRequest(String command, final IapListener listener) {
        final String reqId = nextRequestId();
        if (isExited()) {
            return null;
        }
        final Bundle rsp = new Bundle();
        try {
            JSONObject body = runCommand(command);
            JSONObject result = body.getJSONObject("result");
            rsp.putString(RSP_CODE, result.getString("code"));
            rsp.putString(RSP_MSG, result.getString("message"));
            rsp.putString(RSP_DATA, body.toString());
        } catch (JSONException e) {
            rsp.putString(RSP_CODE, BAD_REQUEST);
            rsp.putString(RSP_MSG, "Invalid command: " + e.getMessage());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(rsp);
                }
            }
        });
        return requestBundle(reqId);
    }

    private synchronized boolean isExited() {
        return exited;
    }

    private static String nextRequestId() {
        return "REQ" + sequence.incrementAndGet();
    }

    private static Bundle requestBundle(String reqId) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    private void deliver(final RequestCallback callback, final JSONObject body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(new IapResponse(body.toString()));
                }
            }
        });
    }

    private void deliverError(final RequestCallback callback, final String reqId, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(reqId, BAD_REQUEST, message);
                }
            }
        });
    }

    private static JSONObject answer(String code, String message) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return new JSONObject().put("result", result);
    }

    private static JSONObject pay(String appId, String productId, String tid) throws JSONException {
        if (appId == null || appId.length() == 0 || productId == null || productId.length() == 0) {
            throw new JSONException("appId and productId are needed");
        }
        synchronized (IapPlugin.class) {
            if (!paidForTest) {
                return answer(NOT_PAID, "Not paid: the store stand-in takes no payment.");
            }
            long now = System.currentTimeMillis();
            JSONObject product = new JSONObject();
            product.put("id", productId);
            // A paid product always gets a fixed 30 days, counted from the moment of payment,
            // rather than a period taken from the store's records for that product.
            product.put("validity", PERIOD_DAYS);
            product.put("status", new JSONObject().put("code", STATUS_ACTIVE));
            product.put("startDate", formatDate(now));
            product.put("endDate", formatDate(now + PERIOD_DAYS * 24L * 60 * 60 * 1000));
            purchases.put(productId, product);

            String txid = "TX" + now + sequence.incrementAndGet();
            JSONObject receipt = new JSONObject();
            receipt.put("appid", appId);
            receipt.put("product_id", productId);
            receipt.put("tid", tid);
            receipt.put("txid", txid);

            JSONObject body = answer(RESULT_OK, "Paid (test switch).");
            body.getJSONObject("result").put("txid", txid);
            body.getJSONObject("result").put("receipt",
                    Base64.encodeToString(receipt.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
            return body;
        }
    }

    /**
     * request_purchase_history lists every product of param.product_id (one never paid with
     * validity 0, not renewing); change_product_properties with action cancel_subscription marks
     * the paid ones cancelled.
     */
    private static JSONObject runCommand(String command) throws JSONException {
        JSONObject request = new JSONObject(command);
        String method = request.getString("method");
        JSONObject param = request.getJSONObject("param");
        JSONArray ids = param.getJSONArray("product_id");
        synchronized (IapPlugin.class) {
            JSONArray found = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject product = purchases.get(ids.getString(i));
                if (product != null) {
                    found.put(product);
                } else if ("request_purchase_history".equals(method)) {
                    found.put(new JSONObject().put("id", ids.getString(i)).put("validity", 0)
                            .put("status", new JSONObject().put("code", STATUS_CANCELLED)));
                }
            }
            JSONObject body;
            if ("request_purchase_history".equals(method)) {
                body = answer(RESULT_OK, "Purchase history.");
            } else if ("change_product_properties".equals(method) && "cancel_subscription".equals(param.optString("action"))) {
                if (found.length() == 0) {
                    body = answer(NO_PURCHASE, "No purchase of the product.");
                } else {
                    for (int i = 0; i < found.length(); i++) {
                        found.getJSONObject(i).put("status", new JSONObject().put("code", STATUS_CANCELLED));
                    }
                    body = answer(RESULT_OK, "Subscription cancelled.");
                }
            } else {
                throw new JSONException("unknown method " + method);
            }
            body.getJSONObject("result").put("product", new JSONArray(found.toString()));
            return body;
        }
    }

    private static String formatDate(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }
}
