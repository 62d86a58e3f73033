/*
 * Runs a password check for the logged-in member as a LoadTask. LoadManager.startLoad runs onTask
 * on a worker thread, and onTask posts the password to the member check-password endpoint.
 * LoadTask then hands the parsed BaseResult, or the loadFail code, to the listener on the main
 * thread.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CheckPasswordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Checks the logged-in member's current password (10101 when it does not match).
 */
public class CheckPasswordLoader extends LoadTask<BaseResult> {

    private static final String TAG = "CheckPasswordLoader";

    private Context mContext;
    private String password;

    public CheckPasswordLoader(Context context, String password, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.password = password;
    }

    @Override
    public BaseResult onTask() {
        // Stays null on failure. A request that returns null without throwing also ends here, and
        // then the listener's onLoadSuccess receives null.
        BaseResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = checkPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult checkPassword() {
        StoveLogger.d(TAG, "checkPassword()");

        CheckPasswordEntity checkPasswordEntity = new CheckPasswordEntity(password);

        StoveUrlRequest request = new StoveUrlRequest();

        // The final true matches the other loaders sent after login, which carry the access token
        // in the header.
        return request.requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD, checkPasswordEntity, BaseResult.class, true);
    }
}
