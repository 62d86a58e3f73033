package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * Toasts, always shown on the main thread (worker threads call these too).
 */
public class StoveToast {

	private static void show(final Context context, final CharSequence text) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId));
	}

	/** Result of an API call, for the game developer: shown only while SDK logging is on. */
	public static void showDevToast(Context context, String api, int code, String message) {
		StoveLogger.d("StoveToast", "[" + api + "] " + code + " : " + message);
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			show(context, "[" + api + "] " + code + " : " + message);
		}
	}
}
