/*
 * Sends a purchase confirmation on a worker thread. The constructor only stores the store purchase
 * data and the buyer, and confirmPurchase packs them into a PurchaseConfirmEntity posted with the
 * true flag to the confirm-order endpoint. The reply comes back as a ConfirmOrderResult. Any
 * exception becomes loadFail(39001), so the listener gets onLoadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.PurchaseConfirmEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Confirms to the server a store purchase found again at restore: the platform order id (the
 * purchase's payload), the store order id, the signed purchase data and the buyer from the saved
 * restore record.
 */
public class PurchaseConfirmLoader extends LoadTask<ConfirmOrderResult> {

    private static final String TAG = "PurchaseConfirmLoader";

    private Context mContext;
    /**
     * originalJson and signature are passed on to the entity unchanged.
     */
    private String originalJson;
    private String marketOrderId;
    private String orderId;
    private String signature;
    /**
     * The member number comes from the caller rather than from Stove at send time.
     */
    private long memberNo;
    private String subscribeYn;

    public PurchaseConfirmLoader(Context context, String originalJson, String marketOrderId, String orderId,
                                 String signature, long memberNo, String subscribeYn, OnLoadListener<ConfirmOrderResult> listener) {
        super(listener);
        this.mContext = context;
        this.originalJson = originalJson;
        this.marketOrderId = marketOrderId;
        this.orderId = orderId;
        this.signature = signature;
        this.memberNo = memberNo;
        this.subscribeYn = subscribeYn;
    }

    @Override
    public ConfirmOrderResult onTask() {
        ConfirmOrderResult result = null;

        try {
            result = confirmPurchase();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private ConfirmOrderResult confirmPurchase() {
        StoveLogger.d(TAG, "confirmPurchase()");

        // The entity takes orderId before marketOrderId, the reverse of this constructor's order
        // (originalJson, marketOrderId, orderId, signature, memberNo, subscribeYn). Swapping the
        // two strings at a call site would send each id in the other's place.
        PurchaseConfirmEntity purchaseConfirmEntity = new PurchaseConfirmEntity(orderId, marketOrderId, originalJson, signature,
                memberNo, subscribeYn);

        StoveUrlRequest request = new StoveUrlRequest();

        return (ConfirmOrderResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER, purchaseConfirmEntity, ConfirmOrderResult.class, true);
    }
}
