/*
 * Checks for a connected active network, answering false when the connectivity service or the
 * active network is missing.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state helpers for the feed views.
 */
public class PhoneUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as offline.
		return info != null && info.isConnected();
	}
}
