/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus (sign-in service). Only the
 * members the project calls. The app's default account is the one stand-in account in
 * StubAccount: a client that connects with Plus.API signs it in (choosing it again after it was
 * cleared or revoked); clearDefaultAccount and revokeAccessAndDisconnect sign it out.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static String defaultAccount;

    public static final Api API = new Api() {
        @Override
        protected boolean connect(Context context) {
            synchronized (Plus.class) {
                if (defaultAccount == null) {
                    defaultAccount = StubAccount.ACCOUNT_NAME;
                }
            }
            return true;
        }
    };

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Account {

        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            checkConnected(client);
            synchronized (Plus.class) {
                return defaultAccount;
            }
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            checkConnected(client);
            synchronized (Plus.class) {
                defaultAccount = null;
            }
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            checkConnected(client);
            synchronized (Plus.class) {
                defaultAccount = null;
            }
            client.disconnect();
        }
    }

    public static final class People {

        private People() {
        }

        /** The signed-in person, or null when the default account was cleared. */
        public Person getCurrentPerson(GoogleApiClient client) {
            checkConnected(client);
            synchronized (Plus.class) {
                if (defaultAccount == null) {
                    return null;
                }
            }
            return new Person() {
                @Override
                public String getDisplayName() {
                    return StubAccount.DISPLAY_NAME;
                }
            };
        }
    }
}
