/*
 * Helpers for the IapPlugin path: cancelling a subscription, querying purchase history for one
 * product, and building the JSON command strings the plugin takes. Both request methods accept a
 * null plugin and create one themselves. They choose "release" mode when the online launching zone
 * is "live" and "development" otherwise. cancelRequest does not call the plugin directly; it
 * starts an ItemInfoLoader whose CancelItemInfoListener carries the plugin, item, listener and
 * context onward. historyRequest sends the history command itself and reports through
 * OnHistoryListener with a success flag and the first product found.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStoreUtils {

    public interface OnCancelListener {
        void onResponse(boolean isResult);
    }

    public interface OnHistoryListener {
        void onResponse(boolean isResult, Response.Product response);
    }

    public static void cancelRequest(IapPlugin plugin, final Context context, String itemId, final OnCancelListener listener) {
        // Only the "SKT_T_STORE" market type is served; any other market shows a short toast and
        // the method returns.
        if (!"SKT_T_STORE".equals(Stove.getMarketType())) {
            // Posting to the main looper lets callers on any thread show the toast, since a Toast
            // needs a thread with a Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Not support market.", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (plugin == null)
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ?
                    "release" : "development");
        final IapPlugin fPlugin = plugin;
        // The item info load runs first, and CancelItemInfoListener receives its result together
        // with the plugin, listener, item ID and context.
        LoadManager.startLoad(new ItemInfoLoader(context, itemId, new CancelItemInfoListener(fPlugin, listener, itemId, context)));
    }


    public static void historyRequest(IapPlugin plugin, Context context, String itemId, final OnHistoryListener listener) {
        if (plugin == null)
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");
        String payload = makeCommandHistoryRequest(itemId);
        Bundle rspBundle = plugin.sendCommandRequest(payload, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse rawData) {
                if (rawData != null && rawData.getContentLength() > 0) {
                    try {
                        Response response = StoveGson.gson.fromJson(rawData.getContentToString(), Response.class);
                        if (response == null) {
                            listener.onResponse(false, null);
                            return;
                        }
                        // Success needs code "0000" and a non-empty product list; the first
                        // product is then passed on with true.
                        if (response.result.code.equals("0000")) {
                            if (response.result.product.size() > 0) {
                                Response.Product product = response.result.product.get(0);
                                listener.onResponse(true, product);
                                return;
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Parse exceptions swallowed above end here, as do a code other than "0000"
                    // and an empty product list, all reported as false with a null product.
                    listener.onResponse(false, null);
                } else {
                    listener.onResponse(false, null);
                }
            }

            @Override
            public void onError(String aCode, String aMsg, String rawData) {
                listener.onResponse(false, null);
            }
        });
        // A null bundle, or one without "req.id", counts as the command not being accepted, and
        // the listener is told false at once.
        if (rspBundle == null || !rspBundle.containsKey("req.id")) {
            listener.onResponse(false, null);
        }
    }

    /* for request */
    public static String makeCommandHistoryRequest(String productId) {
        // Starts empty so that an exception while building returns "" rather than a partial
        // string.
        String strRequest = "";
        try {
            // For product "p1" the result holds method "request_purchase_history" and a param
            // object with appid set to the market game id and product_id set to the one-element
            // array ["p1"].
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "request_purchase_history");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("appid", OnlineSetting.getInstance().getMarketGameId());
            JSONArray jsonPid = new JSONArray();
            jsonPid.put(productId);
            jsonParam.put("product_id", jsonPid);

            jsonRequest.put("param", jsonParam);

            strRequest = jsonRequest.toString();
        } catch (Exception ex) {
        }
        return strRequest;
    }

    /* for request */
    public static String makeCommandCancelSubscriptionRequest(String productId) {
        String strRequest = "";
        try {
            // Same shape as the history command, but method is "change_product_properties" and
            // param gains action "cancel_subscription".
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "change_product_properties");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("appid", OnlineSetting.getInstance().getMarketGameId());
            JSONArray jsonPid = new JSONArray();
            jsonPid.put(productId);
            jsonParam.put("product_id", jsonPid);
            jsonParam.put("action", "cancel_subscription");

            jsonRequest.put("param", jsonParam);

            strRequest = jsonRequest.toString();
        } catch (Exception ex) {
        }
        return strRequest;
    }
}
