/*
 * Shows the feed page as a window. The constructor reads the request id and UI number from the
 * optional JSON parameter, builds the QosFeedView, and adds itself to the WindowManager unless it
 * is full screen. It then starts the token request. Both token callbacks load the page, so the
 * page opens whether or not a token arrives. When the page's close action reaches
 * closeContentView, the launch result is reported, the close listener is told, and the view either
 * leaves its window or finishes its activity.
 */
package com.fenvozo.stovesdk.feed.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * The feed window (social type FEED): the feed view as a full-window overlay, or, full screen, as
 * the content of FeedFullscreenActivity. It gets the feed access token, then loads the feed page;
 * closing reports 0 "Success" for the launch UI number.
 */
public class QosFeedMainView extends RelativeLayout implements FeedViewListener,
        QosFeedAccessTokenManager.QosFeedAccessTokenListener {

    private static final String TAG = QosFeedMainView.class.getSimpleName();

    private final boolean isFullscreen;
    private final FeedViewCloseListener viewCloseListener;
    private final QosFeedView feedView;
    /**
     * Both keep their defaults, null and 0, when param is null or cannot be parsed. optString
     * gives "" for a missing requestId and optInt gives 0 for a missing ui_num.
     */
    private String requestId;
    private int uiId;

    public QosFeedMainView(Context context, FeedViewCloseListener viewCloseListener) {
        // This is the overlay form with no launch parameters, so the close report carries a null
        // request id and UI number 0.
        this(context, false, null, viewCloseListener);
    }

    public QosFeedMainView(Context context, boolean isFullscreen, String param, FeedViewCloseListener viewCloseListener) {
        super(context);
        this.isFullscreen = isFullscreen;
        this.viewCloseListener = viewCloseListener;
        if (param != null) {
            try {
                JSONObject json = new JSONObject(param);
                requestId = json.optString("requestId");
                uiId = json.optInt("ui_num");
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }
        }

        feedView = new QosFeedView(context, this);
        // init must run after the QosFeedView constructor returns. It inflates the layout and
        // attaches the JS bridge whose close action comes back to this view.
        feedView.init(context);
        addView(feedView);

        // In full screen an activity holds this view, so only the overlay form adds itself to the
        // window manager.
        if (!isFullscreen) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            // A TYPE_APPLICATION window needs an activity's window token, so the context passed in
            // is expected to be an activity here.
            windowManager().addView(this, params);
        }

        // The page is loaded only from the two token callbacks, so the web view stays blank until
        // this request answers one way or the other.
        new QosFeedAccessTokenManager(context, this).requestStoveAndFeed();
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void validAccessToken(String accessToken) {
        feedView.applyAccessToken();
    }

    /** Without a feed token the page still opens, as the community window does. */
    @Override
    public void onError(String message) {
        StoveLogger.e(TAG, "feed access token: " + message);
        feedView.applyAccessToken();
    }

    @Override
    public void closeContentView() {
        // Every close reports code 0 with "Success", and the report is sent before the view is
        // taken down.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", uiId));
        if (viewCloseListener != null) {
            viewCloseListener.onClose(this);
        }
        if (isFullscreen) {
            // In full screen the parent's context is the hosting activity, which is finished
            // rather than removing this view.
            View parent = (View) getParent();
            if (parent != null && parent.getContext() instanceof Activity) {
                ((Activity) parent.getContext()).finish();
            }
        } else if (getWindowToken() != null) {
            // The window token check skips removal when the view is no longer attached, since
            // removeView throws for a view the window manager does not hold.
            windowManager().removeView(this);
        }
    }

    /**
     * This and the following overrides are left empty, so these requests from the feed view have
     * no effect in this window.
     */
    @Override
    public void enableBackButton(boolean enable) {
    }

    @Override
    public void enableToggleButton(boolean enable) {
    }

    @Override
    public void resetHeightRuler() {
    }

    @Override
    public void showProgressBar() {
    }

    @Override
    public void hideProgressBar() {
    }

    @Override
    public void openImageViewer(FeedImageList imageList) {
    }
}
