/*
 * Stand-in for the Facebook Android SDK class com.facebook.AccessToken (sign-in service). Only the
 * members the project calls; the token belongs to the stand-in account in StubAccount.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAt;

    AccessToken(String token, String userId, Set<String> permissions, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
        this.expiresAt = expiresAt;
    }

    /** The signed-in account's token, or null when nobody is signed in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Swaps the current token, if any, for a new one with a fresh lifetime (on the main thread). */
    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AccessToken.class) {
                    if (current != null) {
                        current = new AccessToken(StubAccount.newTokenString(), current.userId, current.permissions,
                                System.currentTimeMillis() + StubAccount.TOKEN_LIFETIME_MS);
                    }
                }
            }
        });
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
