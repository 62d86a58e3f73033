/*
 * Declares the callback and read accessors that OnlineSetting implements; onComplete receives a
 * result code and message, and OnlineSetting reports 0 once a validated setting is loaded.
 */
package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

public interface OnlineSettingInterface {
	interface OnOnlineSettingCallback {
		public void onComplete(int resultCode, String resultMsg);
	}

	String getMarketGameId();
	
	String getLaunchingZone();
	
	int getScreenOrientation();
	
	HashMap<String, String> getConfigInfo();

	boolean isLogging();
	
	boolean isGamePush();

	boolean isNightPush();

	boolean isShowLogout();

	boolean isShowUnregister();

	boolean isShowWithDraw();

	String getGameId();
}
