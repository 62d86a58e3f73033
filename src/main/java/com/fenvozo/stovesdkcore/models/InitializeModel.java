package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * Notice to the game for initialize (api 0). After a server answer it also carries the game's
 * CONFIG_INFO and game id. config_info is kept as a Gson tree so that it reaches the game as a JSON
 * object, the same shape configInfo (api 6) sends.
 */
public class InitializeModel extends BaseResult {

	private JsonElement config_info;
	private String game_id;

	public InitializeModel(String requestId, int return_code, String return_message) {
		super(0, requestId, return_code, return_message);
	}

	public InitializeModel(String requestId, int return_code, String return_message, JSONObject configInfo, String gameId) {
		super(0, requestId, return_code, return_message);
		// A setting without CONFIG_INFO gives null here; config_info is then left out.
		if (configInfo != null) {
			this.config_info = JsonParser.parseString(configInfo.toString());
		}
		this.game_id = gameId;
	}
}
