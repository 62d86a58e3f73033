/*
 * Turns the server's JSON answer into one boolean for the cancel listener, which hears the outcome
 * only through this class or SubscribeErrorListener.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * Server answer to the cancelled-subscription POST of CancelSubscribeCallback: return_code 0 is
 * success.
 */
class SubscribeSuccessListener implements com.android.volley.Response.Listener<JSONObject> {

    final CancelSubscribeCallback parent;
    private final OneStoreUtils.OnCancelListener listener;

    SubscribeSuccessListener(CancelSubscribeCallback parent, OneStoreUtils.OnCancelListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Starts false, so a missing or non-numeric return_code answers false; for example
        // {"return_code":5} answers false and {"return_code":0} true.
        boolean success = false;
        try {
            success = jsonObject.getInt("return_code") == 0;
        } catch (Exception e) {
            StoveLogger.e("SubscribeSuccessListener", "", e);
        }
        // Reached whatever the parse gave, so the listener is answered exactly once.
        listener.onResponse(success);
    }
}
