package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Turns the game's push service on or off for the logged-in member. Member number and the new
 * state ("true"/"false") both travel in the path of a PUT with an empty JSON body.
 */
public class SetPushLoader extends LoadTask<SetPushResult> {

    private static final String TAG = "SetPushLoader";

    private Context mContext;
    private boolean isActive;

    public SetPushLoader(Context context, boolean isActive, OnLoadListener<SetPushResult> listener) {
        super(listener);
        this.mContext = context;
        this.isActive = isActive;
    }

    @Override
    public SetPushResult onTask() {
        SetPushResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = setPush();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private SetPushResult setPush() {
        StoveLogger.d(TAG, "setPush()");

        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE, Stove.getMemberNo()) + isActive;

        StoveUrlRequest request = new StoveUrlRequest();

        return (SetPushResult) request.requestPut(mContext, url, new HashMap<String, String>(), SetPushResult.class, true);
    }
}
