/*
 * Fetches a feed access token over HTTP, checks the reply, saves it and reports the outcome
 * through a listener. request sends the token call, and its reply handler runs an ordered chain of
 * checks. The first check that fails ends the flow with one error message. A reply that passes all
 * checks gets an expiry date string, is saved with QosFeedPreference and is passed to the listener
 * as the access token. requestStoveAndFeed first polls through a Handler until the STOVE access
 * token is valid, then calls request. Both network calls share one lazily built QosHttpManager,
 * and each installs its own listener on it before sending.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenResponse;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class QosFeedAccessTokenManager {

    /**
     * Each finished reply ends in one of these two calls, and in neither when no listener was
     * given.
     */
    public interface QosFeedAccessTokenListener {
        void validAccessToken(String accessToken);
        void onError(final String message);
    }

    protected static final String TAG = QosFeedAccessTokenManager.class.getSimpleName();

    /**
     * May be null, as after the no-argument constructor; the send helpers then drop every result.
     */
    QosFeedAccessTokenListener accessTokenListener;

    Context mContext;

    public QosFeedAccessTokenManager(){}

    public QosFeedAccessTokenManager(Context context, QosFeedAccessTokenListener listener){
        this.mContext = context;
        this.accessTokenListener = listener;
    }

    public void request(){
        requestAccessToken();
    }

    /**
     * Built on first use and reused; both token calls set a fresh QosHttpListener on it before
     * sending, so the listener in place is the one from the most recent call.
     */
    private QosHttpManager qosHttpManager;
    private void requestAccessToken() {
        if (qosHttpManager == null) qosHttpManager = new QosHttpManager(mContext);
        qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {}

            @Override
            public void onError(final String message) {
                sendErrorToListener(accessTokenListener, message);
            }

            @Override
            public void didFinishLoading(final String response) {
                // The order of the checks below decides which error a bad reply reports: a reply
                // with code 1 and no context reports ERROR_INVALID_RESPONSE from the code check,
                // not from the context check.
                if (QosFeedUtils.isEmptyOrNullString(response)){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_EMPTY_RESPONSE);
                    return;
                }

                StoveLogger.d(TAG, "response received");

                FeedAccessTokenResponse accessTokenResponse = parseResponse(response);

                if (accessTokenResponse == null){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                // Any nonzero code counts as a failed reply, whatever the context holds.
                if (accessTokenResponse.getCode() != 0){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                FeedAccessTokenContext content = accessTokenResponse.getContext();
                if (content == null){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                // The access token is checked before the refresh token, so a reply lacking both
                // reports ERROR_EMPTY_ACCESS_TOKEN.
                if (QosFeedUtils.isEmptyOrNullString(content.getAccess_token())){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_EMPTY_ACCESS_TOKEN);
                    return;

                }

                if (QosFeedUtils.isEmptyOrNullString(content.getRefresh_token())){
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_EMPTY_REFRESH_TOKEN);
                    return;
                }

                // Zero passes and gives an expiry of now; only a negative lifetime is rejected.
                if (content.getExpire_in() < 0) {
                    sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_NEGATIVE_TIME);
                    return;
                }

                // The lifetime in seconds becomes a date string through QosFeedUtils.afterSeconds
                // and is set on the context before saving, so the saved token carries its expiry
                // date; saving comes before the listener is told.
                String expireDateString = QosFeedUtils.afterSeconds(content.getExpire_in());
                StoveLogger.d(TAG, "expire : " + expireDateString);
                content.setExpireToDateString(expireDateString);
                QosFeedPreference.setFeedAccessToken(mContext, content);
                sendTokenToListener(accessTokenListener, content.getAccess_token());
            }
        });

        // No request parameters are sent; the reply comes back through didFinishLoading above.
        qosHttpManager.request(QosHttpManager.API_GET_ONLINE_ACCESS_TOKEN, null);
    }

    /**
     * Runs the same chain of checks as requestAccessToken but without the access-token check,
     * updates the stored token instead of setting it, and reports to the listener passed in rather
     * than the field.
     */
    private void requestRefresh(String refreshToken, QosFeedAccessTokenListener listener){
        if (qosHttpManager == null) qosHttpManager = new QosHttpManager(mContext);
        qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {}

            @Override
            public void onError(final String message) {
                sendErrorToListener(listener, message);
            }

            @Override
            public void didFinishLoading(final String response) {
                if (QosFeedUtils.isEmptyOrNullString(response)){
                    sendErrorToListener(listener, QosHttpManager.ERROR_EMPTY_RESPONSE);
                    return;
                }

                StoveLogger.d(TAG, "response received");

                FeedAccessTokenResponse accessTokenResponse = parseResponse(response);

                if (accessTokenResponse == null){
                    sendErrorToListener(listener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                if (accessTokenResponse.getCode() != 0){
                    sendErrorToListener(listener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                FeedAccessTokenContext content = accessTokenResponse.getContext();
                if (content == null){
                    sendErrorToListener(listener, QosHttpManager.ERROR_INVALID_RESPONSE);
                    return;
                }

                if (QosFeedUtils.isEmptyOrNullString(content.getRefresh_token())){
                    sendErrorToListener(listener, QosHttpManager.ERROR_EMPTY_REFRESH_TOKEN);
                    return;
                }

                if (content.getExpire_in() < 0) {
                    sendErrorToListener(listener, QosHttpManager.ERROR_NEGATIVE_TIME);
                    return;
                }

                String expireDateString = QosFeedUtils.afterSeconds(content.getExpire_in());
                StoveLogger.d(TAG, "expire : " + expireDateString);
                content.setExpireToDateString(expireDateString);
                QosFeedPreference.updateFeedAccessToken(mContext, content);
                sendTokenToListener(listener, content.getAccess_token());
            }
        });

        // The refresh call sends the access and refresh tokens currently held in
        // QosFeedPreference.
        String feedAccessToken = QosFeedPreference.getFeedAccessToken(mContext);
        String feedRefreshToken = QosFeedPreference.getFeedRefreshToken(mContext);
        qosHttpManager.request(QosHttpManager.API_GET_RE_ONLINE_ACCESS_TOKEN,
                RequestParameter.getRefreshAccessToken(feedAccessToken, feedRefreshToken));
    }

    /**
     * A reply Gson cannot read gives null, as an empty one does.
     */
    private static FeedAccessTokenResponse parseResponse(String response) {
        try {
            return new Gson().fromJson(response, FeedAccessTokenResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * With a null listener the result is dropped without a log.
     */
    private void sendTokenToListener(final QosFeedAccessTokenListener listener, final String accessToken){
        if (listener != null){
            listener.validAccessToken(accessToken);
        }
    }

    private void sendErrorToListener(final QosFeedAccessTokenListener listener, final String message){
        if (listener != null){
            listener.onError(message);
        }
    }

    /**
     *  STOVE Access Token이 유효해질 때까지 1초 간격으로 최대 MAX_RETRY_COUNT번 확인한 뒤 Feed Access Token을 요청한다.
     * */
    protected static final int MAX_RETRY_COUNT = 3;
    /**
     * Counts failed validity checks. It goes back to zero when a check succeeds or the checks
     * run out.
     */
    private int retryCount = 0;
    /**
     * new Handler() binds to the Looper of the thread that constructs this manager, so that thread
     * needs a Looper, and every check runs on it.
     */
    Handler handler = new Handler();
    /**
     * Non-null while a check cycle is active; a runnable that finds it null exits at once.
     */
    private RetryRunnable retryRunnable;
    private class RetryRunnable implements Runnable{
        @Override
        public void run() {
            if (retryRunnable == null){
                return;
            }

            // Removes any other pending post of this runnable, so two quick requestStoveAndFeed
            // calls still give one check per second.
            handler.removeCallbacks(retryRunnable);

            // The token is checked at 0, 1 and 2 seconds. The run at 3 seconds sees count 3,
            // resets the cycle so a later requestStoveAndFeed starts a new one, and reports the
            // error.
            if (retryCount < QosFeedAccessTokenManager.MAX_RETRY_COUNT){
                // On success the cycle ends and request() starts the feed token call, whose result
                // reaches accessTokenListener.
                if (QosFeedUtils.isValidStoveAccessToken(mContext)){
                    retryCount = 0;
                    retryRunnable = null;
                    StoveLogger.d(TAG, "valid access token");
                    request();
                } else {
                    retryCount++;
                    StoveLogger.d(TAG, "retry: " + retryCount);
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                retryCount = 0;
                retryRunnable = null;
                sendErrorToListener(accessTokenListener, QosHttpManager.ERROR_EMPTY_ACCESS_TOKEN);
            }
        }
    }

    /**
     * Starts a cycle, or if one is running posts the same runnable again; that makes the next
     * check run at once, because run removes the pending delayed post.
     */
    public void requestStoveAndFeed(){
        if (retryRunnable == null) retryRunnable = new RetryRunnable();
        handler.post(retryRunnable);
    }
}
