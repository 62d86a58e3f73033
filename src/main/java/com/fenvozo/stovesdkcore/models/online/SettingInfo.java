package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * The online setting file (sdkconfig.json) as Gson reads it: the game section, the SDK section and
 * the free config map that is handed to the game. OnlineSetting checks that the first two exist.
 */
public class SettingInfo {
	private GameInfo GAME_INFO;
	private StoveInfo STOVE_INFO;
	private HashMap<String, String> CONFIG_INFO;

	public GameInfo getGAME_INFO() {
		return GAME_INFO;
	}
	public StoveInfo getSTOVE_INFO() {
		return STOVE_INFO;
	}
	public HashMap<String, String> getCONFIG_INFO() {
		return CONFIG_INFO;
	}

	/**
	 * SDK section of the online setting. An unset flag is false.
	 */
	public static class StoveInfo {
		private boolean STOVE_IS_LOGGING;

		public boolean isSTOVE_IS_LOGGING() {
			return STOVE_IS_LOGGING;
		}
	}
}
