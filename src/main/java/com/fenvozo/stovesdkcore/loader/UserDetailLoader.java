package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads the profile of a member (the logged-in one or a friend) by member number: nickname,
 * status message and profile images (GET, member number in the path).
 */
public class UserDetailLoader extends LoadTask<UserDetailResult> {

    private static final String TAG = "UserDetailLoader";

    private Context mContext;
    private String memberNo;

    public UserDetailLoader(Context context, String memberNo, OnLoadListener<UserDetailResult> listener) {
        super(listener);
        this.mContext = context;
        this.memberNo = memberNo;
    }

    @Override
    public UserDetailResult onTask() {
        UserDetailResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = getUserDetail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private UserDetailResult getUserDetail() {
        StoveLogger.d(TAG, "getUserDetail()");

        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_USERDETAIL, memberNo);

        StoveUrlRequest request = new StoveUrlRequest();

        return (UserDetailResult) request.requestGet(mContext, url, UserDetailResult.class, true);
    }
}
