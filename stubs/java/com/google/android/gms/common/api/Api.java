/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (sign-in service): a
 * service a GoogleApiClient connects to (here only Plus.API).
 */
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class Api {

    protected Api() {
    }

    /** Signs the client's user in to the service; false when no account can be signed in. */
    protected abstract boolean connect(Context context);
}
