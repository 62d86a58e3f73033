package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.net.URLDecoder;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StoveUtils {

	private final static String TAG = "StoveUtils";

	/**
	 * Result of the dormant (sleep) account alert: true once the server woke the account.
	 */
	public interface OnSleepAccountListener {
		void onAwake(boolean isAwake);
	}

	/**
	 * Result of the withdrawal-pending account alert: onUnregistCancel after the withdrawal-cancel
	 * request (true when the server answered), onUnregistCancelByUser when the user closed the
	 * alert without cancelling the withdrawal.
	 */
	public interface OnUnregistAccountListener {
		void onUnregistCancel(boolean isCancel);

		void onUnregistCancelByUser();

		/** The alerts offer no manual-login choice, so nothing calls this. */
		default void onUnregistManualLogin() {
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Strings, device and app information

	/** True for null and for the empty string. */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean checkEmail(String email) {
		return !isNull(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The app's label from its manifest (the game name shown in messages). */
	public static String getAppLabel(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The app's versionName; "" when the package cannot be read. */
	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			StoveLogger.e(TAG, "getAppVersion", e);
			return "";
		}
	}

	/** OS version and device model, sent as device_info with logins and joins. */
	public static String getDeviceInfo(Context context) {
		return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** Country of the SIM, else of the device locale, as an upper-case ISO code ("KR"). */
	public static String getNation(Context context) {
		String nation = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			nation = tm.getSimCountryIso();
		}
		if (isNull(nation)) {
			nation = context.getResources().getConfiguration().locale.getCountry();
		}
		return nation == null ? "" : nation.toUpperCase(Locale.ENGLISH);
	}

	/** ISO currency code of getNation's country ("KRW"); "" when the country has none. */
	public static String getCurrency(Context context) {
		try {
			return Currency.getInstance(new Locale("", getNation(context))).getCurrencyCode();
		} catch (Exception e) {
			StoveLogger.e(TAG, "getCurrency", e);
			return "";
		}
	}

	/**
	 * Screen segment of the SDK web page URLs: the online setting's orientation (0 portrait,
	 * 1 landscape); for 2 (auto) the device's present orientation.
	 */
	public static String getOrientation() {
		int orientation = OnlineSetting.getInstance().getScreenOrientation();
		if (orientation == 0) {
			return "portrait";
		} else if (orientation == 1) {
			return "landscape";
		}
		return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape" : "portrait";
	}

	/** The line-1 number of the SIM; null without READ_PHONE_STATE or without a number. */
	public static String getMyPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null ? tm.getLine1Number() : null;
		} catch (SecurityException e) {
			StoveLogger.e(TAG, "getMyPhoneNumber", e);
			return null;
		}
	}

	public static boolean isAvailableNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * Type of the connected network (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, ...); -1 when
	 * none is connected.
	 */
	public static int getAcitiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * "a=1&b=2" with separators "&" and "=" -> {a:1, b:2}; values are URL-decoded, a pair without
	 * the key separator maps to "".
	 */
	public static HashMap<String, String> stringToMap(String str, String separator, String keySeparator) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (isNull(str)) {
			return map;
		}
		for (String pair : str.split(java.util.regex.Pattern.quote(separator))) {
			if (isNull(pair)) {
				continue;
			}
			int index = pair.indexOf(keySeparator);
			String key = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + keySeparator.length());
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				StoveLogger.e(TAG, "stringToMap", e);
			}
			map.put(key, value);
		}
		return map;
	}

	// ---------------------------------------------------------------------------------------------
	// Views

	public static void hideKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static Drawable BitmapToDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Detaches the background drawables of the view tree and empties its groups, so a closed
	 * screen's bitmaps can be collected.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/** Opens the URL outside the SDK (browser, store app). */
	public static void openNewWebPage(Activity activity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			StoveLogger.e(TAG, "openNewWebPage : " + url, e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Requests to the platform server (Volley). They carry the access token the way StoveUrlRequest
	// does: "Authorization: <access token>", plus "Accept-Language" for GET and POST.

	/**
	 * body: null, a JSONObject, or a model that Gson turns into a JSON object.
	 */
	public static JsonObjectRequest newStoveRequest(final Context context, final int method, String url, Object body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JSONObject jsonBody = null;
		if (body instanceof JSONObject) {
			jsonBody = (JSONObject) body;
		} else if (body != null) {
			try {
				jsonBody = new JSONObject(StoveGson.gson.toJson(body));
			} catch (Exception e) {
				StoveLogger.e(TAG, "newStoveRequest body", e);
			}
		}
		StoveLogger.i(TAG, "newStoveRequest url : " + url);

		return new JsonObjectRequest(method, url, jsonBody, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return stoveHeaders(context, method);
			}
		};
	}

	/** POST of body (GET when body is null). */
	public static JsonObjectRequest newStoveRequest(Context context, String url, JSONObject body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return newStoveRequest(context, body == null ? Request.Method.GET : Request.Method.POST, url, body, listener,
				errorListener);
	}

	/** GET whose answer is handed over as text. */
	public static StringRequest newStoveRequest(final Context context, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		StoveLogger.i(TAG, "newStoveRequest url : " + url);

		return new StringRequest(Request.Method.GET, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return stoveHeaders(context, Request.Method.GET);
			}
		};
	}

	private static Map<String, String> stoveHeaders(Context context, int method) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", Stove.getAccessToken(context));
		if (method == Request.Method.GET || method == Request.Method.POST) {
			String languageCode = Locale.getDefault().getLanguage();
			if (!isNull(languageCode)) {
				headers.put("Accept-Language", languageCode);
			}
		}
		return headers;
	}

	// ---------------------------------------------------------------------------------------------
	// Dormant account and withdrawal-pending account alerts

	/**
	 * Dormant account alert with the server's message. Wake-up sends the wakeup request
	 * (SleepAccountClickListener; isFinish closes the activity if that request fails); cancel
	 * answers onAwake(false).
	 */
	public static void showSleepAccountAlert(Activity activity, boolean isFinish, String message,
			OnSleepAccountListener listener) {
		createSleepAccountAlert(activity, isFinish, message, listener).show();
	}

	/**
	 * Withdrawal-pending account alert telling the withdrawal date. Cancel-withdrawal sends the
	 * request (UnregistCancelClickListener, answers onUnregistCancel); close answers
	 * onUnregistCancelByUser. The listener reports for requestId itself.
	 */
	public static void showUnregisterAccountAlert(Activity activity, String requestId, String withdrawalDate,
			OnUnregistAccountListener listener) {
		createUnregisterAccountAlert(activity, withdrawalDate, listener).show();
	}

	private static AlertDialog createSleepAccountAlert(Activity activity, boolean isFinish, String message,
			final OnSleepAccountListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(isNull(message) ? S.getString(activity, "login_alert_notice_quiescence") : message);
		builder.setCancelable(false);
		builder.setPositiveButton(S.getStringId(activity, "login_alert_notice_quiescence_button_confirm"),
				new SleepAccountClickListener(activity, listener, isFinish));
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onAwake(false);
				}
			}
		});
		return builder.create();
	}

	private static AlertDialog createUnregisterAccountAlert(Activity activity, String withdrawalDate,
			final OnUnregistAccountListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(S.getStringId(activity, "login_alert_notice_unregistercancel"),
				withdrawalDate));
		builder.setCancelable(false);
		builder.setPositiveButton(S.getStringId(activity, "login_alert_notice_unregistercancel_button_confirm"),
				new UnregistCancelClickListener(activity, listener));
		builder.setNegativeButton(S.getStringId(activity, "login_alert_notice_unregistercancel_button_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onUnregistCancelByUser();
						}
					}
				});
		return builder.create();
	}

	/**
	 * The dormant account alert as a dialog fragment, for an activity that opens only to show it
	 * (StoveActivity screen 99). The message is the SDK's own dormant-account text.
	 */
	public static class FragmentAlert extends DialogFragment {
		private OnSleepAccountListener listener;

		public static FragmentAlert newInstance(String requestId, OnSleepAccountListener listener) {
			FragmentAlert fragment = new FragmentAlert();
			Bundle args = new Bundle();
			args.putString("palmple_requestid", requestId);
			fragment.setArguments(args);
			fragment.setCancelable(false);
			fragment.listener = listener;
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return createSleepAccountAlert(getActivity(), false, null, listener);
		}
	}

	/**
	 * The withdrawal-pending account alert as a dialog fragment (StoveActivity screen 30); message
	 * is the withdrawal date.
	 */
	public static class UnregisterCancleFragmentAlert extends DialogFragment {
		private OnUnregistAccountListener listener;

		public static UnregisterCancleFragmentAlert newInstance(String requestId, String message,
				OnUnregistAccountListener listener) {
			UnregisterCancleFragmentAlert fragment = new UnregisterCancleFragmentAlert();
			Bundle args = new Bundle();
			args.putString("palmple_requestid", requestId);
			args.putString("palmple_message", message);
			fragment.setArguments(args);
			fragment.setCancelable(false);
			fragment.listener = listener;
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return createUnregisterAccountAlert(getActivity(), getArguments().getString("palmple_message"), listener);
		}
	}
}
