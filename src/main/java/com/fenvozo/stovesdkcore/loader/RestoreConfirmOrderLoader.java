/*
 * Confirms a restored purchase as a LoadTask. The constructor stores the order ids, the store
 * token and four member and nickname numbers. onTask, on a worker thread, packs them into one body
 * and posts it to the confirm-order endpoint. The parsed ConfirmOrderResult, or the 39001 failure,
 * reaches the listener on the main thread, but if LoadManager.cancel runs first the listener
 * receives nothing.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.RestoreConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Confirms a restored order to the server: the platform order id, the store order id with its
 * purchase token (Google) or receipt (T store), and the buyer and receiver numbers of the saved
 * restore record.
 */
public class RestoreConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

    private static final String TAG = "RestoreConfirmOrderLoader";

    private Context mContext;
    private String orderId;
    private String marketOrderId;
    private String marketToken;
    private long nickNameNo;
    private long receiverMemberNo;
    private long senderNickNameNo;
    private long receiverNickNameNo;

    public RestoreConfirmOrderLoader(Context context, String orderId, String marketOrderId, String marketToken,
                                     long nickNameNo, long receiverMemberNo, long senderNickNameNo, long receiverNickNameNo,
                                     OnLoadListener<ConfirmOrderResult> listener) {
        super(listener);
        this.mContext = context;
        this.orderId = orderId;
        this.marketOrderId = marketOrderId;
        this.marketToken = marketToken;
        this.nickNameNo = nickNameNo;
        this.receiverMemberNo = receiverMemberNo;
        this.senderNickNameNo = senderNickNameNo;
        this.receiverNickNameNo = receiverNickNameNo;
    }

    @Override
    public ConfirmOrderResult onTask() {
        // This stays null unless the post returns. A null answer that comes without an exception
        // reaches onLoadSuccess as null.
        ConfirmOrderResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = confirmOrder();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private ConfirmOrderResult confirmOrder() {
        StoveLogger.d(TAG, "confirmOrder()");

        // The arguments keep the constructor's order. All four numbers are long, so swapping two
        // of them still compiles and silently sends the wrong values.
        RestoreConfirmOrderEntity restoreConfirmOrderEntity = new RestoreConfirmOrderEntity(orderId, marketOrderId, marketToken,
                nickNameNo, receiverMemberNo, senderNickNameNo, receiverNickNameNo);

        StoveUrlRequest request = new StoveUrlRequest();

        // This is the same endpoint PurchaseConfirmLoader posts to, but the body here is built
        // from the restore record's token and numbers instead of the signed purchase data.
        return (ConfirmOrderResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER, restoreConfirmOrderEntity, ConfirmOrderResult.class, true);
    }
}
