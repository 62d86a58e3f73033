/*
 * Stand-in for the Facebook Android SDK class com.facebook.login.LoginResult (sign-in service).
 * The project reads none of its members; the signed-in token is AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
