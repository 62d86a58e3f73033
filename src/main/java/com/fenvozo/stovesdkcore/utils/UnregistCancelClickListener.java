/*
 * Handles a click on the withdrawal-cancel dialog by posting a cancel request for the current
 * member number while a progress bar is shown. Either callback dismisses the progress bar and
 * tells the optional listener whether the request got a response.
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
import com.fenvozo.stovesdkcore.models.UnregisterCancelEntity;

import org.json.JSONObject;

/**
 * Stove 회원탈퇴 취소 알림창 > 회원탈퇴 취소 버튼선택
 * Define a stove unregist cancel button click listener
 */
class UnregistCancelClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;
  private final StoveUtils.OnUnregistAccountListener listener;

  /**
   * Constructor
   */
  UnregistCancelClickListener(final Activity activity, final StoveUtils.OnUnregistAccountListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    StoveProgress.createProgressBar(activity, false);

    // The member number is read from Stove at click time, not when the listener is built.
    UnregisterCancelEntity entity = new UnregisterCancelEntity(Stove.getMemberNo());
    String url = StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;

    JsonObjectRequest request = StoveUtils.newStoveRequest(activity, Request.Method.POST, url, entity,
      new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          // 회원탈퇴 취소 결과값 수신했을때
          // When receiving a withdrawal cancellation result
          StoveProgress.destroyProgressBar();
          if (listener != null) {
            // Any successful HTTP response reports true; the response body is not inspected.
            listener.onUnregistCancel(true);
          }
        }
      },

      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // 네트워크 에러가 발생했을때
          // When a network error occurs
          StoveProgress.destroyProgressBar();
          if (listener != null) {
            // Network failures report false and, unlike the sleep-account listener, never finish
            // the activity.
            listener.onUnregistCancel(false);
          }
        }
      });

    // Adding the request to the queue is what sends it; the callbacks run later, after onClick has
    // returned.
    RequestManager.getInstance(activity).addToRequestQueue(request);
  }
}
