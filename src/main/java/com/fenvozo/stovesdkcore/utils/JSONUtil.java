/*
 * Converts Android Bundles to JSON and back, and copies JSON values into plain objects, using
 * reflection over public getter and setter names. Each method walks the keys of its input once,
 * and getJsonToBundle recurses into nested objects and arrays; no state is kept between calls.
 */
package com.fenvozo.stovesdkcore.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Parcelables, also in lists, become JSON objects built from their getters. Every other value,
	 * also in lists, is put as it is.
	 */
	public static JSONObject getBundleToJson(Bundle bundle) throws JSONException {
		JSONObject result = new JSONObject();
		for (String key : bundle.keySet()) {
			Object obj = bundle.get(key);
			if (obj instanceof Parcelable) {
				result.put(key, getBundleToParcelable((Parcelable) obj));
			} else if (obj instanceof ArrayList) {
				// Each Parcelable list element is read through its getters.
				ArrayList<?> list = (ArrayList<?>) obj;
				JSONArray array = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					array.put(list.get(i) instanceof Parcelable ? getBundleToParcelable((Parcelable) list.get(i)) : list.get(i));
				}
				result.put(key, array);
			} else {
				result.put(key, obj);
			}
		}
		return result;
	}

	/**
	 * Every public method, inherited ones included, whose name contains "get" anywhere becomes a
	 * key: the name is lowercased and each "get" is removed, so getUserName gives "username". A
	 * method that needs arguments, or that throws when invoked, is stored as an empty string.
	 */
	public static JSONObject getBundleToParcelable(Parcelable obj) throws JSONException {
		JSONObject result = new JSONObject();
		Method[] methods = obj.getClass().getMethods();
		for (Method m : methods) {
			if (m.getName().contains("get") && !m.getName().equals("getClass")) {
				String name = m.getName().toLowerCase().replace("get", "");
				try {
					result.put(name, m.invoke(obj));
				} catch (Exception e) {
					e.printStackTrace();
					result.put(name, "");
				}
			}
		}
		return result;
	}

	/**
	 * Only the setter side is lowercased: its name is compared with "set" plus the key as given,
	 * so key "username" reaches setUserName but key "userName" reaches nothing. A failure for one
	 * key, such as a value of the wrong type, ends that key and moves on to the next.
	 */
	public static void setModelToJson(Object model, JSONObject json) {
		Method methods[] = model.getClass().getMethods();
		JSONArray keys = json.names();
		for (int i = 0; keys != null && i < keys.length(); i++) {
			try {
				String key = keys.getString(i);
				for (Method m : methods) {
					if (m.getName().toLowerCase().equals("set" + key)) {
						Object val = json.get(key);
						m.invoke(model, val);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty strings are left out, and nested objects and arrays become Bundles and Bundle lists. A
	 * failure for one key, such as an array element that is not an object, drops only that key.
	 */
	public static Bundle getJsonToBundle(JSONObject json) throws JSONException, UnsupportedEncodingException {
		String key;
		Object obj;
		Bundle bundle = new Bundle();
		JSONArray keys = json.names();
		for (int i = 0; keys != null && i < keys.length(); i++) {
			try {
				key = keys.getString(i);
				obj = json.get(key);
				if (obj instanceof String) {
					if (!"".equals(obj)) {
						bundle.putString(key, (String) obj);
					}
				} else if (obj instanceof Integer) {
					bundle.putInt(key, (Integer) obj);
				} else if (obj instanceof Long) {
					bundle.putLong(key, (Long) obj);
				} else if (obj instanceof Float) {
					bundle.putFloat(key, (Float) obj);
				} else if (obj instanceof Boolean) {
					bundle.putBoolean(key, (Boolean) obj);
				} else if (obj instanceof JSONObject) {
					bundle.putParcelable(key, getJsonToBundle((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					JSONArray array = (JSONArray) obj;
					ArrayList<Bundle> bundles = new ArrayList<Bundle>();
					for (int j = 0; j < array.length(); j++) {
						bundles.add(getJsonToBundle(array.getJSONObject(j)));
					}
					bundle.putParcelableArrayList(key, bundles);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}

}
