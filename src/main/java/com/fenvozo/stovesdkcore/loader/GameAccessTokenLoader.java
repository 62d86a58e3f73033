/*
 * Fetches a game access token as a LoadTask. onTask runs on a worker thread, posts the market game
 * id to the game-access-token endpoint and casts the answer to GameAccessTokenResult. LoadTask
 * then gives that result to the listener's onLoadSuccess on the main thread, or the 39001 failure
 * instead.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GameAccessTokenEntity;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Gets the game access token of the logged-in member for this game.
 */
public class GameAccessTokenLoader extends LoadTask<GameAccessTokenResult> {

    private static final String TAG = "GameAccessTokenLoader";

    private Context mContext;

    public GameAccessTokenLoader(Context context, OnLoadListener<GameAccessTokenResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public GameAccessTokenResult onTask() {
        GameAccessTokenResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = getGameAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private GameAccessTokenResult getGameAccessToken() {
        StoveLogger.d(TAG, "getGameAccessToken()");

        // The game id is read from the OnlineSetting singleton when the task runs, not when it is
        // built, so the value sent is the one set at that moment.
        GameAccessTokenEntity gameAccessTokenEntity = new GameAccessTokenEntity(OnlineSetting.getInstance().getMarketGameId());

        StoveUrlRequest request = new StoveUrlRequest();

        // A cast that fails here throws inside onTask, so it also ends as code 39001.
        return (GameAccessTokenResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN, gameAccessTokenEntity, GameAccessTokenResult.class, true);
    }
}
