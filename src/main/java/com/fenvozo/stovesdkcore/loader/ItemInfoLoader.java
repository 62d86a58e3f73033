/*
 * Fetches one item's details off the main thread. onTask calls getItemInfo, which puts the item id
 * into the billing-item URL template, sends a GET with the true flag and casts the answer to
 * ItemInfoResult. If that throws, loadFail(39001) replaces the success callback.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads one platform item by its item id: its store item id, price and subscription flag (GET,
 * item id in the path).
 */
public class ItemInfoLoader extends LoadTask<ItemInfoResult> {

    private static final String TAG = "ItemInfoLoader";

    private Context mContext;
    private String itemId;

    public ItemInfoLoader(Context context, String itemId, OnLoadListener<ItemInfoResult> listener) {
        super(listener);
        this.mContext = context;
        this.itemId = itemId;
    }

    @Override
    public ItemInfoResult onTask() {
        ItemInfoResult result = null;

        try {
            result = getItemInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private ItemInfoResult getItemInfo() {
        StoveLogger.d(TAG, "getItemInfo()");

        // itemId goes into the path exactly as given, with no URL encoding here, so callers must
        // pass an id that is already safe in a path.
        String url = String.format(StoveURL.STOVE_SERVER_API_BILLING_ITEM, itemId);

        StoveUrlRequest request = new StoveUrlRequest();

        return (ItemInfoResult) request.requestGet(mContext, url, ItemInfoResult.class, true);
    }
}
