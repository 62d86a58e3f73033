/*
 * Stand-in for the Play Store's in-app billing service (billing), the service that the project's
 * IabHelper binds with the action com.android.vending.billing.InAppBillingService.BIND. It takes no
 * payment: a purchase answers RESPONSE_CODE 1 (user cancelled, not paid) and no owned item is
 * listed. Only test code may switch it to paid with setPaidForTest(signingKey); no production code
 * does. Paid, a purchase is owned at once (there is no purchase screen), signed with that key, and
 * the BUY_INTENT PendingIntent wraps an intent holding the activity result the store would return
 * (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE).
 *
 * Under Robolectric, bindService starts no service: a test registers the binder of this service,
 * e.g. shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
 * component, Robolectric.setupService(InAppBillingService.class).onBind(bindIntent)), where
 * bindIntent has that action and the package com.android.vending. Robolectric does not run the
 * BUY_INTENT either: the owned purchase's data and signature, listed by getPurchases, make the
 * activity result a test hands back.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final AtomicInteger sequence = new AtomicInteger();
    /** Owned purchases by token: {type, sku, purchase data, signature}. Filled only while paid. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private static PrivateKey signingKey;

    /**
     * For tests only: a key (the private half of the app's in-app billing key) makes purchases go
     * through, signed with it; null (the default) answers not paid and forgets every purchase.
     */
    public static synchronized void setPaidForTest(PrivateKey key) {
        signingKey = key;
        if (key == null) {
            owned.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && isType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return buy(packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                return purchases(type);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return consume(purchaseToken);
            }
        };
    }

    private static boolean isType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private Bundle buy(String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        synchronized (InAppBillingService.class) {
            if (!isType(type) || sku == null || sku.length() == 0) {
                bundle.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return bundle;
            }
            if (signingKey == null) {
                bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
                return bundle;
            }
            for (String[] purchase : owned.values()) {
                if (purchase[0].equals(type) && purchase[1].equals(sku)) {
                    bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return bundle;
                }
            }
            int number = sequence.incrementAndGet();
            String token = UUID.randomUUID().toString();
            String data;
            String signature;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.STANDIN-" + number);
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                if (developerPayload != null) {
                    json.put("developerPayload", developerPayload);
                }
                json.put("purchaseToken", token);
                data = json.toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(signingKey);
                signer.update(data.getBytes(Charset.forName("UTF-8")));
                signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            } catch (JSONException e) {
                bundle.putInt("RESPONSE_CODE", RESULT_ERROR);
                return bundle;
            } catch (GeneralSecurityException e) {
                bundle.putInt("RESPONSE_CODE", RESULT_ERROR);
                return bundle;
            }
            owned.put(token, new String[]{type, sku, data, signature});

            Intent result = new Intent("com.android.vending.billing.PURCHASE");
            result.putExtra("RESPONSE_CODE", RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", data);
            result.putExtra("INAPP_DATA_SIGNATURE", signature);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, number, result, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    private static synchronized Bundle purchases(String type) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                skus.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", isType(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static synchronized int consume(String token) {
        String[] purchase = owned.get(token);
        if (purchase != null && "inapp".equals(purchase[0])) {
            owned.remove(token);
            return RESULT_OK;
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
