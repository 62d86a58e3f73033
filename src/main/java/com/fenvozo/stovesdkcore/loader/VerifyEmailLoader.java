/*
 * Requests a verification mail on a worker thread. verifyEmail puts the current member number into
 * the verify-email URL, wraps the address in a VerifyEmailEntity and posts it with the true flag,
 * returning the BaseResult. Any exception becomes loadFail(39001), so the listener gets onLoadFail
 * and the null result is dropped.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.VerifyEmailEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Asks the server to mail a verification link to the given e-mail address of the logged-in
 * member (member number in the path), in the device's language.
 */
public class VerifyEmailLoader extends LoadTask<BaseResult> {

    private static final String TAG = "VerifyEmailLoader";

    private Context mContext;
    private String email;

    public VerifyEmailLoader(Context context, String email, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.email = email;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        try {
            result = verifyEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult verifyEmail() {
        StoveLogger.d(TAG, "verifyEmail()");

        // The e-mail is fixed when the loader is built, but the member number is read from Stove
        // only when the task runs, so it follows whoever is logged in at that moment.
        String url = String.format(StoveURL.STOVE_SERVER_API_AUTH_VERIFY_EMAIL, Stove.getMemberNo());
        VerifyEmailEntity verifyEmailEntity = new VerifyEmailEntity(email);

        StoveUrlRequest request = new StoveUrlRequest();

        return request.requestPost(mContext, url, verifyEmailEntity, BaseResult.class, true);
    }
}
