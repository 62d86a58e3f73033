/*
 * Shows a community web page for a UI id inside the feed view's WebView and answers the page's
 * bridge calls. init inflates the layout, wires the web client and the StoveJSBridge to this view,
 * and in community mode loads the page straight away with a player cookie and token headers.
 * Bridge calls arrive in invoke: closing the view is handled at once, while the two token actions
 * are stored in mInvokeAction and answered later through onResponse, onErrorResponse or
 * onCommonError once CommunityNetwork reports back. The page URL, recorded by FeedWebviewClient as
 * pages start and finish, decides whether a token action is allowed.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.FeedWebView;
import com.fenvozo.stovesdk.feed.view.QosFeedView;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityContentView extends QosFeedView implements ResFromNet {
    private static final String TAG = CommunityContentView.class.getSimpleName();

    private static final int MAX_RETRY_COUNT = 3;

    private Context mContext;
    private int retryCount;
    private Thread monitorThread;
    private int mUiId = 0;
    private CommunityNetwork mCommunityNetwork;
    /**
     * Bridge action still waiting for a token answer, or "" when none is pending. Only one is
     * kept, so a second token request before the first is answered replaces it, and the single
     * answer goes back under the later action name.
     */
    private String mInvokeAction = "";
    private Handler mHandler = new Handler();
    /**
     * Written by the WebView client callbacks and read by isCommunityPage when the page asks for a
     * token; volatile so each read sees the latest write.
     */
    private volatile String mCurrentPageUrl;

    /**
     * Null when the three-argument constructor is used; getCommunityDefaultUrl then adds no board
     * key or tag parameters.
     */
    private CommunityParam mCommunityParam;


    public CommunityContentView(Context context, int uiId, CommunityParam communityParam, FeedViewListener feedViewListener) {
        super(context, feedViewListener);

        mUiId = uiId;
        this.mCommunityParam = communityParam;

        init(context);
    }

    public CommunityContentView(Context context, int uiId, FeedViewListener feedViewListener) {
        super(context, feedViewListener);

        mUiId = uiId;

        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void init(Context context) {
        setClipChildren(false);
        mContext = context;
        retryCount = 0;

        // Before Lollipop the sync manager is created here so that loadWebView can call
        // CookieSyncManager.getInstance().sync() after setting the cookie.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(S.getLayoutId(getContext(), "linear_layout_qos_feed_home"), this, true);

        setBackgroundColor(Color.TRANSPARENT);

        // Pull-to-refresh is turned off; the layout serves only as a loading spinner that the code
        // switches on before a load and off after a page finishes.
        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(S.getIdsId(getContext(), "layout_swiperefresh"));
        layoutSwipeRefresh.setEnabled(false);

        feedWebView = (FeedWebView) this.findViewById(S.getIdsId(getContext(), "webview_feed"));
        feedWebView.setWebViewClient(new FeedWebviewClient());
        feedWebView.setWebChromeClient(new WebChromeClient());
        feedWebView.setBackgroundColor(Color.TRANSPARENT);

        // This view becomes the bridge's interface, so JavaScript calls from the page reach invoke
        // and invokeSync.
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);

        // Both watcher flags are cleared for the new view.
        CreateFeedWatcher.getInstance().setCreateFeed(false);
        CreateFeedWatcher.getInstance().setForceStop(false);
        mCommunityNetwork = new CommunityNetwork(context, this);

        // Outside community mode nothing is loaded here; the page appears only when a caller runs
        // one of the loadWebView methods.
        if (QosFeedUtils.isCommunityMode(mUiId)) {
            loadWebView();
        }
    }

    public void loadWebView() {
        // The spinner is switched on through post, so it runs from the view's message queue after
        // the current work rather than inside this call.
        post(new Runnable() {
            public void run() {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = "playId=" + QosFeedUtils.getMemberNo();
        // The playId cookie is set for the web domain before the load starts, so the first page
        // request already carries the member number.
        cookieManager.setCookie(App.QOS_WEB_DOMAIN, cookie);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        String url = getCommunityDefaultUrl();

        StoveLogger.i(TAG, "loadWebView url : " + url);
        StoveLogger.i(TAG, " getWebViewHeader() : " + getWebViewHeader().keySet());

        // The token headers go with this request only; later navigations made through
        // shouldOverrideUrlLoading call loadUrl without headers.
        feedWebView.loadUrl(url, getWebViewHeader());
    }

    public void loadWebView(String tempCardNo) {
        StoveLogger.i(TAG, "loadWebView tempCardNo : " + tempCardNo);
        post(new Runnable() {
            public void run() {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = "playId=" + QosFeedUtils.getMemberNo();
        cookieManager.setCookie(App.QOS_WEB_DOMAIN, cookie);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        String url = getCommunityDefaultUrl();

        // The temporary card number goes after any board and tag parameters, joined with & when
        // the URL already has a query and with ? otherwise.
        if (url.contains("?")) {
            url += "&temp_card_no=" + tempCardNo;
        } else {
            url += "?temp_card_no=" + tempCardNo;
        }

        StoveLogger.i(TAG, "loadWebView url : " + url);
        StoveLogger.i(TAG, "getWebViewHeader() : " + getWebViewHeader().keySet());

        feedWebView.loadUrl(url, getWebViewHeader());
    }

    /**
     * A fresh map is built on each call, so both tokens are read again every time; loadWebView
     * calls this twice, once for the log and once for the load.
     */
    private Map<String, String> getWebViewHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization",
                CommunityAccessTokenManager.getOnlineAccessToken(mContext));
        headers.put("authorizationm",
                CommunityAccessTokenManager.getMobileAccessToken(context));
        headers.put("gameno", QosFeedUtils.getGameNo());

        return headers;
    }

    /**
     * Worked example: with no ? in the base URL, board key b1, read tags [a, b] and write tags
     * [c], the result is base?board_key=b1&r_tag=a,b&w_tag=c. A tag list that is null or empty
     * adds nothing, and the tags are joined with commas and no trailing comma.
     */
    private String getCommunityDefaultUrl() {
        String url = QosFeedUtils.getCommunityUrl(mUiId);

        if (mCommunityParam != null && mCommunityParam.getBoardKey() != null) {
            if (url.contains("?")) {
                url += "&board_key=" + mCommunityParam.getBoardKey();
            } else {
                url += "?board_key=" + mCommunityParam.getBoardKey();
            }
        }

        if (mCommunityParam != null && mCommunityParam.getExtension() != null) {
            if (mCommunityParam.getExtension().getRead() != null
                    && mCommunityParam.getExtension().getRead().size() != 0) {
                if (url.contains("?")) {
                    url += "&r_tag=";
                } else {
                    url += "?r_tag=";
                }
                for (int i = 0; i < mCommunityParam.getExtension().getRead().size(); i++) {
                    url += mCommunityParam.getExtension().getRead().get(i);
                    if (i != mCommunityParam.getExtension().getRead().size() - 1)
                        url += ",";
                }
            }

            if (mCommunityParam.getExtension().getWrite() != null
                    && mCommunityParam.getExtension().getWrite().size() != 0) {
                if (url.contains("?")) {
                    url += "&w_tag=";
                } else {
                    url += "?w_tag=";
                }
                for (int i = 0; i < mCommunityParam.getExtension().getWrite().size(); i++) {
                    url += mCommunityParam.getExtension().getWrite().get(i);
                    if (i != mCommunityParam.getExtension().getWrite().size() - 1)
                        url += ",";
                }
            }
        }

        return url;
    }

    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();
    }

    private void monitoringCreating() {
        if (monitorThread != null && monitorThread.isAlive()) {
            monitorThread.interrupt();
        }

        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CreateFeedWatcher watcher;

                while (true) {
                    watcher = CreateFeedWatcher.getInstance();
                    if (watcher.forceStop()) {
                        watcher.setForceStop(false);
                        layoutSwipeRefresh.setRefreshing(false);
                        feedViewListener.resetHeightRuler();
                        return;
                    }
                    if (watcher.isCreateFeed()) {
                        break;
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            StoveLogger.e(TAG, "", e);
                        }
                    }
                }

                // reload
                StoveLogger.d(TAG, "------ created feed");
                watcher.setCreateFeed(false);
                feedViewListener.resetHeightRuler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutSwipeRefresh.setRefreshing(true);
                        feedWebView.reload();
                    }
                });
            }
        });

        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        return null;
    }

    @Override
    public void invoke(String action, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + action);
        StoveLogger.d(TAG, "args1: " + args);
        // Only the three named actions are handled here; every other action falls through to the
        // echo below.
        switch (action) {
            case "closeCommunity":
                if (feedViewListener != null) {
                    feedViewListener.closeContentView();
                }
                return;
            case "requestAccessToken":
                // A token is handed out only while the WebView shows a page whose host matches the
                // community URL or the web domain; any other page gets the "not allowed" error
                // straight away.
                if (!isCommunityPage()) {
                    bridge.callback(action, StoveJSBridge.buildError("error", "not allowed"), null);
                    return;
                }
                mInvokeAction = action;
                requestOnlineAccessToken();
                return;
            case "requestAccessTokenM":
                if (!isCommunityPage()) {
                    bridge.callback(action, StoveJSBridge.buildError("error", "not allowed"), null);
                    return;
                }
                mInvokeAction = action;
                requestMobileAccessToken();
                return;
            default:
                break;
        }
        // Echo any other action back to the page
        StringBuffer sb = new StringBuffer();
        // The result is the action and its arguments joined by two underscores, so action ping
        // with args {} is answered with ping__{}.
        sb.append(action).append("__").append(args);
        bridge.callback(action, null, sb.toString());
    }

    private void requestOnlineAccessToken() {
        mCommunityNetwork.getOnlineAccessToken();
    }

    /**
     * Returns false when no page has started yet or its URL has no host. Hosts are compared
     * ignoring case, and a null web domain leaves only the community host to match.
     */
    private boolean isCommunityPage() {
        String current = mCurrentPageUrl;
        if (current == null) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        if (host == null) {
            return false;
        }
        String communityHost = Uri.parse(getCommunityDefaultUrl()).getHost();
        String webHost = App.QOS_WEB_DOMAIN != null ? Uri.parse(App.QOS_WEB_DOMAIN).getHost() : null;
        return host.equalsIgnoreCase(communityHost) || host.equalsIgnoreCase(webHost);
    }

    /**
     * The core's token is refreshed first, and only on success is the online token requested. Its
     * answer arrives as NET_GET_ONLINE_ACCESS_TOKEN_REQ, and onResponse then sends the mobile
     * token because the pending action is requestAccessTokenM. A failed refresh is reported under
     * the same request type, so the page receives the "can't refresh token" error.
     */
    private void requestMobileAccessToken() {
        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    mCommunityNetwork.getOnlineAccessToken();
                } else {
                    onErrorResponse(CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ, returnMessage);
                }
            }
        });
    }

    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();
    }

    public void ifPlayingYoutubeThenStop() {
        // Loading an empty URL stops media still playing in the page
        if (PhoneUtils.isNetworkConnected(getContext()) && feedWebView != null) {
            // This runs only while the network is connected and the WebView exists.
            feedWebView.loadUrl("");
            feedWebView.stopLoading();
        }
    }

    @Override
    public void onResponse(int requestType, Object response) {
        StoveLogger.i(TAG, "onResponse reqID : " + requestType);
        // Only the online token answer is handled. For requestAccessToken the response is cast to
        // String and sent as authorization; for requestAccessTokenM the response is not used and
        // the stored mobile token is sent instead. The pending action is cleared after each
        // answer.
        if (requestType == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            if (mInvokeAction.equals("requestAccessToken")) {
                JSONObject js = new JSONObject();
                try {
                    js.put("authorization", (String) response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bridge.callback(mInvokeAction, null, js.toString());
                mInvokeAction = "";
            } else if (mInvokeAction.equals("requestAccessTokenM")) {
                JSONObject js = new JSONObject();
                try {
                    js.put("authorizationm", CommunityAccessTokenManager.getMobileAccessToken(mContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bridge.callback(mInvokeAction, null, js.toString());
                mInvokeAction = "";
            }
        }
    }

    @Override
    public void onErrorResponse(int requestType, Object error) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + requestType);
        // With no pending action the error is logged and nothing is sent to the page.
        if (requestType == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ && !mInvokeAction.equals("")) {
            bridge.callback(mInvokeAction, StoveJSBridge.buildError("error", "can't refresh token"), null);
            mInvokeAction = "";
        }
    }

    @Override
    public void onCommonError(int requestType, Object error) {
        if (requestType == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ && !mInvokeAction.equals("")) {
            bridge.callback(mInvokeAction, StoveJSBridge.buildError("error", "Network error"), null);
            mInvokeAction = "";
        }
        // The content view is closed on every common error, whatever the request type and whether
        // or not an action was pending.
        if (feedViewListener != null) {
            feedViewListener.closeContentView();
        }
    }

    private class FeedWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // navigation has been handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // The URL is recorded as soon as a page starts, so token checks already go by the page
            // being loaded.
            mCurrentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mCurrentPageUrl = url;
            // Read All Cookies for Site
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + (cookie != null ? "present" : "none"));
            }

            // The spinner is stopped half a second after the page finishes, and only if the
            // refresh layout is still shown by then.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutSwipeRefresh.isShown()) {
                        layoutSwipeRefresh.setRefreshing(false);
                    }
                }
            }, 500);
            super.onPageFinished(view, url);

            // The transparent background is set again after each page finishes, matching the one
            // set in init.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
