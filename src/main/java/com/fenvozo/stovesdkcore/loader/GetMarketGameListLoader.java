/*
 * A LoadTask whose onTask sends one GET to a fixed StoveURL constant and returns the parsed
 * GetMarketGameListResult. The loader takes no per-call parameters, so every run asks for the same
 * list. An exception is caught and reported as loadFail 39001 "Network Error.", with null
 * returned.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads the game's cash item list for its market (GET; the game, currency and nation are in the
 * URL StoveURL built).
 */
public class GetMarketGameListLoader extends LoadTask<GetMarketGameListResult> {

    private static final String TAG = "GetMarketGameListLoader";

    private Context mContext;

    public GetMarketGameListLoader(Context context, OnLoadListener<GetMarketGameListResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public GetMarketGameListResult onTask() {
        GetMarketGameListResult result = null;

        try {
            result = getMarketGameList();
        } catch (Exception e) {
            // The exception is caught here rather than passed on, so onTask itself never throws.
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private GetMarketGameListResult getMarketGameList() {
        StoveLogger.d(TAG, "getMarketGameList()");

        StoveUrlRequest request = new StoveUrlRequest();

        // The value returned by requestGet is cast to the result type passed in with it.
        return (GetMarketGameListResult) request.requestGet(mContext, StoveURL.STOVE_SERVER_API_BILLING_MARKET_GAME_LIST, GetMarketGameListResult.class, true);
    }
}
