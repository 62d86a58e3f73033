/*
 * Stores community feed token data in one private SharedPreferences file and decides when a new
 * online access token must be fetched. setOnlineAccessToken writes the access token, refresh token
 * and expiry string, while updateOnlineAccessToken replaces only the refresh token and expiry. The
 * getters read those values back. setReceivedOnlineAccessTokenTime stamps when a token was
 * received, and needGetOnlineAccessToken compares that stamp against a 30-minute default or a
 * minute count from the online configuration. Every method shares the same file name and keys, so
 * a writer and a reader must agree on them; the mobile token is read from the core SDK instead.
 */
package com.fenvozo.stovesdk.feed.community.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.util.Date;

public class CommunityAccessTokenManager {

    /**
     * Default maximum token age in milliseconds: 30 * 60 * 1000 = 1,800,000.
     * needGetOnlineAccessToken uses it only when the online configuration gives no override.
     */
    private static final int ONLINE_ACCESS_TOKEN_REFRESH_TIME = 30 * 60 * 1000; // 30 mins

    /**
     * Preferences file name used by every method here; if it is renamed, values stored under the
     * old name are no longer read.
     */
    private static final String COMMNUNITY_TOKEN_SHARED_PREFERENCE = "COMMNUNITY_TOKEN_SHARED_PREFERENCE";

    private static final String ONLINE_ACCESS_TOKEN = "ONLINE_ACCESS_TOKEN";
    private static final String ONLINE_REFRESH_TOKEN = "ONLINE_REFRESH_TOKEN";
    /**
     * Holds the string from getExpireToDateString, not the raw expire_in number.
     */
    private static final String ONLINE_ACCESS_TOKEN_EXPIRE_IN = "ONLINE_ACCESS_TOKEN_EXPIRE_IN";
    /**
     * Holds epoch milliseconds as a long. An absent key reads as 0, which needGetOnlineAccessToken
     * treats as never received.
     */
    private static final String RECEIVED_ONLINE_ACCESS_TOKEN_TIME = "RECEIVED_ONLINE_ACCESS_TOKEN_TIME";

    /**
     * Set user's online SDK's access token
     *
     * @param context application's context
     */
    public static void setOnlineAccessToken(Context context,
            FeedAccessTokenContext feedAccessTokenContext) {

        // A missing object, an empty access or refresh token, or a negative expire_in makes the
        // call a no-op and leaves earlier stored values intact; expire_in of 0 is accepted.
        if (feedAccessTokenContext == null)
            return;
        if (QosFeedUtils.isEmptyOrNullString(feedAccessTokenContext.getAccess_token()))
            return;
        if (QosFeedUtils.isEmptyOrNullString(feedAccessTokenContext.getRefresh_token()))
            return;
        if (feedAccessTokenContext.getExpire_in() < 0)
            return;

        // Requires a non-null context; unlike the getters, this method does not check it.
        SharedPreferences settings = context.getSharedPreferences(
                COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The receive time is not written here. Callers must also call
        // setReceivedOnlineAccessTokenTime, otherwise needGetOnlineAccessToken keeps returning
        // true.
        editor.putString(ONLINE_ACCESS_TOKEN, feedAccessTokenContext.getAccess_token());
        editor.putString(ONLINE_REFRESH_TOKEN, feedAccessTokenContext.getRefresh_token());
        editor.putString(ONLINE_ACCESS_TOKEN_EXPIRE_IN,
                feedAccessTokenContext.getExpireToDateString());

        // commit writes synchronously before returning; its success flag is ignored.
        editor.commit();
    }

    /**
     * Update user's online SDK's access token
     *
     * @param context application's context
     */
    public static void updateOnlineAccessToken(Context context,
            FeedAccessTokenContext feedAccessTokenContext) {

        // No access token check here: the stored access token is kept as it is, and only the
        // refresh token and expiry are replaced.
        if (feedAccessTokenContext == null)
            return;
        if (QosFeedUtils.isEmptyOrNullString(feedAccessTokenContext.getRefresh_token()))
            return;
        if (feedAccessTokenContext.getExpire_in() < 0)
            return;

        SharedPreferences settings = context.getSharedPreferences(
                COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ONLINE_REFRESH_TOKEN, feedAccessTokenContext.getRefresh_token());
        editor.putString(ONLINE_ACCESS_TOKEN_EXPIRE_IN,
                feedAccessTokenContext.getExpireToDateString());

        editor.commit();
    }

    /**
     * Get user's online SDK's access token
     *
     * @param context application's context
     * @return online SDK access token as string
     */
    public static String getOnlineAccessToken(Context context) {
        // Stays null only when context is null; with a context, a missing key yields "".
        String onlineAccessToken = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (settings != null) {
                onlineAccessToken = settings.getString(ONLINE_ACCESS_TOKEN, "");
            }
        }

        return onlineAccessToken;
    }

