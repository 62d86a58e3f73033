package com.fenvozo.stovesdkcore.utils;

import java.util.Map;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * The one Gson instance of the SDK and map-to-JSON helpers.
 */
public class StoveGson {

	public static final Gson gson = new Gson();

	/** The map as a JSONObject, to nest in another JSON object; null for a null map. */
	public static JSONObject hashMapToJSON(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		return new JSONObject(map);
	}

	/** The map as a JSON object string. */
	public static String hashMapToString(Map<String, String> map) {
		return gson.toJson(map);
	}
}
