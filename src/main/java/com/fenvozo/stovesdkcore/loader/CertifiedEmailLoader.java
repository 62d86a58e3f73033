/*
 * A LoadTask whose onTask builds the certified-email URL from the stored member number, sends a
 * GET through StoveUrlRequest and returns the parsed CertifiedEmailResult. An exception thrown on
 * the way is caught and reported as loadFail 39001 "Network Error.", and null is returned.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads whether the logged-in member's e-mail address is certified (GET, member number at the
 * end of the path).
 */
public class CertifiedEmailLoader extends LoadTask<CertifiedEmailResult> {

    private static final String TAG = "CertifiedEmailLoader";

    private Context mContext;

    public CertifiedEmailLoader(Context context, OnLoadListener<CertifiedEmailResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public CertifiedEmailResult onTask() {
        CertifiedEmailResult result = null;

        try {
            result = getCertifiedEmail();
        } catch (Exception e) {
            // The exception is not rethrown, so the listener learns of the failure only through
            // loadFail.
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private CertifiedEmailResult getCertifiedEmail() {
        StoveLogger.d(TAG, "getCertifiedEmail()");

        // The member number is appended as it stands, so the URL constant must already end with
        // whatever separator the path needs.
        String url = StoveURL.STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo();

        StoveUrlRequest request = new StoveUrlRequest();

        return (CertifiedEmailResult) request.requestGet(mContext, url, CertifiedEmailResult.class, true);
    }
}
