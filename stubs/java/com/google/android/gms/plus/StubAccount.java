/*
 * Part of the Google Play services Plus stand-in (not a Play services class): the one Google
 * account on the stand-in device, which connecting a GoogleApiClient with Plus.API signs in.
 */
package com.google.android.gms.plus;

public final class StubAccount {

    /** What Plus.AccountApi.getAccountName answers. */
    public static final String ACCOUNT_NAME = "stub.player@gmail.example";
    /** What Plus.PeopleApi.getCurrentPerson(...).getDisplayName() answers. */
    public static final String DISPLAY_NAME = "Stub Player";
}
