package com.fenvozo.stovesdkcore.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;

/**
 * Registers the device for the platform's pushes. The registration id is kept in StoveShare
 * (getGCMRegID) and sent as push_id with every login and join, so the platform server can push to
 * this device. It registers once; later initializes reuse the kept id.
 */
public class GCMRegister {
    private static final String TAG = "GCMRegister";

    /** Push project number of the platform, whose server sends the pushes (a placeholder here). */
    private static final String SENDER_ID = "000000000000";

    public static void register(Context context) {
        if (!StoveUtils.isNull(StoveShare.getGCMRegID(context))) {
            StoveLogger.d(TAG, "GCM RegID : " + StoveShare.getGCMRegID(context));
            return;
        }

        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Registration is a blocking call, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
                    StoveShare.setGCMRegID(appContext, regId);
                    StoveLogger.d(TAG, "GCM RegID : " + regId);
                } catch (IOException e) {
                    StoveLogger.e(TAG, "GCM register Error", e);
                }
            }
        }).start();
    }
}
