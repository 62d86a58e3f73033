package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Links a Facebook user id to the logged-in member. The id travels at the end of the path of a
 * PUT with an empty JSON body.
 */
public class SetFacebookIdLoader extends LoadTask<BaseResult> {

    private static final String TAG = "SetFacebookIdLoader";

    private Context mContext;
    private String facebookId;

    public SetFacebookIdLoader(Context context, String facebookId, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.facebookId = facebookId;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = setFacebookId();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult setFacebookId() {
        StoveLogger.d(TAG, "setFacebookId()");

        String url = StoveURL.STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID + facebookId;

        StoveUrlRequest request = new StoveUrlRequest();

        return request.requestPut(mContext, url, new HashMap<String, String>(), BaseResult.class, true);
    }
}
