/*
 * Runs the automatic login request as a LoadTask. onTask builds an AutoLoginEntity from the chosen
 * refresh token, app version, market game id, device info and push id. It posts that entity to the
 * auto-login API through StoveUrlRequest and returns the parsed reply directly. Any exception is
 * reported through loadFail with code 39001 and "Network Error.", and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class AutoLoginLoader extends LoadTask<AutoLoginResult> {

    private static final String TAG = "AutoLoginLoader";

    private Context mContext;
    private String mRefreshToken;

    /**
     * Constructor
     *
     * @param context
     * @param listener
     */
    public AutoLoginLoader(Context context, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        this.mContext = context;
    }

    /**
     * Constructor
     *
     * @param context
     * @param refresh_token
     * @param listener
     */
    public AutoLoginLoader(Context context, String refresh_token, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        this.mContext = context;
        this.mRefreshToken = refresh_token;
    }

    @Override
    public AutoLoginResult onTask() {

        AutoLoginResult result = null;

        try {
            result = autoLogin(mContext);
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private AutoLoginResult autoLogin(Context context) {
        StoveLogger.d(TAG, "autoLogin()");

        AutoLoginEntity autoLoginEntity = new AutoLoginEntity();

        String refreshToken = StoveShare.getLoginRefreshToken(context);

        // The constructor token (a tapped recent account, the guest) takes precedence. The refresh
        // token saved in StoveShare is used only when none is given, and with neither, no token is set.
        if (mRefreshToken != null) {
            autoLoginEntity.setRefresh_token(mRefreshToken);
        } else if (!StoveUtils.isNull(refreshToken)) {
            autoLoginEntity.setRefresh_token(refreshToken);
        }

        autoLoginEntity.setGame_version(StoveUtils.getAppVersion(context));
        autoLoginEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        autoLoginEntity.setDevice_info(StoveUtils.getDeviceInfo(context));

        // The stored auto-login flag is cleared before the request is sent, and this method never
        // sets it back, whatever the server answers.
        StoveShare.setAutoLogin(mContext, false);
        String m_GcmRegID = StoveShare.getGCMRegID(context);
        // When no push registration ID is stored, "" is sent instead of null.
        if (!StoveUtils.isNull(m_GcmRegID)) {
            autoLoginEntity.setPush_id(m_GcmRegID);
        } else {
            autoLoginEntity.setPush_id("");
        }


        StoveUrlRequest request = new StoveUrlRequest();

        // The cast relies on requestPost parsing the reply into the AutoLoginResult class passed
        // alongside.
        return (AutoLoginResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, autoLoginEntity, AutoLoginResult.class, false);
    }
}