    /**
     * Get user's online SDK's refresh token
     *
     * @param context application's context
     * @return online SDK refresh token as string
     */
    public static String getOnlineRefreshToken(Context context) {
        String onlineRefreshToken = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (settings != null) {
                onlineRefreshToken = settings.getString(ONLINE_REFRESH_TOKEN, "");
            }
        }

        return onlineRefreshToken;
    }

    /**
     * Get the expire date of user's online SDK's access token
     *
     * @param context application's context
     * @return expire date of online SDK access token as string
     */
    public static String getExpireDateOnlineAccessToken(Context context) {
        // Returns the stored expiry string unparsed, or "" if none was ever written.
        String expireDate = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (settings != null) {
                expireDate = settings.getString(ONLINE_ACCESS_TOKEN_EXPIRE_IN, "");
            }
        }

        return expireDate;
    }

    /**
     * Get user's mobile access token
     *
     * @param context application's context
     * @return mobile access token as string
     */
    public static String getMobileAccessToken(Context context) {
        // Delegates to the core SDK; this value is not kept in this class's preferences file.
        return Stove.getAccessToken(context);
    }

    /**
     * Set Received Online Access Token Time
     *
     * @param context application's context
     */
    public static void setReceivedOnlineAccessTokenTime(Context context) {

        SharedPreferences settings = context.getSharedPreferences(
                COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Uses the device wall clock, so a clock change shifts the token age computed later.
        editor.putLong(RECEIVED_ONLINE_ACCESS_TOKEN_TIME, new Date().getTime());

        editor.commit();
    }

    /**
     * Whether need to get new online access token
     *
     * @param context application's context
     * @return boolean whether need to get new online access token?
     */
    public static boolean needGetOnlineAccessToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // A default of 0 means no receive time was ever recorded, which forces a fetch.
        long receivedTime = settings.getLong(RECEIVED_ONLINE_ACCESS_TOKEN_TIME, 0);
        boolean needGetAccessToken = false;
        if (receivedTime == 0) {
            needGetAccessToken = true;
        } else {
            // An empty stored token forces a fetch even when the timestamp is recent.
            String onlineAccessToken = settings.getString(ONLINE_ACCESS_TOKEN, "");
            if (onlineAccessToken.equals("")) {
                needGetAccessToken = true;
            } else {
                Date currentTime = new Date();
                // Example: received at 10:00 and now 10:31 gives 1,860,000 ms, which exceeds the
                // 1,800,000 ms default, so the result is true.
                long tokenAge = currentTime.getTime() - receivedTime;
                int maxTime = ONLINE_ACCESS_TOKEN_REFRESH_TIME;
                // A non-empty "COMMUNITY_EXPIRE_MINUTE" setting replaces the default and must
                // parse as an integer. For example, "10" becomes 10 * 60 * 1000 = 600,000 ms.
                if (OnlineSetting
                        .getInstance().getConfigInfo().get("COMMUNITY_EXPIRE_MINUTE") != null &&
                        !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_EXPIRE_MINUTE").isEmpty()) {
                        maxTime = Integer.valueOf(OnlineSetting.getInstance()
                                .getConfigInfo().get("COMMUNITY_EXPIRE_MINUTE")) * 60 * 1000;
                }

                // Strictly greater: an age exactly equal to maxTime still counts as fresh.
                if (tokenAge > maxTime) {
                    needGetAccessToken = true;
                }
            }
        }

        return needGetAccessToken;
    }
}
