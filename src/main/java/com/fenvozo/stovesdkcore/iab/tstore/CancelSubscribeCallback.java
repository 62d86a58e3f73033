/*
 * Reports a subscription status from a store command reply to the Stove order-subscribe endpoint.
 * The reply body is parsed with StoveGson into Response. The first product's status code is
 * combined with the game id, member number, item ID and market type into a SubscribeCancelEntity.
 * That entity is posted through the shared RequestManager queue, with SubscribeSuccessListener and
 * SubscribeErrorListener holding the caller's OnCancelListener. Every other path reports false
 * straight to that listener.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SubscribeCancelEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

class CancelSubscribeCallback implements IapPlugin.RequestCallback {
    final CancelItemInfoListener parent;
    private final OneStoreUtils.OnCancelListener listener;
    private final String itemID;
    private final Context context;

    CancelSubscribeCallback(CancelItemInfoListener parent, OneStoreUtils.OnCancelListener listener, String itemID, Context context) {
        this.parent = parent;
        this.listener = listener;
        this.itemID = itemID;
        this.context = context;
    }

    public void onResponse(IapResponse rawData) {
        // An absent or empty body skips parsing and falls through to the false report at the end.
        if (rawData != null && rawData.getContentLength() > 0) {
            Response response = StoveGson.gson.fromJson(rawData.getContentToString(), Response.class);
            if (response == null) {
                listener.onResponse(false);
                return;
            }
            // Only a result code of "0000" with at least one product continues, and only the first
            // product in the list is used.
            if (response.result.code.equals("0000") && response.result.product.size() > 0) {
                Response.Product product = response.result.product.get(0);
                if (product != null) {
                    SubscribeCancelEntity entity = new SubscribeCancelEntity(OnlineSetting.getInstance().getGameId(),
                            String.valueOf(Stove.getAccountInfo().getMember_no()),
                            itemID, Stove.getMarketType(), product.status.code);
                    JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(context, Request.Method.POST,
                            StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, entity, new SubscribeSuccessListener(this, listener), new SubscribeErrorListener(this, listener));
                    // Returning here leaves the outcome to the two Volley listeners, so the false
                    // report below is not also sent.
                    RequestManager.getInstance(context).addToRequestQueue(jsonRequest);
                    return;
                }
            }
        }
        listener.onResponse(false);
    }

    /**
     * Any store-side error becomes a plain false, whatever its code, message or body.
     */
    public void onError(String aCode, String aMsg, String rawData) {
        listener.onResponse(false);
    }
}
