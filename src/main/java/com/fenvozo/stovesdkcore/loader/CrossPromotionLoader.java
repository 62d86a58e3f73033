/*
 * Fetches cross-promotion information with a GET to the member cross-promotion API, sending the
 * device's default language code, and returns a CrossPromotionResult. No request body is built.
 * Any exception is reported via loadFail with code 39001, and onTask returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Locale;

public class CrossPromotionLoader extends LoadTask<CrossPromotionResult> {

    private static final String TAG = "CrossPromotionLoader";

    private Context context;

    public CrossPromotionLoader(Context context, OnLoadListener<CrossPromotionResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public CrossPromotionResult onTask() {
        CrossPromotionResult result = null;

        try {
            result = getCrossPromotionInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private CrossPromotionResult getCrossPromotionInfo() {
        StoveLogger.d(TAG, "getCrossPromotionInfo()");

        StoveUrlRequest request = new StoveUrlRequest();

        // The cast matches the CrossPromotionResult class given as the parse target.
        return (CrossPromotionResult) request.requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION, CrossPromotionResult.class, true, Locale.getDefault().getLanguage());
    }
}
