package com.fenvozo.stovesdkcore;

/**
 * Switches and fixed values of the SDK, as a released build has them.
 */
public class StoveConfig {

	/**
	 * SDK log output (StoveLogger, IAB debug logging, WebView debugging). Off until the online
	 * setting loads: StoveCore then sets it from STOVE_IS_LOGGING.
	 */
	public static boolean STOVE_FLAG_SHOW_LOG = false;

	/** Web debugging of the SDK's web pages (help, terms) even while the log is off. */
	public static boolean STOVE_FLAG_HELP_LOG = false;

	/**
	 * Heartbeat test mode: logins leave HeartbeatService.HEART_BEAT_TIME as it is instead of
	 * setting it to half the token lifetime.
	 */
	public static boolean STOVE_FLAG_HEARTBEAT_TEST = false;

	/** The messenger SDK is built in, so the friends ring screens may open. */
	public static boolean STOVE_FLAG_MESSENGER_USE = true;

	/** Order completion states that CompleteUpdateLoader reports for a restored item. */
	public static final String STOVE_ITEM_COMPLETE_UPDATE_COMPLETE = "COMPLETE";
	public static final String STOVE_ITEM_COMPLETE_UPDATE_COMPLETE_FAIL = "COMPLETE_FAIL";
}
