/*
 * Reports an order's final state to the billing server as a LoadTask. onTask runs on a worker
 * thread, builds one body from the order id, status and message, and sends it as a PUT. LoadTask
 * then passes the BaseResult, or the 39001 failure, to the listener on the main thread. The
 * constructor sets the fields once, and only the worker thread reads them afterwards.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CompleteUpdateEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Updates an order's completion state on the server (StoveConfig.STOVE_ITEM_COMPLETE_UPDATE_COMPLETE
 * or _COMPLETE_FAIL) with a message, by a PUT on the order resource.
 */
public class CompleteUpdateLoader extends LoadTask<BaseResult> {

    private static final String TAG = "CompleteUpdateLoader";

    private Context mContext;
    private String orderId;
    private String status;
    private String message;

    public CompleteUpdateLoader(Context context, String orderId, String status, String message, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.mContext = context;
        this.orderId = orderId;
        this.status = status;
        this.message = message;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = completeUpdate();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult completeUpdate() {
        StoveLogger.d(TAG, "completeUpdate()");

        CompleteUpdateEntity completeUpdateEntity = new CompleteUpdateEntity(orderId, status, message);

        StoveUrlRequest request = new StoveUrlRequest();

        // The order URL is used as it stands and is not formatted with the order id, so the id
        // reaches the server only in the body.
        return request.requestPut(mContext, StoveURL.STOVE_SERVER_API_BILLING_ORDER, completeUpdateEntity, BaseResult.class, true);
    }
}
