package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the feed window that QosFeedSDK just built (launch param is_fullscreen) as a full-screen
 * activity; the window finishes it when it closes.
 */
public class FeedFullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View mainView = QosFeedSDK.getInstance().getMainView();
        if (mainView == null) {
            finish();
            return;
        }
        if (mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
        setContentView(mainView);
    }
}
