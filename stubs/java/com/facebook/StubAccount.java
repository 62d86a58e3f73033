/*
 * Part of the Facebook SDK stand-in (not a Facebook SDK class): the one Facebook account that the
 * stand-in signs in, and its sign-in state.
 */
package com.facebook;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class StubAccount {

    /** App-scoped user id, answered by /me and /me/ids_for_business. */
    public static final String ID = "100000000000001";
    public static final String NAME = "Stub Player";
    /** Answered by /me only when the sign-in asked for the "email" permission. */
    public static final String EMAIL = "stub.player@example.com";

    /** A token lives as long as this after sign-in or a refresh (60 days). */
    static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    /** Signs the account in with the asked permissions (public_profile is always granted). */
    public static AccessToken signIn(Collection<String> permissions) {
        Set<String> granted = new LinkedHashSet<String>();
        granted.add("public_profile");
        if (permissions != null) {
            granted.addAll(permissions);
        }
        AccessToken token = new AccessToken(newTokenString(), ID, granted, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    static String newTokenString() {
        return "stub-fb-" + UUID.randomUUID().toString().replace("-", "");
    }
}
