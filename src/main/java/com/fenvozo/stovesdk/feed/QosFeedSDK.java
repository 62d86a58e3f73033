/*
 * Lazily created singleton that opens the feed or community UI and sets the feed service URLs.
 * openFeedMainWindow parses a JSON parameter string and picks feed or community from the ui number
 * and the STOVE_SOCIAL_TYPE online setting. It builds the matching main view into a static field,
 * which getMainView and findViewById then read. Each open replaces that view, and the
 * parameterized path also replaces the stored close listener. initURL rewrites the static URL
 * fields of App from the online launching zone.
 */
package com.fenvozo.stovesdk.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.community.CommunityMainView;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.view.QosFeedMainView;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import org.json.JSONObject;

public class QosFeedSDK {

    private static final String TAG = QosFeedSDK.class.getSimpleName();

    private static QosFeedSDK mSDK = null;

    /**
     * Static, so it is shared by all callers and holds only the view from the latest open call.
     */
    private static RelativeLayout s_mainView = null;
    private FeedViewCloseListener mFeedViewCloseListener;

    public static QosFeedSDK getInstance() {
        if (mSDK == null) {
            mSDK = new QosFeedSDK();
        }
        return mSDK;
    }

    /**
     * Builds a feed view without routing and, unlike the parameterized overload, leaves the stored
     * close listener unchanged.
     */
    public void openFeedMainWindow(Context context, FeedViewCloseListener feedViewCloseListener) {
        s_mainView = new QosFeedMainView(context, feedViewCloseListener);
    }

    public FeedViewCloseListener getFeedViewCloseListener() {
        return mFeedViewCloseListener;
    }

    public void setFeedViewCloseListener(FeedViewCloseListener feedViewCloseListener) {
        this.mFeedViewCloseListener = feedViewCloseListener;
    }

    public void openFeedMainWindow(Context context, String param, FeedViewCloseListener feedViewCloseListener) {

        boolean isFullscreen = false;
        int uiId = 0;
        String requestId = "";
        // A param that is not valid JSON ends the call here with no view built and no launch
        // result reported; a missing ui_num reads as 0 and takes the feed-default branch.
        try {
            JSONObject json = new JSONObject(param);
            isFullscreen = json.optBoolean("is_fullscreen", false);
            uiId = json.optInt("ui_num");
            requestId = json.optString("requestId");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Ui numbers 200 and 204 default to community and switch to feed only when
        // STOVE_SOCIAL_TYPE is FEED in any case; every other number defaults to feed and switches
        // only for COMMUNITY. For example, 204 with no setting opens community, and 10 with
        // setting "other" opens feed.
        if (uiId == 200 || uiId == 204) {

            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                String socialType = OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE");
                if (socialType.equalsIgnoreCase("FEED")) {
                    openFeed(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
                } else {
                    openCommunity(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
                }
            } else {
                openCommunity(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
            }

        } else {
            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                String socialType = OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE");
                if (socialType.equalsIgnoreCase("COMMUNITY")) {
                    openCommunity(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
                } else {
                    openFeed(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
                }
            } else {
                openFeed(context, uiId, requestId, isFullscreen, param, feedViewCloseListener);
            }
        }

    }

    private void openFeed(Context context, int uiId, String requestId, boolean isFullscreen, String param, FeedViewCloseListener feedViewCloseListener) {
        s_mainView = new QosFeedMainView(context, isFullscreen, param, feedViewCloseListener);
        mFeedViewCloseListener = feedViewCloseListener;
        // Fullscreen also starts FeedFullscreenActivity with the raw param; if starting it throws,
        // a failed launch with code -1 is reported for the request. Otherwise no activity starts
        // and the view is reachable only through getMainView.
        if (isFullscreen) {
            try {
                Intent intent = new Intent(context, FeedFullscreenActivity.class);
                intent.putExtra("param", param);
                context.startActivity(intent);
            } catch (Exception e) {
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Fail", uiId));
            }
        }
    }

    private void openCommunity(Context context, int uiId, String requestId, boolean isFullscreen, String param, FeedViewCloseListener feedViewCloseListener) {
        s_mainView = new CommunityMainView(context, isFullscreen, param, feedViewCloseListener);

        mFeedViewCloseListener = feedViewCloseListener;

    }

    public View getMainView() {
        return s_mainView;
    }

    public View findViewById(int id) {
        if (s_mainView == null) {
            return null;
        }

        // Lookups go through the view only while it is shown on screen; a view that is built but
        // hidden or detached yields null.
        if (s_mainView.isShown()) {
            return s_mainView.findViewById(id);
        }

        return null;
    }

    public void initURL() {
        String launchingZone = OnlineSetting.getInstance().getLaunchingZone();

        // Zone names match case-insensitively, so "LIVE" picks the live hosts, and a null or
        // unknown zone falls to the dev hosts.
        if ("live".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "http://apis.feedservice.example/feed";
            App.QOS_WEB_DOMAIN = "http://qos.feedservice.example";
        } else if ("sandbox".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "http://sandbox-apis.feedservice.example/feed";
            App.QOS_WEB_DOMAIN = "http://sandbox-qos.feedservice.example";
        } else if ("qa".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "http://qa-apis.feedservice.example/feed";
            App.QOS_WEB_DOMAIN = "http://qa-qos.feedservice.example";
        } else {
            App.QOS_API = "http://dev-apis.feedservice.example/feed";
            App.QOS_WEB_DOMAIN = "http://dev-qos.feedservice.example";
        }

        // Kept in this order because the search URL is built from the web URL set just before it;
        // each call restarts from the zone's base API URL, so repeated calls do not append the
        // version twice.
        App.QOS_API = App.QOS_API + App.QOS_API_VERSION;
        App.QOS_WEB_URL = App.QOS_WEB_DOMAIN + App.QOS_WEB_ROOT;
        App.QOS_SEARCH_URL = App.QOS_WEB_URL + "tags?query=";
    }

}
