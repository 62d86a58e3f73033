package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * SDK log, written only while StoveConfig.STOVE_FLAG_SHOW_LOG is on. Until initialize succeeds
 * every line carries the id of the initialize transaction ("tran id"), so the lines of one start
 * can be told apart; removeTranID() drops it once the start is done.
 */
public class StoveLogger {


	private static String tranID = Packet.nextID();

	public static synchronized void removeTranID() {
		tranID = null;
	}

	private static synchronized String format(String msg) {
		if (tranID == null) {
			return String.valueOf(msg);
		}
		return "[" + tranID + "] " + msg;
	}

	public static void d(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.d(tag, format(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.i(tag, format(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.e(tag, format(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.e(tag, format(msg), tr);
		}
	}
}
