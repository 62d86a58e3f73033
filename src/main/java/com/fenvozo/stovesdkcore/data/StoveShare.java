package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * What the SDK keeps for this app between runs, in the app's own SharedPreferences: tokens,
 * flags, the user's choices, billing restore records, popup notice records and crash info.
 * The main context is kept in memory only.
 */
public class StoveShare {

	private final static String TAG = "StoveShare";

	private final static String PREF_NAME = "stove_share";

	private final static String KEY_ACCESS_TOKEN = "access_token";
	private final static String KEY_ACCESS_TOKEN_EXPIRE_TIME = "access_token_expire_time";
	private final static String KEY_LOGIN_REFRESH_TOKEN = "login_refresh_token";
	private final static String KEY_SMS_AUTO_LOGIN_FLAG = "sms_auto_login_flag";
	private final static String KEY_AUTO_LOGIN = "auto_login";
	private final static String KEY_PUSH_YN = "push_yn";
	private final static String KEY_NIGHT_YN = "night_yn";
	private final static String KEY_SMS_YN = "sms_yn";
	private final static String KEY_MY_PHONE_NUMBER = "my_phone_number";
	private final static String KEY_IN_APP_BILLING_KEY = "in_app_billing_key";
	private final static String KEY_PURCHASE_RESTORE_INFO = "purchase_restore_info";
	private final static String KEY_POPUP_NOTICE_LIST = "popup_notice_list";
	private final static String KEY_CROSS_PROMOTION_RESULT = "cross_promotion_result";
	private final static String KEY_UNCAUGHT_INFO = "uncaught_info";
	private final static String KEY_GCM_REG_ID = "gcm_reg_id";
	private final static String KEY_REFERRER_INFO = "referrer_info";

	/** Day format of the popup notice records: a notice closed today stays hidden until tomorrow. */
	private final static String POPUP_NOTICE_DAY_FORMAT = "yyyyMMdd";

	private static Context mainContext;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	private static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	// ---------------------------------------------------------------------------------------------
	// Tokens

	/** The access token; null when none was stored. */
	public static String getAccessToken(Context context) {
		return getString(context, KEY_ACCESS_TOKEN);
	}

	public static void setAccessToken(Context context, String accessToken) {
		putString(context, KEY_ACCESS_TOKEN, accessToken);
	}

