package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.HashMap;
import java.util.Map;

/**
 * The feed page (App.QOS_WEB_URL) in a web view, with the JS bridge its page calls. The view is
 * built by init, which the creator calls once its own fields are set (subclasses override it).
 */
public class QosFeedView extends LinearLayout implements StoveJSBridgeInterface {

    protected Context context;
    protected FeedViewListener feedViewListener;
    protected SwipeRefreshLayout layoutSwipeRefresh;
    protected FeedWebView feedWebView;
    protected StoveJSBridge bridge;

    public QosFeedView(Context context, FeedViewListener feedViewListener) {
        super(context);
        this.context = context;
        this.feedViewListener = feedViewListener;
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(S.getLayoutId(context, "linear_layout_qos_feed_home"), this, true);
        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(S.getIdsId(context, "layout_swiperefresh"));
        layoutSwipeRefresh.setEnabled(false);
        feedWebView = (FeedWebView) findViewById(S.getIdsId(context, "webview_feed"));
        feedWebView.setWebViewClient(new WebViewClient());

        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);
    }

    /** Loads the feed page with the feed access token. */
    protected void applyAccessToken() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", QosFeedPreference.getFeedAccessToken(context));
        headers.put("authorizationm", QosFeedUtils.getStoveAccessToken(context));
        headers.put("gameno", QosFeedUtils.getGameNo());
        feedWebView.loadUrl(App.QOS_WEB_URL, headers);
    }

    /** The feed page offers its own write button; this view adds none to hide. */
    protected void hideButtonCreateFeed() {
    }

    /** The feed page's close button. */
    @Override
    public void invoke(String action, String args) throws Throwable {
        if (StoveJSBridge.ACTION_CLOSE_COMMUNITY.equals(action) && feedViewListener != null) {
            feedViewListener.closeContentView();
        }
    }

    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        return null;
    }
}
