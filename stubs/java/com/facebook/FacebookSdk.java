/*
 * Stand-in for the Facebook Android SDK class com.facebook.FacebookSdk (sign-in service; no
 * registry serves a build that fits this code). Only the members the project calls.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Starts the stand-in SDK. It keeps the app's Facebook application id from the manifest
 * meta-data, which the stand-in Graph answers name as the app of the signed-in account.
 */
public final class FacebookSdk {

    private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

    private static boolean initialized;
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(APPLICATION_ID_KEY) != null) {
                applicationId = String.valueOf(info.metaData.get(APPLICATION_ID_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** The manifest's Facebook application id, or null when the app declares none. */
    static synchronized String getApplicationId() {
        return applicationId;
    }
}
