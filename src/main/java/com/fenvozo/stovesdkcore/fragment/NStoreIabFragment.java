package com.fenvozo.stovesdkcore.fragment;

import android.os.Bundle;

import com.nhn.nstore.billing.NStoreBilling;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.LoadTask;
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

    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int returnCode = itemInfoResult.getReturn_code();
                String returnMessage = itemInfoResult.getReturn_message();
                if (returnCode == 0) {
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();

                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null"));
                        finish();
                    } else {
                        getOrderId(onOrderLoadListener);
                    }
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server."));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage));
                    finish();
                }
            } else {
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server."));
                finish();
            }
        }

        @Override
        public void onLoadFail(int resultCode, String resultMessage) {
            StoveToast.showDevToast(getActivity(), "Purchase", resultCode, resultMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, resultCode, resultMessage));
            finish();
        }
    };

    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int returnCode = orderResult.getReturn_code();
                String returnMessage = orderResult.getReturn_message();
                if (returnCode == 0) {
                    orderId = orderResult.getContext().getOrderID();
                    requestPayment();
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server."));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage));
                    finish();
                }
            } else {
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error."));
                finish();
            }
        }

        @Override
        public void onLoadFail(int resultCode, String resultMessage) {
            StoveToast.showDevToast(getActivity(), "Purchase", resultCode, resultMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, resultCode, resultMessage));
            finish();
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

    private LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {
        @Override
        public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
            if (confirmOrderResult != null) {
                int returnCode = confirmOrderResult.getReturn_code();
                String returnMessage = confirmOrderResult.getReturn_message();
                if (returnCode == 0) {
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId));
                    finish();
                } else if (returnCode == 90001) {
                    // The confirm is sent again with the same payment id and receipt.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                confirmOrder(marketOrderId, marketTokenId, confirmOrderListener);
                            } else {
                                failToConfirmOrder(40000, "Session Error. Check Platform Server.");
                            }
                        }
                    });
                } else {
                    failToConfirmOrder(returnCode, returnMessage);
                }
            } else {
                failToConfirmOrder(-1, "confirmOrderResult is null");
            }
        }

        @Override
        public void onLoadFail(int resultCode, String resultMessage) {
            failToConfirmOrder(resultCode, resultMessage);
        }
    };
}
