package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONObject;

/**
 * Phone number check before the contact friends: the member server sends a code by SMS to the
 * number entered (POST send_cert_msg), the code entered is checked (GET check_cert_no), and a
 * certified number opens MyRingContactFragment in place of this screen (Back then returns to
 * MyRing).
 */
public class AuthPhoneFragment extends StoveCoreFragment {
	private final String TAG = "AuthPhoneFragment";

	private Context mContext;

	private Drawable profile;
	private String middleCode;

	/** The number the last code was sent to; the code is checked against it. */
	private String sentPhoneNumber;

	// for layout
	private LinearLayout rlBackground;
	private RelativeLayout llFrameTop, llFrameBody;
	private View vHome;
	private View vClose;
	private EditText etPhoneNumber;
	private EditText etCertNumber;
	private Button btSend;
	private Button btConfirm;

	/**
	 * @param profile the main profile image of MyRing, shown on the home button and handed on to
	 *        MyRingContactFragment
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 */
	public AuthPhoneFragment(Drawable profile, String middleCode) {
		this.profile = profile;
		this.middleCode = middleCode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "AuthPhone onCreateView()");
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_auth_phone"), container, false);
		layoutInit(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		RequestManager.getInstance(mContext).getRequestQueue().cancelAll(TAG);
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		super.onDestroyView();
	}

	private void layoutInit(View v) {
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "auth_phone_background"));

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "auth_phone_frame_top"));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "auth_phone_frame_body"));
		llFrameBody.addView(drawFrameBody());

		vHome.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		btSend.setOnClickListener(onClickListener);
		btConfirm.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
	}

	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);
		// Like MyRingFriendFragment in its default mode, home shows MyRing's main profile image and
		// goes back to the first menu.
		vHome = MyRingSocialFragment.addProfileButton(mContext, slTop, profile);
		MyRingSocialFragment.addTitle(mContext, slTop, S.getString(mContext, "authphone_ui_label_title"));
		vClose = MyRingSocialFragment.addCloseButton(mContext, slTop);
		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 585);

		TextView tvDesc = new TextView(mContext);
		tvDesc.setText(S.getString(mContext, "authphone_ui_label_desc"));
		tvDesc.setTextColor(Color.parseColor("#2e2e2e"));
		tvDesc.setGravity(Gravity.CENTER);
		slBody.addView(tvDesc, 50, 40, 560, 110);
		slBody.setScale_TextSize(tvDesc, 26);

		// 전화번호: 단말의 번호를 알 수 있으면 미리 채운다.
		etPhoneNumber = new EditText(mContext);
		etPhoneNumber.setHint(S.getString(mContext, "authphone_ui_input_phonenumber"));
		String myPhoneNumber = StoveUtils.getMyPhoneNumber(mContext);
		if (!StoveUtils.isNull(myPhoneNumber)) {
			etPhoneNumber.setText(myPhoneNumber);
		}
		etPhoneNumber.setSingleLine(true);
		etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		etPhoneNumber.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etPhoneNumber.setTextColor(Color.parseColor("#2e2e2e"));
		slBody.addView(etPhoneNumber, 50, 180, 380, 80);
		slBody.setScale_TextSize(etPhoneNumber, 28);

		btSend = new Button(mContext);
		btSend.setText(S.getString(mContext, "authphone_ui_button_send"));
		btSend.setGravity(Gravity.CENTER);
		slBody.addView(btSend, 440, 180, 170, 80);
		slBody.setScale_TextSize(btSend, 26);

		// 인증번호
		etCertNumber = new EditText(mContext);
		etCertNumber.setHint(S.getString(mContext, "authphone_ui_input_certnumber"));
		etCertNumber.setSingleLine(true);
		etCertNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		etCertNumber.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etCertNumber.setTextColor(Color.parseColor("#2e2e2e"));
		slBody.addView(etCertNumber, 50, 290, 560, 80);
		slBody.setScale_TextSize(etCertNumber, 28);

		// The code can be checked only once one has been sent.
		btConfirm = new Button(mContext);
		btConfirm.setText(S.getString(mContext, "authphone_ui_button_confirm"));
		btConfirm.setGravity(Gravity.CENTER);
		btConfirm.setEnabled(false);
		StoveUtils.setAlpha(btConfirm, 0.2f);
		slBody.addView(btConfirm, 50, 400, 560, 90);
		slBody.setScale_TextSize(btConfirm, 30);

		return slBody;
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vHome) {
				goToFirstMenu();
			} else if (v == vClose) {
				finish();
			} else if (v == btSend) {
				StoveUtils.hideKeyboard(mContext, v);
				String phoneNumber = etPhoneNumber.getText().toString().replaceAll("[^0-9+]", "");
				if (StoveUtils.isNull(phoneNumber)) {
					S.showAlert(getActivity(), S.getString(mContext, "authphone_alert_error_phonenumber"));
				} else {
					sendCertMessage(phoneNumber);
				}
			} else if (v == btConfirm) {
				StoveUtils.hideKeyboard(mContext, v);
				String certNumber = etCertNumber.getText().toString().trim();
				if (StoveUtils.isNull(certNumber)) {
					S.showAlert(getActivity(), S.getString(mContext, "authphone_alert_error_certnumber"));
				} else {
					checkCertNumber(certNumber, sentPhoneNumber);
				}
			}
		}
	};

	private void sendCertMessage(final String phoneNumber) {
		String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_SEND_SMS, Stove.getMemberNo(), phoneNumber);
		requestMemberServer(Request.Method.POST, url, "SendSms", new Runnable() {
			@Override
			public void run() {
				sentPhoneNumber = phoneNumber;
				btConfirm.setEnabled(true);
				StoveUtils.setAlpha(btConfirm, 1.0f);
				StoveToast.showToast(mContext, S.getString(mContext, "authphone_toast_notice_sent"));
			}
		}, new Runnable() {
			@Override
			public void run() {
				sendCertMessage(phoneNumber);
			}
		});
	}

	private void checkCertNumber(final String certNumber, final String phoneNumber) {
		String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_VERIFY_SMS, certNumber, phoneNumber);
		requestMemberServer(Request.Method.GET, url, "VerifySms", new Runnable() {
			@Override
			public void run() {
				StoveLogger.i(TAG, "Phone certified.");
				// AuthPhone is taken off the back stack, so Back on the contact list returns
				// to MyRing, which then reads the certified number again.
				getFragmentManager().popBackStack();
				replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingContactFragment(phoneNumber, profile, middleCode), MyRingFragment.class.getName());
			}
		}, new Runnable() {
			@Override
			public void run() {
				checkCertNumber(certNumber, phoneNumber);
			}
		});
	}

	/**
	 * Sends a request to the member server. Answer 0 runs onSuccess; an expired token is renewed
	 * and the request made again by retry; any other answer is shown in an alert. api names the
	 * request in the logs and developer toasts.
	 */
	private void requestMemberServer(int method, String url, final String api, final Runnable onSuccess, final Runnable retry) {
		StoveProgress.createProgressBar(mContext, false);
		JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, method, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int returnCode = response.optInt("return_code", -1);

				if (returnCode == 0) {
					onSuccess.run();
				} else if (returnCode == 90001 || returnCode == 11236) {
					MyRingSocialFragment.refreshAccessToken(mContext, api, retry);
				} else {
					S.showErrorAlert(mContext, returnCode, response.optString("return_message"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, api + " : " + error);
				StoveToast.showDevToast(mContext, api, 39001, "Network Error");
			}
		});
		request.setTag(TAG);
		RequestManager.getInstance(mContext).addToRequestQueue(request);
	}
}
