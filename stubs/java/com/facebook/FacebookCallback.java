/*
 * Stand-in for the Facebook Android SDK interface com.facebook.FacebookCallback (sign-in service).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
