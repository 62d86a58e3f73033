package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LogoutEntity;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Logs the member out on the server: posts the refresh token of the current account with the
 * access token in the header, so the server drops both.
 */
public class LogoutLoader extends LoadTask<LogoutResult> {

    private static final String TAG = "LogoutLoader";

    private Context mContext;

    public LogoutLoader(Context context, OnLoadListener<LogoutResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public LogoutResult onTask() {
        LogoutResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = logout();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private LogoutResult logout() {
        StoveLogger.d(TAG, "logout()");

        LogoutEntity logoutEntity = new LogoutEntity(Stove.getRefreshToken());

        StoveUrlRequest request = new StoveUrlRequest();

        return (LogoutResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGOUT, logoutEntity, LogoutResult.class, true);
    }
}
