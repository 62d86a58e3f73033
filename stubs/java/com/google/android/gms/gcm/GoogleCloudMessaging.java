/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (push
 * registration; no registry serves it). Only what the project's GCMRegister calls:
 * register(senderIds) gives this app install a registration id for those senders. No push service
 * is reached: the id is made here and kept in the app's preferences, so later calls give the same
 * id. Nothing is ever pushed to it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREF_NAME = "gcm_stand_in";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleCloudMessaging(app);
        }
        return instance;
    }

    /** Blocking, as the real call is: it must not run on the main thread. */
    public synchronized String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("register() must not run on the main thread");
        }
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("no sender id");
        }
        String key = "reg_id:" + TextUtils.join(",", senderIds);
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String regId = preferences.getString(key, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, regId).commit();
        }
        return regId;
    }
}
