/*
 * Stand-in for the Facebook Android SDK class com.facebook.login.widget.LoginButton (sign-in
 * service). The project builds it with (Context, boolean), a form of its own; the stand-in draws
 * no look of its own (the caller sets background and drawables), so the flag changes nothing.
 * A click signs in through LoginManager with the read permissions set on the button.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context, boolean flag) {
        super(context);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = getContext();
                LoginManager.getInstance().logInWithReadPermissions(ctx instanceof Activity ? (Activity) ctx : null, readPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
    }
}
