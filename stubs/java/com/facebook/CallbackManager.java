/*
 * Stand-in for the Facebook Android SDK interface com.facebook.CallbackManager (sign-in service).
 */
package com.facebook;

import android.content.Intent;

/**
 * The stand-in opens no Facebook login screen: LoginManager reports a sign-in straight to the
 * callback registered last. So no activity result ever belongs to a CallbackManager, and
 * onActivityResult tells the caller that the result was not a Facebook one.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
