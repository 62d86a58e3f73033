/*
 * Stand-in for the Facebook Android SDK class com.facebook.GraphRequest (sign-in service). Only the
 * members the project calls. It answers the two paths the project reads, for the stand-in account
 * in StubAccount:
 *   /me                    {"id", "name", "email" (only with the email permission)}
 *   /me/ids_for_business   {"data": [{"id", "app": {"id": manifest Facebook app id}}]}
 * Any other path, or a missing, expired or signed-out token, answers an error (no JSON object).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /** parameters and httpMethod are taken as given: the project sends none and reads with GET. */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        AccessToken signedIn = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired() || signedIn == null
                || !signedIn.getUserId().equals(accessToken.getUserId())) {
            return new GraphResponse(null, "Invalid or expired access token.");
        }
        try {
            if ("/me".equals(graphPath)) {
                JSONObject me = new JSONObject();
                me.put("id", StubAccount.ID);
                me.put("name", StubAccount.NAME);
                if (accessToken.hasPermission("email")) {
                    me.put("email", StubAccount.EMAIL);
                }
                return new GraphResponse(me, null);
            }
            if ("/me/ids_for_business".equals(graphPath)) {
                JSONArray data = new JSONArray();
                String appId = FacebookSdk.getApplicationId();
                if (appId != null) {
                    JSONObject app = new JSONObject();
                    app.put("id", appId);
                    JSONObject entry = new JSONObject();
                    entry.put("id", StubAccount.ID);
                    entry.put("app", app);
                    data.put(entry);
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(null, "Unknown path " + graphPath);
    }
}
