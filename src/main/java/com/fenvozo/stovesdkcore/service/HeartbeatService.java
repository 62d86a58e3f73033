package com.fenvozo.stovesdkcore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beats the platform server every HEART_BEAT_TIME while a member is logged in and the game runs.
 * Started by setCharacter (no extra) and by resume/pause with "EXTRA:service_running" true/false;
 * stopped with stopService on logout and destroy. When the server answers with a notice_info, the
 * NOTICE (notice_code 1) or BAN screen is opened with the notice marked "heartbeat", so the screen
 * logs the member out when it is closed, and the beat ends.
 */
public class HeartbeatService extends Service {
    private static final String TAG = "HeartbeatService";

    private static final String EXTRA_SERVICE_RUNNING = "EXTRA:service_running";

    /**
     * Milliseconds between two beats. Logins set it to half of expires_in; heartbeat test mode
     * (StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) keeps this value.
     */
    public static int HEART_BEAT_TIME = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** When the next beat is due; 0 until the first start. A pause keeps it, a resume waits for it. */
    private long nextBeatTime = 0;

    private boolean isDestroyed = false;

    private final Runnable beatRunnable = new Runnable() {
        @Override
        public void run() {
            beat();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the extra (setCharacter) means running.
        boolean isRunning = intent == null || intent.getBooleanExtra(EXTRA_SERVICE_RUNNING, true);
        StoveLogger.d(TAG, "onStartCommand() running : " + isRunning + ", LoginState : " + Stove.isLogin());

        handler.removeCallbacks(beatRunnable);
        if (isRunning && Stove.isLogin()) {
            long now = System.currentTimeMillis();
            if (nextBeatTime == 0) {
                nextBeatTime = now + HEART_BEAT_TIME;
            }
            handler.postDelayed(beatRunnable, Math.max(0, nextBeatTime - now));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        StoveLogger.d(TAG, "onDestroy()");
        isDestroyed = true;
        handler.removeCallbacks(beatRunnable);
        super.onDestroy();
    }

    private void beat() {
        if (isDestroyed || !Stove.isLogin()) {
            return;
        }
        nextBeatTime = System.currentTimeMillis() + HEART_BEAT_TIME;
        handler.postDelayed(beatRunnable, HEART_BEAT_TIME);

        requestHeartbeat(this, true);
    }

    /**
     * POST STOVE_SERVER_API_AUTH_HEARTBEAT {market_game_id} with the access token;
     * the answer is {return_code, return_message, notice_info}: a notice_info with code 0 opens
     * NOTICE (notice_code 1) or BAN, with 10122 BAN; 11236/90001 refresh the token and beat again.
     */
    private void requestHeartbeat(final Context context, final boolean isRetry) {
        JSONObject body = new JSONObject();
        try {
            body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        } catch (JSONException e) {
            StoveLogger.e(TAG, "heartbeat body", e);
        }

        JsonObjectRequest jsRequest = StoveUtils.newStoveRequest(context, Request.Method.POST, StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isDestroyed || !Stove.isLogin()) {
                    return;
                }
                int returnCode = response.optInt("return_code", -1);
                String returnMessage = response.optString("return_message");
                StoveLogger.d(TAG, "heartbeat : " + returnCode + " " + returnMessage);

                JSONObject noticeInfo = response.optJSONObject("notice_info");
                if (returnCode == 0) {
                    if (noticeInfo != null) {
                        showNotice(context, noticeInfo, noticeInfo.optInt("notice_code") != 1);
                    }
                } else if (returnCode == 10122) {
                    // Banned member, as in autologin.
                    if (noticeInfo != null) {
                        showNotice(context, noticeInfo, true);
                    }
                } else if ((returnCode == 11236 || returnCode == 90001) && isRetry) {
                    // Expired token: refresh it and beat once more.
                    StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String message, String oauthToken) {
                            if (errorCode == 0 && !StoveUtils.isNull(oauthToken)) {
                                if (!isDestroyed && Stove.isLogin()) {
                                    requestHeartbeat(context, false);
                                }
                            } else {
                                StoveLogger.e(TAG, "heartbeat : Session Error. " + errorCode + " " + message);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The next beat tries again.
                StoveLogger.e(TAG, "heartbeat : Network Error", error);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(jsRequest);
    }

    /**
     * Opens the notice or ban screen for the server's notice_info, marked as a heartbeat notice,
     * and ends the beat: the screen logs the member out.
     */
    private void showNotice(Context context, JSONObject noticeInfo, boolean isBan) {
        try {
            noticeInfo.put("heartbeat", true);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "notice_info", e);
        }
        String requestId = Packet.nextID();
        if (isBan) {
            StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.BAN", noticeInfo.toString());
        } else {
            StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", noticeInfo.toString());
        }
        handler.removeCallbacks(beatRunnable);
        stopSelf();
    }
}
