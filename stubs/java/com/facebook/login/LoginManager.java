/*
 * Stand-in for the Facebook Android SDK class com.facebook.login.LoginManager (sign-in service).
 * Only the members the project calls. Signing in signs in the one stand-in account in
 * com.facebook.StubAccount and reports success on the main thread to the callback registered last.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.StubAccount;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("FacebookSdk.sdkInitialize must be called before LoginManager is used.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * No login screen is opened, so no activity result passes through callbackManager: the
     * screen that registered last gets the sign-in.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Collection<String> asked = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StubAccount.signIn(asked);
                FacebookCallback<LoginResult> target;
                synchronized (LoginManager.this) {
                    target = callback;
                }
                if (target != null) {
                    target.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        StubAccount.signOut();
    }
}
