/*
 * Posts an unregister request for one member: onTask calls unregister, which builds an
 * UnregisterEntity from the OnlineSetting market game id and the type given at construction, posts
 * it to the member-unregister URL and returns the answer as an UnregisterResult, or null once
 * loadFail has run.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.UnregisterEntity;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Unregisters the logged-in member from the game, with the unregister type the caller gives
 * (0 from the SDK's own drop-out).
 */
public class UnregisterLoader extends LoadTask<UnregisterResult> {

    private static final String TAG = "UnregisterLoader";

    private Context mContext;
    /**
     * Sent unchanged in the request body; no range check is made on it here.
     */
    private int unregisterType;

    public UnregisterLoader(Context context, int unregisterType, OnLoadListener<UnregisterResult> listener) {
        super(listener);
        this.mContext = context;
        this.unregisterType = unregisterType;
    }

    @Override
    public UnregisterResult onTask() {
        UnregisterResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = unregister();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private UnregisterResult unregister() {
        StoveLogger.d(TAG, "unregister()");

        // The market game id is read when the task runs, not when the loader is built, so
        // OnlineSetting must already hold it by then.
        UnregisterEntity unregisterEntity = new UnregisterEntity(OnlineSetting.getInstance().getMarketGameId(), unregisterType);

        StoveUrlRequest request = new StoveUrlRequest();

        return (UnregisterResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER, unregisterEntity, UnregisterResult.class, true);
    }
}
