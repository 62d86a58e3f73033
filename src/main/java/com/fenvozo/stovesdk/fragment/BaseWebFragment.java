/*
 * Base for screens that host a WebView. Subclasses must assign mWvContent before onViewCreated
 * runs; it then enables JavaScript, turns off caching, installs the custom clients and a JS
 * bridge, or finishes the screen if mWvContent is still null. Pages load through loadUrl, which
 * adds session headers, or through requestWebAccessToken, which fetches a token and puts it in the
 * query. The first URL loaded is kept in mFirstUrl, and after each page finishes it is compared
 * with the current URL to report home, back and forward state through invalidateNavigation. Custom
 * URL schemes become intents, notifications or new pages instead of loads, and the bridge's
 * open-community action fetches a community URL and opens the feed window.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract public class BaseWebFragment extends StoveCoreFragment implements StoveJSBridgeInterface {

    protected static final String TAG = BaseWebFragment.class.getSimpleName();

    protected WebView mWvContent;

    /**
     * Stays -1 unless the int constructor is used.
     */
    protected int mUIID = -1;
    /**
     * Set once by loadUrl while it is null, and replaced by requestWebAccessToken with the URL
     * that carries the token. onPageFinished treats this URL as the home page.
     */
    protected String mFirstUrl = null;

    protected final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending file-chooser callback from the page. It is held until onActivityResult delivers a
     * result, and then cleared.
     */
    protected ValueCallback<Uri> mUploadMessage;

    public BaseWebFragment() {
    }

    public BaseWebFragment(int uiid) {
        mUIID = uiid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass must have set mWvContent before this super call runs; otherwise the screen
        // finishes.
        if (mWvContent != null) {
            WebSettings webSettings = mWvContent.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // 로그 플래그 사용 시 Web View 디버깅 허용
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChormeClient());

            // The bridge passes JavaScript calls to this fragment's invoke and invokeSync.
            StoveJSBridge brige = new StoveJSBridge();
            brige.addBridgeTo(mWvContent);
            brige.setBridgeInterface(this);
        } else {
            StoveLogger.e(TAG, "WebView is null");
            // WebView가 NULL인 경우
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // If no chooser is pending, the result is dropped, but the super call below still
            // runs.
            if (null == mUploadMessage) return;
            // A cancelled pick or missing data is delivered as null so that the page's file input
            // is released. The callback is then cleared so it fires only once.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        if (mWvContent != null) {
            // After the WebView is nulled, the null check in onPageFinished keeps late callbacks
            // from touching a destroyed view.
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }
        // Cancels queued requests tagged with TAG, such as the token request, and removes any
        // progress bar left by a load still in flight.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        StoveProgress.destroyProgressBar();
        super.onDetach();
    }

    private class StoveWebChormeClient extends WebChromeClient {
        // For Android 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            // Delegates with an empty accept type. The three-argument overload below does the
            // same.
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            StoveLogger.e(TAG, "openFileChooser() 3.0+");
            // Stores the callback for onActivityResult. The requested accept type is ignored, and
            // only images are offered.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // The pick comes back to onActivityResult under FILECHOOSER_RESULTCODE.
            startActivityForResult(Intent.createChooser(i, "사진을 선택하세요"), FILECHOOSER_RESULTCODE);

        }

        //For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            // The capture hint is dropped as well.
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class StoveWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.d(TAG, "shouldOverrideUrlLoading url = " + url);

            // Returning true tells the WebView that this code handled the URL and it must not
            // load. The fall-through cases replace this with the default WebViewClient decision.
            boolean isCheck = true;

            // Schemes are matched case-insensitively and the branches are tried in order, so the
            // first matching prefix decides.
            if (url.toLowerCase().startsWith("palmple://")) {
                // The text after a fixed 24-character prefix is split on & and = into a map. That
                // map is turned into a JSON string and sent to the web-game-notice listeners.
                String notify = url.substring(24);
                StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(StoveUtils.stringToMap(notify, "&", "=")));
            } else if (url.toLowerCase().startsWith("palmpleui")) {
                // 처리하지 않고 로딩을 막는다
            } else if (url.toLowerCase().startsWith("kakaolink")) {
                try {
                    // Hands the URL to whichever installed app can open it. If no app can, the
                    // default WebViewClient decision is used.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                    isCheck = super.shouldOverrideUrlLoading(view, url);
                }
            } else if (url.toLowerCase().startsWith("palmpleweb")) {
                String s = url.replace("palmpleweb", "http");
                StoveUtils.openNewWebPage(getActivity(), s);
            } else if (url.toLowerCase().startsWith("palmplewebs")) {
                String s = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), s);
            } else if (url.toLowerCase().startsWith("stoveweb")) {
                String s = url.replace("stoveweb", "http");
                StoveUtils.openNewWebPage(getActivity(), s);
            } else if (url.toLowerCase().startsWith("stovewebs")) {
                String s = url.replace("stovewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), s);
            } else if (url.toLowerCase().startsWith("tel")) {
                try {
                    // Opens the dialer with the number rather than placing a call. If nothing can
                    // handle it, the error is only logged.
                    getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                }
            }

            // 마켓이동
            else if (url.toLowerCase().startsWith("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Market links start in their own task, and a failure is only logged.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                }
            } else if (url.toLowerCase().startsWith("intent")) {
                try {
                    // The URL is parsed into an Intent, restricted to BROWSABLE, and stripped of
                    // any explicit component and selector. It therefore resolves only against
                    // activities that accept browsable links and cannot target a named component.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                }
            } else if (url.toLowerCase().startsWith("line")) {
                String s = url.replace("palmpleweb", "https");
                StoveUtils.openNewWebPage(getActivity(), s);
            } else if (url.toLowerCase().startsWith("appstore") ||
                    url.toLowerCase().startsWith("tstore") ||
                    url.toLowerCase().startsWith("onestore") ||
                    url.toLowerCase().startsWith("amzn")) {
                // Store schemes are opened directly. If that throws, a web page for the same store
                // family is opened instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://onesto.re"));
                        startActivity(intent);
                    } else if (url.toLowerCase().startsWith("appstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://me2.do/apps"));
                        startActivity(intent);
                    } else if (url.toLowerCase().startsWith("amzn")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
                        startActivity(intent);
                    }
                }
            }

            else if (url.toLowerCase().startsWith("line")) {
                String s = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), s);
                // 그외의 URL 처리
            } else {
                // Any other URL gets the default WebViewClient decision.
                isCheck = super.shouldOverrideUrlLoading(view, url);
            }
            return isCheck;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows a progress bar, which onPageFinished removes.
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();

            StoveLogger.d(TAG, "onPageFinished url = " + url);
            // losthome is true whenever mFirstUrl is empty or neither the current URL nor the
            // original URL matches it, ignoring case. If mFirstUrl is page A, then on A losthome
            // is false; on page B reached from A, losthome is true.
            if (mWvContent != null) {
                // 첫 URL 여부로 Home, Back 상태를 판단
                boolean losthome = !((!TextUtils.isEmpty(mFirstUrl)) &&
                        (mWvContent.getUrl().equalsIgnoreCase(mFirstUrl) ||
                                mWvContent.getOriginalUrl().equalsIgnoreCase(mFirstUrl)));

                // Back is offered only when history exists and the page is not the first URL, so
                // the user cannot step back past home. On page B from the example above, canBack
                // is true; on A it is false.
                boolean canBack = mWvContent.canGoBack() &&
                        !(mWvContent.getUrl().equalsIgnoreCase(mFirstUrl) || mWvContent.getOriginalUrl().equalsIgnoreCase(mFirstUrl));

                boolean canForward = mWvContent.canGoForward();
                invalidateNavigation(losthome, canBack, canForward);
            }
        }
    }

    /**
     * Navigation > Home, Back, Forward 등 제어 필요 시 Fragment Title (Activity에 주입한 Fragment 기준)에 따라 작업해주세요.
     */
    public abstract void invalidateNavigation(boolean canHome, boolean canBack, boolean canForward);

    @Override
    public void invoke(String tag, final String args) throws Throwable {
        // Only the open-community tag is handled, and other tags are ignored. The work is posted
        // to the UI thread, where the request is queued and the feed window is opened.
        if (StoveJSBridge.ACTION_OPEN_COMMUNITY.equals(tag)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Context context = getActivity();
                        final String CONST_PARAMFOR_LANDING = "landing";
                        // args must be a JSON object. Its landing value, empty if absent, is put
                        // into the community URL template with the game id. Parse errors are
                        // caught below and only logged.
                        final JSONObject param = new JSONObject(args);
                        final String landing = param.optString(CONST_PARAMFOR_LANDING);

                        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context,
                                Request.Method.GET,
                                String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), landing),
                                null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        int returnCode = response.optInt("return_code");
                                        String errorMsg = response.optString("return_message");
                                        // A return_code of 0 counts as success. The same param
                                        // object then gains ui_num 200 and the returned URL under
                                        // the commnunity_url key, and is passed as a string to the
                                        // feed window.
                                        if (returnCode == 0) {
                                            try {
                                                param.put("ui_num", 200);
                                                param.put("commnunity_url", response.optString("value"));

                                                FeedBridge.getInstance().openFeedMainWindow(getActivity(), param.toString(), new FeedViewCloseListener() {
                                                    @Override
                                                    public void onClose(View v) {
                                                    }

                                                    @Override
                                                    public void onBack(View v) {
                                                    }
                                                });
                                            } catch (Exception e) {
                                                StoveToast.showToast(getActivity(), "Invalid Param");
                                            }

                                        } else {
                                            // Any other return code shows the server's
                                            // return_message as a toast.
                                            StoveToast.showToast(getActivity(), errorMsg);
                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network errors are only logged, so the user sees
                                        // nothing.
                                        StoveLogger.e(TAG, "", error);
                                    }
                                });

                        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);

                    } catch (Exception e) {
                        StoveLogger.e(TAG, "Parameter Put Error", e);
                    }
                }
            });

        }
    }

    @Override
    public Object invokeSync(String functionName, String args) throws Throwable {
        // Synchronous bridge calls get null for every function name.
        return null;
    }

    /**
     * loadUrl
     * 인증 헤더를 붙여 loadUrl 합니다.
     *
     * @param url 웹페이지 주소
     */
    public void loadUrl(String url) {
        // Only the first call sets mFirstUrl, which later calls do not change.
        if (mFirstUrl == null) mFirstUrl = url;

        HashMap<String, String> extraHeaders = null;
        // Headers are best effort: if reading the token or account info throws, the exception is
        // swallowed and the entries added so far are sent, which may be an empty map. The nickname
        // number goes out under two key spellings.
        try {
            extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
            extraHeaders.put("character_no", Stove.getAccountInfo().getNicknameNo()+"");
            extraHeaders.put("characterno", Stove.getAccountInfo().getNicknameNo()+"");
        } catch (Exception e) {
        }

        mWvContent.loadUrl(url, extraHeaders);
    }

    /**
     * requestWebAccessToken
     * 전달된 Url로 Web Access Token을 요청하여 받은 후 loadUrl 합니다.
     *
     * @param url 웹페이지 주소
     */
    public void requestWebAccessToken(final String url) {
        // The progress bar shown here is removed in both the success callback and the error
        // callback.
        StoveProgress.createProgressBar(getActivity(), true);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        // On a nonzero return_code the progress bar is removed, but nothing loads.
                        if (response.optInt("return_code") == 0) {
                            // Builds url?token=T&lang=L, where L is the lower-cased locale. For
                            // example, base "/page" with token T and locale ko_KR gives
                            // "/page?token=T&lang=ko_kr". A "?" is always appended.
                            StringBuilder sbUrl = new StringBuilder(url);
                            sbUrl.append("?");
                            sbUrl.append("token");
                            sbUrl.append("=");
                            sbUrl.append(response.optString("token"));
                            sbUrl.append("&lang=");
                            sbUrl.append(getContext().getResources().getConfiguration().locale.toString().toLowerCase());
                            HashMap<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
                            // mFirstUrl is overwritten with the URL that carries the token, so
                            // navigation state treats this page as home even if loadUrl set it
                            // earlier.
                            mFirstUrl = sbUrl.toString();
                            mWvContent.loadUrl(mFirstUrl, extraHeaders);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "Web Access Token Error...", error);
                    }
                }
        ) {

            // The token request itself sends the current access token in its Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", Stove.getAccessToken(getActivity()));
                return params;
            }
        };

        // The tag lets onDetach cancel this request if the screen goes away before the response
        // arrives.
        request.setTag(TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }

}
