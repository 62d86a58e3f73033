/*
 * Builds the SDK initialize request on a worker thread. initialize() takes the market game id from
 * the OnlineSetting singleton and the app version and device info from this context, posts them,
 * and returns the parsed InitializeResult. onTask turns any thrown exception into loadFail(39001),
 * so the LoadTask answers with onLoadFail and discards the null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Initializes the SDK on the server by posting the market game id, the app version and the
 * device. Sent before any login, so without the access token.
 */
public class InitializeLoader extends LoadTask<InitializeResult> {

    private static final String TAG = "InitializeLoader";

    private Context mContext;

    public InitializeLoader(Context context, OnLoadListener<InitializeResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public InitializeResult onTask() {
        InitializeResult result = null;

        try {
            result = initialize();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private InitializeResult initialize() {
        StoveLogger.d(TAG, "initialize()");

        // OnlineSetting must already hold the market game id when the task runs. All three values
        // are read on the worker thread at send time, not when the loader is built.
        InitializeEntity initializeEntity = new InitializeEntity(OnlineSetting.getInstance().getMarketGameId(),
                StoveUtils.getAppVersion(mContext), StoveUtils.getDeviceInfo(mContext));

        StoveUrlRequest request = new StoveUrlRequest();

        return (InitializeResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE, initializeEntity, InitializeResult.class, false);
    }
}
