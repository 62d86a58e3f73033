package com.fenvozo.stovesdkcore.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Base of the program's receiver that StoveCore registers for the com.palmple.action.* UI
 * broadcasts. The program's receiver opens the screens and then calls this onReceive.
 */
public class StoveCoreReceiver extends BroadcastReceiver {

    private static final String TAG = "StoveCoreReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            StoveLogger.d(TAG, "onReceive() : " + intent.getAction());
        }
    }
}
