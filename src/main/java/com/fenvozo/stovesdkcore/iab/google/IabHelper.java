/*
 * Wraps the Play Store billing service for purchase and restore flows. startSetup must be called
 * first: it binds the service and fills the volatile service field, and every later call reads
 * that field and answers -1008 while it is null. queryInventoryAsync and consumeAsync do their
 * remote calls on a new thread and post the outcome back through the main-looper handler.
 * launchPurchaseFlow stores the pending request code, item type and listener, and
 * handleActivityResult takes them back when the purchase screen returns. Signatures are checked by
 * verifyPurchase before any purchase is handed out or added to an Inventory.
 */
package com.fenvozo.stovesdkcore.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for the purchase screen and the purchase restore. It
 * binds the Play Store billing service, lists the owned purchases, launches a purchase with the
 * server order id as developer payload, and consumes. Every purchase it hands out has been checked
 * against the app's in-app billing key (base64 RSA public key from the initialize answer).
 * Listeners are called on the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * Public because IabResult.isSuccess compares against it; every other code, including the
     * helper's negative ones, counts as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own failure codes (GoogleIabFragment reports -1001 to -1008 as 31101 to 31108).
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_NOT_SET_UP = -1008;
    /**
     * Only launchPurchaseFlow produces this, when a subscription is asked for and setup found
     * subscriptions unsupported.
     */
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Worker threads post their results here, so queryInventoryAsync and consumeAsync listeners
     * run on the main thread whatever thread started them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean debugLogging = false;
    /**
     * Written on the main thread by the connection callbacks and read on worker threads; each
     * reader copies it into a local once, so its null check and its use see the same binder.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set only by a successful setup; it decides whether queryInventory also lists subscriptions
     * and whether a subscription purchase may start.
     */
    private boolean subscriptionsSupported = false;

    // The purchase flow waiting for its activity result.
    private int purchaseRequestCode;
    /**
     * Only one flow can be pending: a second launch that reaches the store overwrites these
     * fields, and the first listener is then never answered.
     */
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // bindService in startSetup and unbindService in dispose both go through this context, so
        // the binding does not depend on the activity that created the helper.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app items (and whether it supports
     * subscriptions). A failed bind or an unsupported version answers 3 (billing unavailable).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Kept in a field because dispose must pass the same connection object to unbindService.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(binder);
                // Stored before the support checks, so the field is non-null even when setup then
                // reports a failure.
                service = billingService;
                IabResult result;
                if (billingService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        String packageName = context.getPackageName();
                        // A non-zero answer is passed through unchanged: for example 3 from the
                        // store becomes IabResult(3), and setup fails.
                        int response = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        } else {
                            // A negative subscription check does not fail setup; it only clears
                            // subscriptionsSupported.
                            subscriptionsSupported = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Until the service connects again, later calls find service null and answer
                // -1008.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the intent explicit; newer Android versions reject
        // binding with an implicit service intent.
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            StoveLogger.e(TAG, "bindService", e);
            bound = false;
        }
        // A successful bind answers later from onServiceConnected; a refused bind or
        // SecurityException answers here at once with 3.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned in-app items and subscriptions on a worker thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the failure's result, in which case the
                // inventory stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabFailure failure) {
                    result = failure.result;
                }
                final IabResult fResult = result;
                final Inventory fInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // fInventory is null exactly when fResult is a failure, so listeners must
                        // check the result first.
                        listener.onQueryInventoryFinished(fResult, fInventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Plain in-app items go through the general overload with the "inapp" type.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for sku with extraData as developer payload. The outcome
     * comes through handleActivityResult; a failure to start it is answered at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku + " (" + itemType + ")");
        // Read once so a disconnect between the check and getBuyIntent cannot null it mid-call.
        IInAppBillingService billingService = service;
        if (billingService == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            // extraData travels to the store as developer payload and comes back inside the signed
            // purchase JSON, read by Purchase.getDeveloperPayload.
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the store's answer."), null);
                return;
            }
            // The pending state is stored only once a buy intent exists, so the earlier failures
            // leave any previous pending flow as it was.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            // The store screen's result reaches the activity's onActivityResult with this request
            // code, and that activity must forward it to handleActivityResult or the listener is
            // never called.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a later result carrying the same request code is not taken for this
            // failed launch.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Takes the activity result of the purchase flow this helper launched and answers its
     * listener; returns false for any other result. A cancelled screen answers 1 (user cancelled).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: the code alone could match an unrelated screen, and a null
        // listener means nothing is pending.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any answer, so each flow is answered once and the listener may start a
        // new flow right away.
        purchaseListener = null;

        // Cancellation is checked before the data, since a cancelled screen may return no intent
        // at all.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result."), null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        // Any result code other than OK or CANCELED, for example a custom activity code, ends as
        // -1006 whatever the response code says.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        // Store errors pass through: for example 7 (already owned) reaches the listener as
        // IabResult(7).
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || dataSignature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature."), null);
            return true;
        }
        Purchase purchase;
        try {
            // The item type comes from the stored launch, because the store's result does not
            // carry it.
            purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // Parsing comes first so that a purchase failing verification can still be handed over
        // with -1003 and its sku shown in the message.
        if (!verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        logDebug("Purchase signature successfully verified.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Consumes an owned in-app item on a worker thread, so that it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // consumePurchase is a blocking remote call, so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                IInAppBillingService billingService = service;
                // The token is checked before the service, so a null purchase answers -1007 even
                // when the helper is not set up.
                if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "Can't consume. No token.");
                } else if (billingService == null) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
                } else {
                    try {
                        int response = billingService.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
                        } else {
                            result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult fResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the result is then dropped after the consume
                        // has still been done.
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, fResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service; the helper cannot be used after this.
     */
    public void dispose() {
        logDebug("Disposing.");
        if (serviceConnection != null) {
            try {
                // Throws IllegalArgumentException when nothing is bound, for example after a
                // refused bind in startSetup or a second dispose.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // not bound
            }
        }
        // Clearing these makes later calls answer -1008 and keeps a late activity result from
        // reaching the old listener.
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * In-app items are read first, then subscriptions; a failure in either throws, so no partial
     * inventory is ever returned.
     */
    private Inventory queryInventory() throws IabFailure {
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (subscriptionsSupported) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws IabFailure {
        IInAppBillingService billingService = service;
        if (billingService == null) {
            throw new IabFailure(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        }
        // Null asks for the first page; each later request passes the token from the previous
        // page.
        String continueToken = null;
        try {
            do {
                Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabFailure(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are parallel by index, so a length mismatch would pair data with
                // the wrong signature.
                if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                    throw new IabFailure(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < dataList.size(); i++) {
                    // One bad signature fails the whole query with -1003, not just that item.
                    if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        throw new IabFailure(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
                    }
                    // Inventory keys by sku, so a later purchase of the same sku replaces the
                    // earlier one.
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
                }
                // An absent or empty token ends the loop; for example two pages stop after the
                // second one returns no token.
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabFailure(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabFailure(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Checks the store's SHA1withRSA signature of the purchase data against the app's key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call; a key that cannot be decoded throws here and every
            // purchase then fails verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact string the store sent, so it must be the raw JSON and
            // never a re-serialized copy.
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            StoveLogger.e(TAG, "verifyPurchase", e);
            return false;
        }
    }

    /**
     * RESPONSE_CODE of a store answer; the store leaves it out when it is 0.
     */
    private int getResponseCode(Bundle bundle) {
        // A missing bundle counts as a malformed answer (-1002), not as success.
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // For example a getPurchases bundle without RESPONSE_CODE is read as 0 and the lists are
        // then read.
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // Some store versions put the code as a Long; it is narrowed to int.
            return (int) ((Long) code).longValue();
        }
        // Any other type, such as a String, is treated as a malformed answer.
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            StoveLogger.d(TAG, msg);
        }
    }

    /**
     * Lets queryPurchases stop at any page with a ready IabResult, which queryInventoryAsync
     * unwraps into its listener's answer.
     */
    private static class IabFailure extends Exception {
        final IabResult result;

        IabFailure(int response, String message) {
            super(message);
            this.result = new IabResult(response, message);
        }
    }
}
