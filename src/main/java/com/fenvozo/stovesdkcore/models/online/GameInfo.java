/*
 * The game settings block of the online setting, which OnlineSetting reaches through
 * SettingInfo.getGAME_INFO() after parsing the downloaded JSON. Before OnlineSetting keeps the
 * setting, game id, launching zone and market game id must be non-empty, the zone must be one of
 * five names and the orientation must be 0 to 2. It then serves these values through its own
 * getters.
 */
package com.fenvozo.stovesdkcore.models.online;

public class GameInfo {
	private String STOVE_GAME_ID;
	private String STOVE_MARKET_GAME_ID;
	/**
	 * Compared case-insensitively against dev, qa, sandbox, live and pilot; getLaunchingZone
	 * returns it lowercased.
	 */
	private String STOVE_LAUNCHING_ZONE;
	/**
	 * Only 0, 1 and 2 pass validation, and OnlineSetting's error message labels them port, land
	 * and auto.
	 */
	private int STOVE_SCREEN_ORIENTATION;
	private boolean STOVE_POLICY_GAME_PUSH;
	private boolean STOVE_POLICY_NIGHT_PUSH;
	/**
	 * These three flags are what isShowLogout, isShowUnregister and isShowWithDraw return once a
	 * setting is loaded. All three read false before that.
	 */
	private boolean LOGOUT_BUTTON_DISPLAY_STATE;
	private boolean UNREGISTER_BUTTON_DISPLAY_STATE;
	private boolean WITHDRAW_BUTTON_DISPLAY_STATE;
	
	public String getSTOVE_GAME_ID() {
		return STOVE_GAME_ID;
	}
	public void setSTOVE_GAME_ID(String sTOVE_GAME_ID) {
		STOVE_GAME_ID = sTOVE_GAME_ID;
	}
	public String getSTOVE_MARKET_GAME_ID() {
		return STOVE_MARKET_GAME_ID;
	}
	public void setSTOVE_MARKET_GAME_ID(String sTOVE_MARKET_GAME_ID) {
		STOVE_MARKET_GAME_ID = sTOVE_MARKET_GAME_ID;
	}
	public String getSTOVE_LAUNCHING_ZONE() {
		return STOVE_LAUNCHING_ZONE;
	}
	public void setSTOVE_LAUNCHING_ZONE(String sTOVE_LAUNCHING_ZONE) {
		STOVE_LAUNCHING_ZONE = sTOVE_LAUNCHING_ZONE;
	}
	public int getSTOVE_SCREEN_ORIENTATION() {
		return STOVE_SCREEN_ORIENTATION;
	}
	public void setSTOVE_SCREEN_ORIENTATION(int sTOVE_SCREEN_ORIENTATION) {
		STOVE_SCREEN_ORIENTATION = sTOVE_SCREEN_ORIENTATION;
	}
	public boolean isSTOVE_POLICY_GAME_PUSH() {
		return STOVE_POLICY_GAME_PUSH;
	}
	public void setSTOVE_POLICY_GAME_PUSH(boolean sTOVE_POLICY_GAME_PUSH) {
		STOVE_POLICY_GAME_PUSH = sTOVE_POLICY_GAME_PUSH;
	}
	public boolean isSTOVE_POLICY_NIGHT_PUSH() {
		return STOVE_POLICY_NIGHT_PUSH;
	}
	public void setSTOVE_POLICY_NIGHT_PUSH(boolean sTOVE_POLICY_NIGHT_PUSH) {
		STOVE_POLICY_NIGHT_PUSH = sTOVE_POLICY_NIGHT_PUSH;
	}
	public boolean isLOGOUT_BUTTON_DISPLAY_STATE() {
		return LOGOUT_BUTTON_DISPLAY_STATE;
	}
	public void setLOGOUT_BUTTON_DISPLAY_STATE(boolean lOGOUT_BUTTON_DISPLAY_STATE) {
		LOGOUT_BUTTON_DISPLAY_STATE = lOGOUT_BUTTON_DISPLAY_STATE;
	}
	public boolean isUNREGISTER_BUTTON_DISPLAY_STATE() {
		return UNREGISTER_BUTTON_DISPLAY_STATE;
	}
	public void setUNREGISTER_BUTTON_DISPLAY_STATE(boolean uNREGISTER_BUTTON_DISPLAY_STATE) {
		UNREGISTER_BUTTON_DISPLAY_STATE = uNREGISTER_BUTTON_DISPLAY_STATE;
	}
	public boolean isWITHDRAW_BUTTON_DISPLAY_STATE() {
		return WITHDRAW_BUTTON_DISPLAY_STATE;
	}
	public void setWITHDRAW_BUTTON_DISPLAY_STATE(boolean wITHDRAW_BUTTON_DISPLAY_STATE) {
		WITHDRAW_BUTTON_DISPLAY_STATE = wITHDRAW_BUTTON_DISPLAY_STATE;
	}
	
	
}
