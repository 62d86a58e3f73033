/*
 * Stand-in for the Facebook Android SDK class com.facebook.GraphResponse (sign-in service).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The answer's JSON, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
