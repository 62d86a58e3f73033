/*
 * Runs on a LoadTask worker thread. onTask calls getPush, which builds the push-state URL from the
 * current member number and sends a GET with the true flag, as the other logged-in calls do. Any
 * exception becomes loadFail, so the listener gets onLoadFail instead of onLoadSuccess.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads whether the game's push service is on for the logged-in member (GET, member number in
 * the path).
 */
public class GetPushLoader extends LoadTask<GetPushResult> {

    private static final String TAG = "GetPushLoader";

    private Context mContext;

    public GetPushLoader(Context context, OnLoadListener<GetPushResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public GetPushResult onTask() {
        GetPushResult result = null;

        try {
            result = getPush();
        } catch (Exception e) {
            // The exception itself is dropped. Any failure thrown by the request reaches the
            // listener as code 39001 with this one message, and LoadTask then ignores the null
            // result.
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private GetPushResult getPush() {
        StoveLogger.d(TAG, "getPush()");

        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE, Stove.getMemberNo());

        StoveUrlRequest request = new StoveUrlRequest();

        return (GetPushResult) request.requestGet(mContext, url, GetPushResult.class, true);
    }
}
