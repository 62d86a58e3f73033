/*
 * Runs a Google Play in-app purchase inside a fragment as a chain of asynchronous callbacks:
 * server item info, IabHelper setup, an inventory query, a new server order id, the Play purchase
 * flow with that order id as developer payload, and server confirmation. Each callback starts the
 * next stage and writes shared fields (subscribeYn, marketItemID, orderId, mPurchase) that later
 * stages read. Most failure branches send a PurchaseModel through StoveNotifier and finish.
 * mHelper must finish setup before inventory or purchase calls, and it is disposed and nulled on
 * destroy or detach. If an activity result arrives while mHelper is null, the helper is rebuilt in
 * Restore mode just to hand that result over.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class GoogleIabFragment extends StoveCoreIabFragment {

    private final String TAG = "GoogleIabFragment";

    // The helper object
    private IabHelper mHelper;
    // Market Purchase Data
    private Purchase mPurchase;

    /**
     * Request code given to both launchPurchaseFlow calls; the purchase result comes back through
     * onActivityResult carrying it.
     */
    private static final int RC_REQUEST = 10001; // arbitrary code for request result
    /**
     * Upper bound for retryOrderConfirm. retryCount starts at 0 and is never reset, so one
     * fragment instance makes at most three extra confirmOrder calls through that method.
     */
    private static final int CONST_RETRY_COUNT = 3;

    /**
     * "Y" selects the subscription flow ("subs") and skips consumption after confirmation. "N" or
     * null is treated as a one-time item that is consumed. It stays "N" until item info arrives.
     */
    private String  subscribeYn = "N";

    /**
     * Init starts a new purchase from the inventory query. Restore only rebuilds the helper so it
     * can process a pending activity result.
     */
    private enum GoogleBilingType {
        Init    ,
        Restore ,
    }

    /**
     * Shared by every confirmation path that calls retryOrderConfirm, so retries used by one path
     * reduce what is left for the others.
     */
    private int retryCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent no request id or message is read and no purchase stage starts.
        if (getActivity().getIntent() != null) {
            // Read before anything else because nearly every notification sent later carries
            // requestId.
            this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String extra = getActivity().getIntent().getStringExtra("palmple_message");
            initPurchase(extra);

            // First server call of the chain; its result lands in itemInfoListener.
            getItemInfo(itemInfoListener);
        }
    }

    /**
     * Return code 0 stores the item fields and moves on to billing setup. 90001 refreshes the
     * access token and re-issues the same request with this listener. Any other code, or a null
     * result, is reported and ends the fragment.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int returnCode = itemInfoResult.getReturn_code();
                String returnMessage = itemInfoResult.getReturn_message();
                if (returnCode == 0) {
                    // Check AutoPayment
                    subscribeYn = itemInfoResult.getContext().getSubscribe_yn();
                    // Used as the SKU for the inventory lookup, the purchase launch and the SKU
                    // match in mPurchaseFinishedListener, so a null value stops the flow before
                    // billing setup.
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();

                    //Item Info Result Check
                    if(marketItemID == null) {
                        //marketItemId is null
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null"));

                        finish();

                    } else {
                        //marketItemId is not null
                        googleBillingInIt();
                    }
                } else if (returnCode == 90001) {
                    // After a successful refresh the item request repeats with this same listener,
                    // so another 90001 triggers another refresh.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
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
                // A null result is reported with the same 40000 session error as a failed token
                // refresh.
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

    /**
     * The request code, result code and intent are only read in Restore mode, so placeholders are
     * passed here.
     */
    private void googleBillingInIt() {
        googleBilling(GoogleBilingType.Init, -1, -1, null);
    }

    /**
     * Checks the billing key, creates a new IabHelper, and starts its asynchronous setup. When
     * setup succeeds, Init queries inventory and Restore hands the saved activity result to the
     * helper. Setup failure is reported with the helper's own response code and message.
     */
    private void googleBilling(GoogleBilingType bilingType, final int requestCode, final int resultCode, final Intent data) {
        StoveLogger.d(TAG, "googleBilling() - " + bilingType);

        // If the stored key is missing, the purchase ends with 31109 before any helper is created.
        String inAppBillingKey = StoveShare.getInAppBillingKey(getActivity());

        //inAppBillingKey null check
        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d(TAG, "mInAppBillingKey != null");
        } else {
            //inAppBillingKey is null
            StoveLogger.i(TAG, "mInAppBillingKey == null");
            StoveToast.showDevToast(getActivity(), "Purchase", 31109, "InappBillingKey is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31109, "InappBillingKey is null"));

            finish();
            return;
        }

        // IabHelper is built on the activity, so a missing or finishing activity stops here
        // without a notification.
        if (getActivity() == null || getActivity().isFinishing()) return;

        mHelper = new IabHelper(getActivity(), inAppBillingKey);

        // Helper debug output follows the SDK-wide log flag.
        mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d(TAG, "IabHelper Setup finished.");
                if (result.isFailure()) {
                    StoveToast.showToast(getActivity(), "IabHelper Problem setting up in-app billing(" + bilingType + "): " + result);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));

                    if(bilingType == GoogleBilingType.Restore) {
                        StoveLogger.d(TAG, "Restore - initHelper is fail");
                    }

                    finish();
                    return;
                }

                // onDestroy or onDetach can null mHelper while setup is still pending. This check
                // stops the code from using a disposed helper.
                if (mHelper == null) {
                    StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null."));

                    finish();
                    return;
                }

                StoveLogger.d(TAG, "IabHelper Setup successful");

                switch (bilingType) {
                    case Init:
                        StoveLogger.d(TAG, "Querying inventory.");
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                        break;
                    case Restore:
                        StoveLogger.d(TAG, "Restore Mode - call mPurchaseFinishedListener");
                        // If the helper does not claim the result, onActivityResult now sees a
                        // non-null mHelper and passes the result through handleActivityResult
                        // again instead of entering Restore a second time.
                        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                            StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
                        } else {
                            onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Decides, from what the account already owns, whether to finish an earlier purchase or start
     * a new order.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            StoveLogger.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null."));

                finish();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                StoveToast.showToast(getActivity(), "Failed to query inventory: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));

                finish();
                return;
            }

            StoveLogger.d(TAG, "Query inventory was successful.");

            StoveLogger.d(TAG, "inventory = " + inventory.hasPurchase(marketItemID));

            // Do we have the User Item?
            if (inventory.hasPurchase(marketItemID)) {
                // user have item

                mPurchase = inventory.getPurchase(marketItemID);

                // Play does not let the user buy a one-time item again while it is owned, so it
                // must be confirmed or consumed before a new order can start.
                if (mPurchase.getItemType().equals("inapp")) {
                    StoveLogger.d(TAG, "We have Item. Consuming it.");
                    String developerPayload = inventory.getPurchase(marketItemID).getDeveloperPayload();
                    StoveLogger.d(TAG, "developerPayload : " + developerPayload);

                    // The developer payload is the order id passed to launchPurchaseFlow earlier,
                    // so restoring it ties this confirmation and its notifications to that earlier
                    // order.
                    orderId = developerPayload;

                    /* inApp */
                    if (!StoveUtils.isNull(mPurchase.getOrderId()) && !StoveUtils.isNull(mPurchase.getToken())) {
                        confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                    } else {
                        mHelper.consumeAsync(inventory.getPurchase(marketItemID), mConsumeAvalableCheckListener);
                    }
                } else {
                    StoveLogger.d(TAG, "We have Item(Subscribe)");

                    // An owned subscription is not confirmed here; the code goes straight to
                    // requesting a new order.
                    getOrderId(onOrderLoadListener);
                }
            } else {
                getOrderId(onOrderLoadListener);
            }

        }
    };

    /**
     * Return code 0 consumes one-time items, reports success with orderId, removes the saved
     * restore info and closes the activity. 90001 refreshes the token and confirms again. 20025
     * consumes the item and then requests a fresh order. Other codes and null results go through
     * retryOrderConfirm before failing.
     */
    private LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {
        @Override
        public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
            if (confirmOrderResult != null) {
                int returnCode = confirmOrderResult.getReturn_code();
                String returnMessage = confirmOrderResult.getReturn_message();
                if (returnCode == 0) {
                    //subscribe_yn Y, N
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Success is reported without waiting for consumption to finish; the consume
                    // result is only logged by mConsumeFinishedListener.
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId));
                    // Clears the record written by saveRestoreOrderInfo before the purchase
                    // launch, keyed by orderId.
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                // A confirmation re-sent after a refresh does not count against
                                // retryCount.
                                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                            } else {
                                // While retries remain, retryOrderConfirm re-sends the request and
                                // nothing is reported. The session error is reported only once
                                // retries are used up, and this branch does not finish the
                                // fragment.
                                if (!retryOrderConfirm()) {
                                    StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
                                }
                            }

                        }
                    });
                } else if (returnCode == 20025) {
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            // The item is consumed as in the success path so that the new order
                            // started below can be purchased.
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Starts a new order after consumption is requested, without waiting for it to
                    // finish.
                    getOrderId(onOrderLoadListener);
                } else {
                    if (!retryOrderConfirm()) {
                        failToConfirmOrder(returnCode, returnMessage);
                    }
                }
            } else {
                if (!retryOrderConfirm()) {
                    failToConfirmOrder(-1, "confirmOrderResult is null");
                }
            }
        }

        @Override
        public void onLoadFail(int resultCode, String resultMessage) {
            if (!retryOrderConfirm()) {
                // Once retries are used up, the item is still consumed so it does not stay owned,
                // and then the failure is reported.
                mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                failToConfirmOrder(resultCode, resultMessage);
            }
        }
    };

    /**
     * Returns true while retries remain and re-sends confirmation for mPurchase if it is set. For
     * example, calls made with retryCount at 0, 1 and 2 return true and leave it at 3, and the
     * fourth call returns false, which tells the caller to report the failure itself.
     */
    private boolean retryOrderConfirm() {
        StoveLogger.i(TAG, "retryOrderConfirm()");
        if (retryCount < CONST_RETRY_COUNT) {
            retryCount++;
            if (mPurchase != null) {
                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
            }
            return true;
        }
        return false;
    }

    /**
     * On return code 0 it stores the new orderId and launches the Play purchase flow with that
     * orderId as developer payload. 90001 refreshes the token and requests the order again. Other
     * codes and null results are reported and end the fragment.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int returnCode = orderResult.getReturn_code();
                String returnMessage = orderResult.getReturn_message();
                if (returnCode == 0) {
                    //save OrderId
                    orderId = orderResult.getContext().getOrderID();

                    if (!StoveUtils.isNull(subscribeYn) && subscribeYn.equals("Y")) {
                        // The subscription launch saves no restore info, unlike the one-time path
                        // below.
                        mHelper.launchPurchaseFlow(getActivity(), marketItemID, "subs", RC_REQUEST,
                                mPurchaseFinishedListener, orderId);
                    } else {
                        // Saved before the purchase flow opens, so the order is recorded even if
                        // the flow never returns. It is removed by orderId on confirmation
                        // success, purchase failure or a payload mismatch.
                        saveRestoreOrderInfo();

                        mHelper.launchPurchaseFlow(getActivity(), marketItemID, RC_REQUEST,
                                mPurchaseFinishedListener, orderId);
                    }
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String token) {
                            if (returnCode == 0 && !StoveUtils.isNull(token)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));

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

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            StoveLogger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            StoveLogger.d(TAG, "Purchase Response: " + result.getResponse() + "Purchase Message: " + result.getMessage());

            // Stored before checking the result, because the confirmation retry and refresh paths
            // read the purchase from this field.
            mPurchase = purchase;

            // result failure
            if (result.isFailure()) {
                StoveLogger.e(TAG, "GooglePlayBilling Error: " + result.getMessage());
                StoveToast.showToast(getActivity(), result.getMessage());

                // The local codes -1001 to -1008 map by a fixed offset to 31101 to 31108. For
                // example, -1003 is reported as 31103. Any other response is reported as 31002.
                switch (result.getResponse()) {
                    case -1001:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31101, result.getMessage(), orderId));
                        break;
                    case -1002:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31102, result.getMessage(), orderId));
                        break;
                    case -1003:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31103, result.getMessage(), orderId));
                        break;
                    case -1004:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31104, result.getMessage(), orderId));
                        break;
                    case -1005:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, result.getMessage(), orderId));
                        break;
                    case -1006:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31106, result.getMessage(), orderId));
                        break;
                    case -1007:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31107, result.getMessage(), orderId));
                        break;
                    case -1008:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, result.getMessage(), orderId));
                        break;
                    default:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31002, result.getMessage(), orderId));
                        break;
                }

                // A failed purchase leaves no order to restore, so its saved record is cleared
                // before finishing.
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

                finish();
                return;
            }

            // check marketItemID
            if (purchase.getSku().equals(marketItemID)) {

                // Outside the "live" launching zone the purchase details are logged, and
                // subscriptions are confirmed without the payload check below.
                if (!OnlineSetting.getInstance().getLaunchingZone().equals("live")) {
                    StoveLogger.i(TAG, "developerPayLoad  : " + purchase.getDeveloperPayload());
                    StoveLogger.i(TAG, "marketOrderId  : " + purchase.getOrderId());
                    StoveLogger.i(TAG, "orderId  : " + orderId);
                    StoveLogger.i(TAG, "originalJosn  : " + purchase.getOriginalJson());

                    if(purchase.getItemType().equals("subs")){
                        confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                        return;
                    }
                }

                // The payload must equal the orderId created for this purchase. On mismatch the
                // purchase is reported as 31113, the restore info is cleared, and the activity
                // closes without confirmation.
                if (!purchase.getDeveloperPayload().equals(orderId)) {
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31113, "Payload verification fail. check hack.", orderId));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                }
            }
        }
    };

    /**
     * Gives billing results to mHelper. When mHelper is null, for example after dispose, a new
     * helper is built in Restore mode, and the result is handled after setup finishes.
     * super.onActivityResult runs at the end for every result, in addition to the earlier call for
     * results the helper did not claim.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            StoveLogger.e(TAG, "mHelper is not null");
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app billing...
                super.onActivityResult(requestCode, resultCode, data);

                StoveLogger.d(TAG, "onActivityResult requestCode,  resultCode, data = " + requestCode + "," + resultCode + "," + data);
            } else {
                StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            StoveLogger.e(TAG, "mHelper is null");
            googleBilling(GoogleBilingType.Restore, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes pending setup and inventory callbacks take their helper-is-null
        // branches instead of using a disposed helper.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Whichever of onDestroy or onDetach runs second finds mHelper null and skips disposal.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        super.onDetach();
    }

    /**
     * Used after server confirmation, which has already sent the notification. The outcome here is
     * only logged or shown as a toast, and the purchase flow is not affected.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
            }
            StoveLogger.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Used when an owned one-time item could not be confirmed. A successful consume frees the SKU
     * and starts a new order; a failed one reports the helper's code and ends the fragment.
     */
    IabHelper.OnConsumeFinishedListener mConsumeAvalableCheckListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                getOrderId(onOrderLoadListener);
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));
                finish();
            }
            StoveLogger.d(TAG, "End consumption flow.");
        }
    };
}
