package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Second step of OneStoreUtils.cancelRequest: with the item's store id from the item info, it asks
 * the T store to cancel the subscription; CancelSubscribeCallback takes the store's answer. Any
 * failure on the way answers the listener with false.
 */
class CancelItemInfoListener implements LoadTask.OnLoadListener<ItemInfoResult> {

    private static final String TAG = "CancelItemInfoListener";

    private final IapPlugin plugin;
    private final OneStoreUtils.OnCancelListener listener;
    private final String itemID;
    private final Context context;

    CancelItemInfoListener(IapPlugin plugin, OneStoreUtils.OnCancelListener listener, String itemID, Context context) {
        this.plugin = plugin;
        this.listener = listener;
        this.itemID = itemID;
        this.context = context;
    }

    @Override
    public void onLoadSuccess(ItemInfoResult result) {
        if (result == null || result.getReturn_code() != 0 || result.getContext() == null) {
            StoveLogger.d(TAG, "item info failed : " + (result == null ? "null" : result.getReturn_code() + " " + result.getReturn_message()));
            listener.onResponse(false);
            return;
        }
        String payload = OneStoreUtils.makeCommandCancelSubscriptionRequest(result.getContext().getMarketItemID());
        Bundle rspBundle = plugin.sendCommandRequest(payload, new CancelSubscribeCallback(this, listener, itemID, context));
        // As in historyRequest, a missing "req.id" means the request was not taken.
        if (rspBundle == null || !rspBundle.containsKey("req.id")) {
            listener.onResponse(false);
        }
    }

    @Override
    public void onLoadFail(int errorCode, String message) {
        StoveLogger.d(TAG, "item info failed : " + errorCode + " " + message);
        listener.onResponse(false);
    }
}
