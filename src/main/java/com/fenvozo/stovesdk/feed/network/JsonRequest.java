/*
 * Wraps Volley's JSON object request so that each request sends its own header map. The
 * constructors differ only in how that map starts. setStoveAccessToken adds the platform token to
 * the map before the request is sent.
 */
package com.fenvozo.stovesdk.feed.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the feed service with its own headers; the platform (Stove) access token goes
 * in the "authorizationm" header, as the community pages receive it.
 */
public class JsonRequest extends JsonObjectRequest {

    public static final String HEADER_STOVE_ACCESS_TOKEN = "authorizationm";

    /**
     * getHeaders returns this map as it is, so later puts change what is sent. When a map is
     * passed in, it is the caller's map and not a copy.
     */
    private final HashMap<String, String> headers;

    public JsonRequest(int method, String url, HashMap<String, String> headers, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        // A null map becomes an empty one, so setStoveAccessToken can always put into it.
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public JsonRequest(int method, String url, String stoveAccessToken, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, new HashMap<String, String>(), body, listener, errorListener);
        setStoveAccessToken(stoveAccessToken);
    }

    public JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        this(method, url, new HashMap<String, String>(), body, listener, errorListener);
    }

    /**
     * A null token leaves the headers as they are instead of storing a null value.
     */
    public void setStoveAccessToken(String stoveAccessToken) {
        if (stoveAccessToken != null) {
            headers.put(HEADER_STOVE_ACCESS_TOKEN, stoveAccessToken);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
