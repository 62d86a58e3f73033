/*
 * Ends the cancel flow with false on any Volley failure of the cancelled-subscription POST,
 * network or HTTP status alike.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import com.android.volley.VolleyError;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * The cancelled-subscription POST of CancelSubscribeCallback failed: the listener gets false.
 */
class SubscribeErrorListener implements com.android.volley.Response.ErrorListener {

    final CancelSubscribeCallback parent;
    private final OneStoreUtils.OnCancelListener listener;

    SubscribeErrorListener(CancelSubscribeCallback parent, OneStoreUtils.OnCancelListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Concatenating with an empty string logs a null error as "null" instead of throwing.
        StoveLogger.e("SubscribeErrorListener", "" + volleyError);
        listener.onResponse(false);
    }
}
