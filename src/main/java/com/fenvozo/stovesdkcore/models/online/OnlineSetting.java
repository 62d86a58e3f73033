/*
 * Downloads the app's SDK configuration JSON, validates it and serves its values. loadSetting
 * stores the context and starts an AsyncTask, which requests the config for the current package
 * name and app version and falls back to a version-independent config on 403 or 404. The task
 * parses the body with Gson and hands it to checkOnlineSettingValue, which either stores the
 * setting and reports code 0 or reports a failure; network and parse errors are reported as well.
 * The getters read the shared settingInfo and return fixed defaults while it is null.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class OnlineSetting implements OnlineSettingInterface {

	private final String TAG = "OnlineSetting";
	/**
	 * Set by loadSetting before the loader starts; doInBackground reads it for the package name,
	 * the app version and both requests.
	 */
	private Context ctx;

	/**
	 * The two %s slots take the package name and then the app version from
	 * StoveUtils.getAppVersion.
	 */
	private String STOVE_CDN_URL = "https://static.sdk-config.example/sdkconfig/%s/%s/sdkconfig.json";
	/**
	 * One %s slot for the package name; the version part is fixed at 0.0.0.
	 */
	private String STOVE_CDN_URL_RETRY = "https://static.sdk-config.example/sdkconfig/%s/0.0.0/sdkconfig.json";
	/**
	 * Shared between the loader thread and the getters. It is null until a setting passes
	 * validation, and is reset to null when validation fails or an exception is caught.
	 */
	private SettingInfo settingInfo;

	public static final String COMMUNITY_API_URL = "COMMUNITY_API_URL";

	public static final String COMMUNITY_API_ONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL";

	public static final String COMMUNITY_API_REONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL";
	
	public static final String COMMUNITY_HOME_URL = "COMMUNITY_HOME_URL"; // Community Home
	
	public static final String STOVE_SOCIAL_TYPE = "STOVE_SOCIAL_TYPE";
	
	public static final String COMMUNITY_WRITE_URL = "COMMUNITY_WRITE_URL";
	
	public static final String COMMUNITY_API_CREATE_MEDIA_URL = "COMMUNITY_API_CREATE_MEDIA_URL";

	public static final String COMMUNITY_EXPIRE_MINUTE = "COMMUNITY_EXPIRE_MINUTE";

	public static final String COMMUNITY_IMAGE_QUALITY = "COMMUNITY_IMAGE_QUALITY";

	private static OnlineSetting instance;

	public OnlineSetting() {
	}

	/**
	 * Creates the shared instance on the first call and returns the same instance afterwards.
	 */
	public static synchronized OnlineSetting getInstance() {

		if (instance == null) {
			synchronized (OnlineSetting.class) {
				if (instance == null) {
					instance = new OnlineSetting();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs the download and validation off the main thread. Each path ends in an onComplete call
	 * made from doInBackground, so the callback runs on the worker thread, not the main thread.
	 */
	private class OnlineSettingLoader extends AsyncTask<Void, Void, Void> {

		private OnOnlineSettingCallback onlineSettingCallback;

		OnlineSettingLoader(OnOnlineSettingCallback callback){
			onlineSettingCallback = callback;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			StoveUrlRequest request = new StoveUrlRequest();
			StoveHttpResponse stoveHttpResponse;
			try {
				stoveHttpResponse = request.sendGet(ctx, String.format(STOVE_CDN_URL, ctx.getPackageName(),
						StoveUtils.getAppVersion(ctx)), false);
				StoveLogger.d(TAG, "Initialize-OnlineSetting ReturnCode : " + stoveHttpResponse.getReturnCode());
				// checkOnlineSettingValue keeps the parsed setting only when it passes validation.
				if (stoveHttpResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
					// If Gson returns null, for example on an empty body, the validation call
					// throws and the generic catch reports 39999.
					settingInfo = StoveGson.gson.fromJson(stoveHttpResponse.getReturnMessage(),
							SettingInfo.class);
					checkOnlineSettingValue(settingInfo, onlineSettingCallback);
				}else if (stoveHttpResponse.getReturnCode() == HttpURLConnection.HTTP_FORBIDDEN || stoveHttpResponse
						.getReturnCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					// No config for this app version; fall back to the 0.0.0 config
					stoveHttpResponse = request.sendGet(ctx, String.format(STOVE_CDN_URL_RETRY, ctx.getPackageName()), false);
					if (stoveHttpResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
						StoveToast.showDevToast(ctx, "Initialize-OnlineSetting", stoveHttpResponse.getReturnCode(),
								" loaded 0.0.0");
						settingInfo = StoveGson.gson.fromJson(stoveHttpResponse.getReturnMessage(),
								SettingInfo.class);
						checkOnlineSettingValue(settingInfo, onlineSettingCallback);
					}else{
						// The retry's HTTP code and body are joined as text; for example, 500 and
						// "error" give "500error".
						onlineSettingCallback.onComplete(39999, stoveHttpResponse.getReturnCode() +
								stoveHttpResponse.getReturnMessage());
					}
				}else {
					// Any status other than 200, 403 or 404 is passed through as the result code
					// with the body as the message, and settingInfo is left unchanged.
					onlineSettingCallback.onComplete(stoveHttpResponse.getReturnCode(), stoveHttpResponse
							.getReturnMessage());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				settingInfo = null;
				onlineSettingCallback.onComplete(39999, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				settingInfo = null;
				onlineSettingCallback.onComplete(39999, e.toString());
			}
			return null;
		}
	}

	/**
	 * Returns at once, and the result arrives later through callback. The getters return their
	 * defaults until that callback reports 0.
	 */
	public void loadSetting(Context context, OnOnlineSettingCallback callback) {
		StoveLogger.i(TAG, "OnlineSetting Init");
		ctx = context;
		OnlineSettingLoader loader = new OnlineSettingLoader(callback);
		loader.execute();
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	/**
	 * Checks GAME_INFO, STOVE_INFO, game id, zone, zone value, market game id and then
	 * orientation. Only the first failure is reported, as 39999, and leaves no setting loaded. Code
	 * 0 means every check passed.
	 */
	private void checkOnlineSettingValue(SettingInfo settingInfo, OnOnlineSettingCallback callback) {
		this.settingInfo = null;
		if (settingInfo.getGAME_INFO() == null) {
			callback.onComplete(39999, "GAMEINFO is missing. check online setting.");
		}else if (settingInfo.getSTOVE_INFO() == null) {
			callback.onComplete(39999, "STOVE_INFO is missing. check online setting.");
		} else {
			if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_GAME_ID())) {
				callback.onComplete(39999, "STOVE_GAME_ID is empty. check online setting.");
			}else if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE())) {
				callback.onComplete(39999, "STOVE_LAUNCHING_ZONE is empty. check online setting.");
			} else {
				String zone = settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE();
				// The comparison is case-insensitive, so "Live" passes and getLaunchingZone later
				// returns "live". Five names are accepted here.
				if (!zone.equalsIgnoreCase("dev") && !zone.equalsIgnoreCase("qa") && !zone.equalsIgnoreCase
						("sandbox") && !zone.equalsIgnoreCase("live") && !zone.equalsIgnoreCase("pilot")) {
					callback.onComplete(39999, "STOVE_LAUNCHING_ZONE must set dev, qa, sandbox, " +
							"live. " +
							"check online setting.");
				}else{
					if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID())) {
						callback.onComplete(39999, "STOVE_MARKET_GAME_ID is empty. check online " +
								"setting.");
					} else if (settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() < 0 || settingInfo
							.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() > 2) {
						callback.onComplete(39999, "STOVE_SCREEN_ORIENTATION must set 0" +
								"(port), 1(land), 2(auto). check online setting.");
					} else {
						this.settingInfo = settingInfo;
						callback.onComplete(0, "Success");
					}
				}
			}
		}
	}

	@Override
	public String getMarketGameId() {
		// Returns the market game id with surrounding whitespace trimmed, or null before a setting
		// is loaded.
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID().trim() : null;
	}

	@Override
	public String getLaunchingZone() {
		// Returns the lowercased zone, or "live" while no setting is loaded.
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE().toLowerCase() : "live";
	}

	@Override
	public int getScreenOrientation() {
		// Defaults to 2 while no setting is loaded.
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() : 2;
	}

	@Override
	public HashMap<String, String> getConfigInfo() {
		// Returns null, not an empty map, before a setting is loaded.
		return (settingInfo != null) ? settingInfo.getCONFIG_INFO() : null;
	}

	@Override
	public boolean isLogging() {
		// This and every boolean getter after it read false while no setting is loaded.
		return (settingInfo != null) ? settingInfo.getSTOVE_INFO().isSTOVE_IS_LOGGING() : false;
	}

	@Override
	public boolean isGamePush() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isSTOVE_POLICY_GAME_PUSH() : false;
	}

	@Override
	public boolean isNightPush() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isSTOVE_POLICY_NIGHT_PUSH() : false;
	}

	@Override
	public boolean isShowLogout() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isLOGOUT_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public boolean isShowUnregister() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isUNREGISTER_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public boolean isShowWithDraw() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isWITHDRAW_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public String getGameId() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_GAME_ID() : null;
	}
}
