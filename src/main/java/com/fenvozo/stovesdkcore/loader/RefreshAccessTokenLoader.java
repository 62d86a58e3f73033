package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenEntity;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Gets a new access token for the current account by posting its refresh token. The old access
 * token may have expired, so it is not sent.
 */
public class RefreshAccessTokenLoader extends LoadTask<RefreshAccessTokenResult> {

    private static final String TAG = "RefreshAccessTokenLoader";

    private Context mContext;

    public RefreshAccessTokenLoader(Context context, OnLoadListener<RefreshAccessTokenResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public RefreshAccessTokenResult onTask() {
        RefreshAccessTokenResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = refreshAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private RefreshAccessTokenResult refreshAccessToken() {
        StoveLogger.d(TAG, "refreshAccessToken()");

        // The refresh token is the one of the account in Stove: "" when no account is set, which
        // the server refuses.
        RefreshAccessTokenEntity refreshAccessTokenEntity = new RefreshAccessTokenEntity(Stove.getRefreshToken(),
                OnlineSetting.getInstance().getMarketGameId());

        StoveUrlRequest request = new StoveUrlRequest();

        return (RefreshAccessTokenResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN, refreshAccessTokenEntity, RefreshAccessTokenResult.class, false);
    }
}
