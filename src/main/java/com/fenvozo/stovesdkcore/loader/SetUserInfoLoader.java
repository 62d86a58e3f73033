/*
 * Updates one user-info value on a worker thread. setUserInfo wraps the type code and the new
 * value in a SetUserInfoEntity and sends it as the body of a PUT with the true flag, returning the
 * plain BaseResult code and message. onTask maps any exception to loadFail(39001).
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.SetUserInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Changes one value of the logged-in member's user info by a PUT of its type and value (type 2
 * is the password).
 */
public class SetUserInfoLoader extends LoadTask<BaseResult> {

    private static final String TAG = "SetUserInfoLoader";

    private Context mContext;
    private int type;
    private String value;

    public SetUserInfoLoader(Context context, int type, String value, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.type = type;
        this.value = value;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        try {
            result = setUserInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult setUserInfo() {
        StoveLogger.d(TAG, "setUserInfo()");

        // type and value are sent unchanged. Nothing here checks that the value suits the type, so
        // callers must check it first, including a new password under type 2.
        SetUserInfoEntity setUserInfoEntity = new SetUserInfoEntity(type, value);

        StoveUrlRequest request = new StoveUrlRequest();

        return request.requestPut(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_SET_USERINFO, setUserInfoEntity, BaseResult.class, true);
    }
}