	/** Expiry of the access token in epoch milliseconds; 0 when none was stored. */
	public static long getAccessTokenExpireTime(Context context) {
		return getPreferences(context).getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0L);
	}

	public static void setAccessTokenExpireTime(Context context, long expireTime) {
		getPreferences(context).edit().putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, expireTime).commit();
	}

	/** Refresh token of the last login, used by auto login; null after logout. */
	public static String getLoginRefreshToken(Context context) {
		return getString(context, KEY_LOGIN_REFRESH_TOKEN);
	}

	public static void setLoginRefreshToken(Context context, String refreshToken) {
		putString(context, KEY_LOGIN_REFRESH_TOKEN, refreshToken);
	}

	public static void removeLoginRefreshToken(Context context) {
		remove(context, KEY_LOGIN_REFRESH_TOKEN);
	}

	// ---------------------------------------------------------------------------------------------
	// Flags

	public static boolean getSmsAutoLoginFlag(Context context) {
		return getPreferences(context).getBoolean(KEY_SMS_AUTO_LOGIN_FLAG, false);
	}

	public static void setSmsAutoLoginFlag(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(KEY_SMS_AUTO_LOGIN_FLAG, flag).commit();
	}

	public static void setAutoLogin(Context context, boolean autoLogin) {
		getPreferences(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
	}

	// ---------------------------------------------------------------------------------------------
	// The user's agreement choices ("Y"/"N") and phone number

	public static String getPushYn(Context context) {
		return getString(context, KEY_PUSH_YN);
	}

	public static void setPushYn(Context context, String pushYn) {
		putString(context, KEY_PUSH_YN, pushYn);
	}

	public static void setNightYn(Context context, String nightYn) {
		putString(context, KEY_NIGHT_YN, nightYn);
	}

	public static String getSmsYn(Context context) {
		return getString(context, KEY_SMS_YN);
	}

	public static void setSmsYn(Context context, String smsYn) {
		putString(context, KEY_SMS_YN, smsYn);
	}

	public static void setMyPhoneNumber(Context context, String phoneNumber) {
		putString(context, KEY_MY_PHONE_NUMBER, phoneNumber);
	}

	// ---------------------------------------------------------------------------------------------
	// Billing

	/** The Google Play licence key from the game's config info. */
	public static String getInAppBillingKey(Context context) {
		return getString(context, KEY_IN_APP_BILLING_KEY);
	}

	public static void setInAppBillingKey(Context context, String inAppBillingKey) {
		putString(context, KEY_IN_APP_BILLING_KEY, inAppBillingKey);
	}

	/** Purchases not yet confirmed with the server, oldest first; empty when there are none. */
	public static synchronized ArrayList<OrderRestoreInfoEntity> getPurchaseRestoreInfoList(Context context) {
		ArrayList<OrderRestoreInfoEntity> list = null;
		String json = getString(context, KEY_PURCHASE_RESTORE_INFO);
		if (json != null) {
			try {
				list = StoveGson.gson.fromJson(json, new TypeToken<ArrayList<OrderRestoreInfoEntity>>() {}.getType());
			} catch (Exception e) {
				StoveLogger.e(TAG, "getPurchaseRestoreInfoList", e);
			}
		}
		return list != null ? list : new ArrayList<OrderRestoreInfoEntity>();
	}

	/** Keeps a purchase record until the order is confirmed; replaces a record of the same order. */
	public static synchronized void addPurchaseRestoreInfo(Context context, OrderRestoreInfoEntity info) {
		ArrayList<OrderRestoreInfoEntity> list = getPurchaseRestoreInfoList(context);
		removeOrder(list, info.getOrderId());
		list.add(info);
		putString(context, KEY_PURCHASE_RESTORE_INFO, StoveGson.gson.toJson(list));
	}

	/** Drops the record of orderId, or every record for "all". */
	public static synchronized void removePurchaseRestoreInfo(Context context, String orderId) {
		if ("all".equals(orderId)) {
			remove(context, KEY_PURCHASE_RESTORE_INFO);
			return;
		}
		ArrayList<OrderRestoreInfoEntity> list = getPurchaseRestoreInfoList(context);
		if (removeOrder(list, orderId)) {
			putString(context, KEY_PURCHASE_RESTORE_INFO, StoveGson.gson.toJson(list));
		}
	}

	private static boolean removeOrder(ArrayList<OrderRestoreInfoEntity> list, String orderId) {
		boolean removed = false;
		Iterator<OrderRestoreInfoEntity> it = list.iterator();
		while (it.hasNext()) {
			OrderRestoreInfoEntity entity = it.next();
			if (entity.getOrderId() != null && entity.getOrderId().equals(orderId)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	// ---------------------------------------------------------------------------------------------
	// Popup notices: a notice closed with its close button is not shown again the same day.

	private static HashMap<String, Long> getPopupNoticeList(Context context) {
		HashMap<String, Long> map = null;
		String json = getString(context, KEY_POPUP_NOTICE_LIST);
		if (json != null) {
			try {
				map = StoveGson.gson.fromJson(json, new TypeToken<HashMap<String, Long>>() {}.getType());
			} catch (Exception e) {
				StoveLogger.e(TAG, "getPopupNoticeList", e);
			}
		}
		return map != null ? map : new HashMap<String, Long>();
	}

	private static boolean isToday(long time) {
		SimpleDateFormat format = new SimpleDateFormat(POPUP_NOTICE_DAY_FORMAT, Locale.ENGLISH);
		return format.format(new Date(time)).equals(format.format(new Date()));
	}

	/** Forgets the records of notices closed before today (run at initialize). */
	public static synchronized void initPopupNoticeListInfo(Context context) {
		HashMap<String, Long> map = getPopupNoticeList(context);
		Iterator<Map.Entry<String, Long>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Long> entry = it.next();
			if (entry.getValue() == null || !isToday(entry.getValue())) {
				it.remove();
			}
		}
		putString(context, KEY_POPUP_NOTICE_LIST, StoveGson.gson.toJson(map));
	}

	/** True when the notice may be shown: it was not closed today. */
	public static synchronized boolean checkPopupNoticeList(Context context, int noticeSeq) {
		Long time = getPopupNoticeList(context).get(String.valueOf(noticeSeq));
		return time == null || !isToday(time);
	}

	/** Records that the notice was closed now. */
	public static synchronized void setPopupNoticeTime(Context context, String noticeSeq) {
		HashMap<String, Long> map = getPopupNoticeList(context);
		map.put(noticeSeq, System.currentTimeMillis());
		putString(context, KEY_POPUP_NOTICE_LIST, StoveGson.gson.toJson(map));
	}

	// ---------------------------------------------------------------------------------------------
	// Cross promotion, crash info, push, referrer, main context

	/** The last CrossPromotionResult as JSON; null before the first one. */
	public static String getCrossPromotionResult(Context context) {
		return getString(context, KEY_CROSS_PROMOTION_RESULT);
	}

	public static void setCrossPromotionResult(Context context, String result) {
		putString(context, KEY_CROSS_PROMOTION_RESULT, result);
	}

	/** Information on the last uncaught exception (JSON); null when none is kept. */
	public static String getUncaughtInfo(Context context) {
		return getString(context, KEY_UNCAUGHT_INFO);
	}

	public static void setUncaughtInfo(Context context, String uncaughtInfo) {
		putString(context, KEY_UNCAUGHT_INFO, uncaughtInfo);
	}

	public static void removeUncaughtInfo(Context context) {
		remove(context, KEY_UNCAUGHT_INFO);
	}

	/** The push registration id, sent as push_id; null before registration. */
	public static String getGCMRegID(Context context) {
		return getString(context, KEY_GCM_REG_ID);
	}

	public static void setGCMRegID(Context context, String regId) {
		putString(context, KEY_GCM_REG_ID, regId);
	}

	/** The install referrer, sent with a join; null when none is kept. */
	public static String getReferrerInfo(Context context) {
		return getString(context, KEY_REFERRER_INFO);
	}

	/** The game's context while a member plays (set on character choice and resume). */
	public static Context getMainContext() {
		return mainContext;
	}

	public static void setMainContext(Context context) {
		mainContext = context;
	}
}
