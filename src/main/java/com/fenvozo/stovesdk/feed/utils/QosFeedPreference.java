/*
 * Stores the feed access token, refresh token and expiry string in one private preferences file.
 * setFeedAccessToken writes all three from a new token. updateFeedAccessToken keeps the stored
 * access token when a refresh answer carries none. Reads give an empty string when nothing is
 * stored.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

/** Keeps the feed access token, its refresh token and expiry date in private preferences. */
public class QosFeedPreference {

    private static final String PREFERENCE = "QOS_FEED_PREFERENCE";
    private static final String FEED_ACCESS_TOKEN = "FEED_ACCESS_TOKEN";
    private static final String FEED_REFRESH_TOKEN = "FEED_REFRESH_TOKEN";
    private static final String FEED_ACCESS_TOKEN_EXPIRE = "FEED_ACCESS_TOKEN_EXPIRE";

    /**
     * Returns empty rather than null when nothing is stored, so callers test for emptiness.
     */
    public static String getFeedAccessToken(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(FEED_ACCESS_TOKEN, "");
    }

    public static String getFeedRefreshToken(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(FEED_REFRESH_TOKEN, "");
    }

    public static void setFeedAccessToken(Context context, FeedAccessTokenContext token) {
        // A null field passed to putString removes that key, so a later read returns the empty
        // default. commit writes synchronously and blocks the calling thread until the write is
        // done.
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(FEED_ACCESS_TOKEN, token.getAccess_token())
                .putString(FEED_REFRESH_TOKEN, token.getRefresh_token())
                .putString(FEED_ACCESS_TOKEN_EXPIRE, token.getExpireToDateString())
                .commit();
    }

    /** A refresh: the new refresh token and expiry, and the access token when one came. */
    public static void updateFeedAccessToken(Context context, FeedAccessTokenContext token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
        // For example, a refresh answer with an empty access_token leaves the old access token in
        // place, while the refresh token and expiry are still replaced.
        if (QosFeedUtils.isNotEmptyOrNullString(token.getAccess_token())) {
            editor.putString(FEED_ACCESS_TOKEN, token.getAccess_token());
        }
        editor.putString(FEED_REFRESH_TOKEN, token.getRefresh_token())
                .putString(FEED_ACCESS_TOKEN_EXPIRE, token.getExpireToDateString())
                .commit();
    }
}
