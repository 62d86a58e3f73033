/*
 * Handles a click on the sleep-account dialog by asking the server to wake the current account
 * from its dormant state. onClick shows a progress bar and posts a WakeupEntity built from the
 * stored account and the market game id. A response with return_code 0 clears the stored member
 * number and reports true to the optional listener. Any other response, or a network error,
 * reports false. On a network error the activity can also be finished.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.WakeupEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import org.json.JSONObject;

/**
 * Stove Sleep 탈퇴 선택 알림창 > 회원를 휴면에서 해지 버튼선택
 * Tap the cancel account button in the Stove Sleep Account Withdrawal Selection Alert
 */
class SleepAccountClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;
  private final StoveUtils.OnSleepAccountListener listener;
  /**
   * When true, the activity is finished after a network error only; the success path never
   * finishes it.
   */
  private final boolean isFinish;

  /**
   * Constructor
   */
  SleepAccountClickListener(final Activity activity, final StoveUtils.OnSleepAccountListener listener, final boolean isFinish) {
    this.activity = activity;
    this.listener = listener;
    this.isFinish = isFinish;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Both callbacks dismiss this progress bar, so each way the request ends clears it.
    StoveProgress.createProgressBar(activity, false);

    // Without a stored account the entity stays null, and the request is still sent with it.
    WakeupEntity entity = null;
    AccountInfo accInfo = Stove.getAccountInfo();
    if (accInfo != null) {
      entity = new WakeupEntity(accInfo.getMember_no(), OnlineSetting.getInstance().getMarketGameId());
    }

    JsonObjectRequest request = StoveUtils.newStoveRequest(activity, Request.Method.POST, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, entity,
      new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          // 성공시 처리
          // Processing on net connect success
          StoveProgress.destroyProgressBar();
          boolean isAwake = false;
          try {
            // Only return_code 0 counts as awake; any other code, a missing key or a parse
            // exception is swallowed and leaves isAwake false.
            if (response.getInt("return_code") == 0) {
              isAwake = true;
              AccountInfo accInfo = Stove.getAccountInfo();
              if (accInfo != null) {
                // After a successful wakeup, member number -1 replaces the old value on the stored
                // account.
                accInfo.setMember_no(-1L);
              }
              // Hands the updated object back to Stove so the changed member number is stored;
              // null is passed when no account existed.
              Stove.setAccountInfo(accInfo);
            }
          } catch (Exception e) {
          }

          if (listener != null) {
            listener.onAwake(isAwake);
          }
        }
      },

      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // 에러시 처리
          // Processing on net connect error
          StoveProgress.destroyProgressBar();
          StoveLogger.e("StoveUtils", "Network Error...", error);
          if(listener != null) {
            listener.onAwake(false);
          }
          if (isFinish) {
            activity.finish();
          }
        }
      });

    RequestManager.getInstance(activity).addToRequestQueue(request);
  }
}
