/*
 * Defines the key names used in feed API request bodies and builds small JSON bodies from them.
 * Each builder creates a fresh JSONObject and fills it from QosFeedUtils or its arguments. A
 * JSONException is logged and swallowed, so callers always get an object back, though it may lack
 * the key.
 */
package com.fenvozo.stovesdk.feed.data;

import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParameter {

    private static final String TAG = RequestParameter.class.getSimpleName();

    public static final String GAME_NO = "game_no";

    public static final String MEMBER_NO = "member_no";

    public static final String MOBILE_ACCESS_TOKEN = "mobile_access_token";

    public static final String REG_TYPE = "reg_type";

    public static final String ACCESS_TOKEN = "access_token";

    public static final String CARD_NO = "card_no";

    public static final String TEMP_CARD_NO = "temp_card_no";

    public static final String MEDIA_TYPE = "media_type";

    public static final String MEDIA_NO = "media_no";

    public static final String META_CONTENT = "meta_content";

    public static final String MEDIA_FILE_SIZE = "media_file_size";

    public static final String MEDIA_FILE = "media_file";

    public static final String IMAGE = "image";

    public static final String TITLE = "title";

    public static final String CONTENT = "content";

    public static final String FIRST_PAGE = "first_page";

    /**
     * The constant is named READ_TAG, but the key it sends is "tag".
     */
    public static final String READ_TAG = "tag";

    public static JSONObject getGameNo() {
        String gameNo = QosFeedUtils.getGameNo();
        JSONObject paramObject = new JSONObject();
        try {
            // org.json drops the key when the value is null, so a null game number yields an empty
            // object.
            paramObject.put(GAME_NO, gameNo);
        } catch (JSONException e) {
            // The message is empty; only the attached exception identifies the failure in the log.
            StoveLogger.e(TAG, "", e);
        }

        return paramObject;
    }

    public static JSONObject getMemberNo(){
        long memberNo = QosFeedUtils.getMemberNo();
        JSONObject paramObject = new JSONObject();
        try {
            // The long is stored as a number, not a string.
            paramObject.put(MEMBER_NO, memberNo);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }

        return paramObject;
    }

    /**
     * Sends the expired access token together with the refresh token; both are sent as given, with
     * no emptiness check.
     */
    public static JSONObject getRefreshAccessToken(String old_access_token, String refresh_token) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put(ACCESS_TOKEN, old_access_token);
            // This key is a literal rather than a constant of this class, so renaming keys above
            // does not affect it.
            paramObject.put("refresh_token", refresh_token);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }

        return paramObject;
    }
}
