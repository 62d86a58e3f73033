package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FindPasswordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Asks the server to mail a password reset to the given member id (an e-mail address), in the
 * device's language.
 */
public class FindPasswordLoader extends LoadTask<BaseResult> {

    private static final String TAG = "FindPasswordLoader";

    private Context mContext;
    private String memberId;

    public FindPasswordLoader(Context context, String memberId, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.memberId = memberId;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = findPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult findPassword() {
        StoveLogger.d(TAG, "findPassword()");

        FindPasswordEntity findPasswordEntity = new FindPasswordEntity(memberId);

        StoveUrlRequest request = new StoveUrlRequest();

        // The header carries the language of the mail (and the access token when logged in).
        return request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_FIND_PASSWORD, findPasswordEntity, BaseResult.class, true);
    }
}
