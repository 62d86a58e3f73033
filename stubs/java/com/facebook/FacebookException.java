/*
 * Stand-in for the Facebook Android SDK class com.facebook.FacebookException (sign-in service).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
