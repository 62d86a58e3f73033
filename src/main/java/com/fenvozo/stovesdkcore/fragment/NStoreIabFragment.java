package com.fenvozo.stovesdkcore.fragment;

import android.os.Bundle;

import com.nhn.nstore.billing.NStoreBilling;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Runs one N store purchase: item info, a server order id, the N store payment carrying that id,
 * then the server confirm with the store's payment id and receipt. Each outcome sends a
 * PurchaseModel notice and ends the screen. No restore record is kept: the purchase restore of
 * StoveCore reads only the Play inventory.
 */
public class NStoreIabFragment extends StoveCoreIabFragment {

    private final String TAG = "NStoreIabFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getIntent() != null) {
            this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String extra = getActivity().getIntent().getStringExtra("palmple_message");
            initPurchase(extra);

            getItemInfo(itemInfoListener);
        } else {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, "NStore Intent is null."));
            finish();
        }
    }

    /**
     * One server step's answer: code 0 goes on with onSuccess, 90001 refreshes the access token
     * and sends the step again, and any other code, a failed refresh, no answer (nullCode) or a
     * failed load ends the purchase through fail.
     */
    private abstract class StepListener<T extends BaseResult> implements LoadTask.OnLoadListener<T> {

        private final int nullCode;
        private final String nullMessage;

        StepListener(int nullCode, String nullMessage) {
            this.nullCode = nullCode;
            this.nullMessage = nullMessage;
        }

        abstract void onSuccess(T result);

        /** Sends the step again. */
        abstract void request();

        void fail(int code, String message) {
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message));
            finish();
        }

        @Override
        public void onLoadSuccess(T result) {
            if (result == null) {
                fail(nullCode, nullMessage);
            } else if (result.getReturn_code() == 0) {
                onSuccess(result);
            } else if (result.getReturn_code() == 90001) {
                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int returnCode, String returnMessage, String token) {
                        if (returnCode == 0 && !StoveUtils.isNull(token)) {
                            request();
                        } else {
                            fail(40000, "Session Error. Check Platform Server.");
                        }
                    }
                });
            } else {
                fail(result.getReturn_code(), result.getReturn_message());
            }
        }

        @Override
        public void onLoadFail(int resultCode, String resultMessage) {
            fail(resultCode, resultMessage);
        }
    }

    private StepListener<ItemInfoResult> itemInfoListener = new StepListener<ItemInfoResult>(40000, "Session Error. Check Platform Server.") {
        @Override
        void onSuccess(ItemInfoResult itemInfoResult) {
            marketItemID = itemInfoResult.getContext().getMarketItemID();
            marketItemPrice = itemInfoResult.getContext().getPrice();

            if (marketItemID == null) {
                fail(31111, "MarketItemId is null");
            } else {
                getOrderId(onOrderLoadListener);
            }
        }

        @Override
        void request() {
            getItemInfo(this);
        }
    };

    private StepListener<OrderResult> onOrderLoadListener = new StepListener<OrderResult>(40000, "Network Error.") {
        @Override
        void onSuccess(OrderResult orderResult) {
            orderId = orderResult.getContext().getOrderID();
            requestPayment();
        }

        @Override
        void request() {
            getOrderId(this);
        }
    };

    /**
     * The N store payment of marketItemID with the order id as payload. A payment the store did
     * not take is reported as 31002 with the order id.
     */
    private void requestPayment() {
        NStoreBilling.requestPayment(getActivity(), OnlineSetting.getInstance().getMarketGameId(), marketItemID, orderId,
                new NStoreBilling.PaymentCallback() {
                    @Override
                    public void onPaid(String paymentId, String receipt) {
                        StoveLogger.d(TAG, "Success to purchase. NStore Side. Starting OrderConfirm to StoveSide.");
                        confirmOrder(paymentId, receipt, confirmOrderListener);
                    }

                    @Override
                    public void onNotPaid(int code, String message) {
                        StoveLogger.d(TAG, "NStore payment failed : " + code + " " + message);
                        StoveToast.showToast(getActivity(), message);
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31002, message, orderId));
                        finish();
                    }
                });
    }

    /**
     * A confirm that fails keeps the order id in its notice; after a token refresh the confirm is
     * sent again with the same payment id and receipt.
     */
    private StepListener<ConfirmOrderResult> confirmOrderListener = new StepListener<ConfirmOrderResult>(-1, "confirmOrderResult is null") {
        @Override
        void onSuccess(ConfirmOrderResult confirmOrderResult) {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, confirmOrderResult.getReturn_code(), confirmOrderResult.getReturn_message(), orderId));
            finish();
        }

        @Override
        void request() {
            confirmOrder(marketOrderId, marketTokenId, this);
        }

        @Override
        void fail(int code, String message) {
            failToConfirmOrder(code, message);
        }
    };
}
