/*
 * Builds the STOVE login popup in code rather than from a layout file and sends the entered email
 * and password to requestLogin. onCreateView reads the request id from the activity intent and
 * hands a bare FrameLayout to layoutInit. layoutInit picks the landscape or portrait builder,
 * wires the shared click listener and refills any id or password given to the constructor. Both
 * builders reassign the same view fields, so every rebuild must go through layoutInit so that
 * listeners attach to the new views. The login button stays disabled until the edit-text callback
 * sees both fields checked, and a configuration change clears the root and runs layoutInit again.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * STOVE Login ui Fragment
 */
public class LoginFragment extends StoveCoreFragment {

	private final String TAG = "LoginFragment";
	/**
	 * Prefill values from the two-argument constructor; null leaves the matching field empty.
	 */
	private String mId = null, mPassword = null;

	/**
	 * Taken from the intent extra in onCreateView; null when the extra is absent, and passed
	 * unchanged to requestLogin.
	 */
	private String requestId;

	/**
	 * These view fields are replaced on every layoutInit call, so listeners and callbacks always
	 * refer to the views from the latest build.
	 */
	private StoveEditText etId, etPassword;

	private Button btJoin, btConfirm;

	private TextView tvBack, tvFindPw;

	public LoginFragment() {
	}

	/**
	 * Only stores the values; they are written into the fields when layoutInit runs.
	 */
	public LoginFragment(String id, String password) {
		this.mId = id;
		this.mPassword = password;
	}

	/**
	 * Sizes the popup from the screen so that its aspect matches the base of the ScalableLayout
	 * inside it: 2:1 in landscape (1100 by 550) and 1.3 in portrait (500 by 650). For example, a
	 * 1080-pixel-tall landscape screen gives a height of 1080 - 324 = 756 and a width of 1512. A
	 * 1080-pixel-wide portrait screen gives a width of 972 and a height of (int)(972 * 1.3) =
	 * 1263.
	 */
	private void setLayoutSize(RelativeLayout view, boolean landscape) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

		int viewHeight, viewWidth;

		if (landscape) {
			viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.3));
			viewWidth = viewHeight * 2;
		} else {
			viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
			viewHeight = (int) (viewWidth * 1.3);
		}

		// FrameLayout parameters are used because layoutInit adds this view to a FrameLayout;
		// Gravity.CENTER centres the popup in it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);

		view.setLayoutParams(lp);
	}

	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// Every child below is placed by x, y, width and height numbers that fit inside this 1100
		// by 550 base. The right-most edge is 627 + 410 = 1037 for the id field.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 168.5f, 150, 233, 91);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
		tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 50, 265, 450, 140);
		slBody.setScale_TextSize(tvTitle, 55f);

		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 585, 80, 38, 38);

		etId = new StoveEditText(getActivity());
		etId.setBackgroundResource(0);
		etId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
		etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etId.setTextColor(Color.BLACK);
		etId.setGravity(Gravity.CENTER_VERTICAL);
		etId.setSingleLine(true);
		etId.setMaxLines(1);
		etId.setIncludeFontPadding(false);
		etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		slBody.addView(etId, 627, 70, 410, 80);
		slBody.setScale_TextSize(etId, 32f);

		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 570, 150, 450, 3);

		ImageView ivPwIcon = new ImageView(getActivity());
		ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
		slBody.addView(ivPwIcon, 590, 210, 27, 38);

		etPassword = new StoveEditText(getActivity());
		etPassword.setBackgroundResource(0);
		etPassword.setCompoundDrawablePadding(10);
		etPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
		etPassword.setTextColor(Color.BLACK);
		etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
		slBody.addView(etPassword, 627, 196, 410, 80);
		slBody.setScale_TextSize(etPassword, 32f);

		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 570, 277, 450, 3);

		btJoin = new Button(getActivity());
		btJoin.setText(S.getStringId(getActivity(), "login_ui_button_join"));
		btJoin.setTextColor(Color.WHITE);
		btJoin.setSingleLine(true);
		btJoin.setMaxLines(1);
		btJoin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
		slBody.addView(btJoin, 550, 320, 245, 100);
		slBody.setScale_TextSize(btJoin, 37f);

		btConfirm = new Button(getActivity());
		btConfirm.setText(S.getStringId(getActivity(), "login_ui_button_login"));
		btConfirm.setTextColor(Color.WHITE);
		btConfirm.setSingleLine(true);
		btConfirm.setMaxLines(1);
		btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		// Login starts dimmed and disabled; only editTextCallback turns it on once both inputs are
		// checked.
		StoveUtils.setAlpha(btConfirm, .2f);
		btConfirm.setEnabled(false);
		slBody.addView(btConfirm, 800, 320, 245, 100);
		slBody.setScale_TextSize(btConfirm, 37f);

		tvBack = new TextView(getActivity());
		tvBack.setText(S.getStringId(getActivity(), "login_ui_button_backpage"));
		tvBack.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvBack.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvBack.setIncludeFontPadding(false);
		slBody.addView(tvBack, 530, 445, 250, 70);
		slBody.setScale_TextSize(tvBack, 32f);

		View vBar = new View(getActivity());
		vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
		slBody.addView(vBar, 803, 465.5f, 3, 32);

		tvFindPw = new TextView(getActivity());
		tvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
		tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvFindPw.setIncludeFontPadding(false);
		slBody.addView(tvFindPw, 830, 445, 250, 70);
		slBody.setScale_TextSize(tvFindPw, 32f);

		// The scalable body is the only child of the sized background, so it fills the area chosen
		// by setLayoutSize.
		rlBackground.addView(slBody);
		return rlBackground;
	}

	private RelativeLayout drawPortraitLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// Portrait base of 500 by 650, the same 1.3 ratio that setLayoutSize uses for the portrait
		// popup height.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 150, 55, 203, 61);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
		tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 0, 140, 500, 100);
		slBody.setScale_TextSize(tvTitle, 39f);

		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 70, 280, 25, 25);

		etId = new StoveEditText(getActivity());
		etId.setBackgroundResource(0);
		etId.setCompoundDrawablePadding(10);
		etId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
		etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etId.setTextColor(Color.BLACK);
		etId.setPadding(20, 0, 0, 0);
		etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		slBody.addView(etId, 100, 255, 325, 75);
		slBody.setScale_TextSize(etId, 25f);

		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 60, 330, 375, 2);

		ImageView ivPwIcon = new ImageView(getActivity());
		ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
		slBody.addView(ivPwIcon, 73, 370, 18, 28);

		etPassword = new StoveEditText(getActivity());
		etPassword.setBackgroundResource(0);
		etPassword.setCompoundDrawablePadding(10);
		etPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
		etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Without the text class flag, the password field relies on PasswordTransformationMethod
		// to mask the input.
		etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		etPassword.setTextColor(Color.BLACK);
		etPassword.setPadding(20, 0, 0, 0);
		etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
		etPassword.setPrivateImeOptions("defaultInputmode=english;");
		slBody.addView(etPassword, 100, 348, 325, 75);
		slBody.setScale_TextSize(etPassword, 25f);

		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 60, 420, 375, 1.5f);

		btJoin = new Button(getActivity());
		btJoin.setText(S.getStringId(getActivity(), "login_ui_button_join"));
		btJoin.setTextColor(Color.WHITE);
		btJoin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
		slBody.addView(btJoin, 40, 460, 205, 80);
		slBody.setScale_TextSize(btJoin, 29f);

		btConfirm = new Button(getActivity());
		btConfirm.setText(S.getStringId(getActivity(), "login_ui_button_login"));
		btConfirm.setTextColor(Color.WHITE);
		btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		StoveUtils.setAlpha(btConfirm, .2f);
		// Same disabled, 0.2-alpha start as in landscape, so the callback behaves the same in both
		// orientations.
		btConfirm.setEnabled(false);
		slBody.addView(btConfirm, 250, 460, 205, 80);
		slBody.setScale_TextSize(btConfirm, 29f);

		tvBack = new TextView(getActivity());
		tvBack.setText(S.getStringId(getActivity(), "login_ui_button_backpage"));
		tvBack.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvBack.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvBack.setIncludeFontPadding(false);
		slBody.addView(tvBack, 0, 560, 230, 70);
		slBody.setScale_TextSize(tvBack, 25f);

		View vBar = new View(getActivity());
		vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
		slBody.addView(vBar, 250, 582, 2, 28);

		tvFindPw = new TextView(getActivity());
		tvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
		tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvFindPw.setIncludeFontPadding(false);
		slBody.addView(tvFindPw, 270, 560, 200, 70);
		slBody.setScale_TextSize(tvFindPw, 25f);

		rlBackground.addView(slBody);
		return rlBackground;
	}

	/**
	 * Shared by both edit texts and called back through setTypeAndCallback. It enables login at
	 * full alpha only when both fields report isChecked, and otherwise disables it at 0.2 alpha.
	 * It reads the current field values, so it follows whichever layout was built last.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			if (etId.isChecked() && etPassword.isChecked()) {
				btConfirm.setEnabled(true);
				StoveUtils.setAlpha(btConfirm, 1f);
			} else {
				btConfirm.setEnabled(false);
				StoveUtils.setAlpha(btConfirm, .2f);
			}
		}
	};

	private void layoutInit(FrameLayout v) {

		// Making the root clickable lets a tap on the empty area outside the popup reach this
		// listener, which hides the keyboard.
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(getActivity(), v);
			}
		});

		if (isNowLandscape()) {
			v.addView(drawLandscapeLayout());
		} else {
			v.addView(drawPortraitLayout());
		}

		// Listeners must be attached after drawing, because the draw call has just replaced all
		// four view fields.
		btJoin.setOnClickListener(clickListener);
		btConfirm.setOnClickListener(clickListener);
		tvBack.setOnClickListener(clickListener);
		tvFindPw.setOnClickListener(clickListener);

		// Only the constructor values are restored, so after a rebuild any text typed since then
		// is not carried over into the new fields.
		if (!StoveUtils.isNull(mId)) {
			etId.setText(mId);
		}

		if (!StoveUtils.isNull(mPassword)) {
			etPassword.setText(mPassword);
		}
	}

	/**
	 * Finds the tapped view by comparing references with the current fields, which works because
	 * layoutInit registers this listener again on each new set of views. Join and find-password
	 * replace this fragment in the "palmple_container" view, and back is handed to the activity.
	 */
	private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == btConfirm) {
				// Sends the raw field text together with requestId; the fixed 1 and the null are
				// passed as they stand.
				requestLogin(getActivity(), requestId, 1, etId.getText().toString(), etPassword.getText().toString(), null);
			} else if (v == btJoin) {
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new JoinFragment(), LoginFragment.class.getName());
			} else if (v == tvBack) {
				getActivity().onBackPressed();
			} else if (v == tvFindPw) {
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new FindPasswordFragment(), LoginFragment.class.getName());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The request id must be read before layoutInit, because the login click passes it to
		// requestLogin.
		if (getActivity().getIntent() != null) {
			this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, this.requestId);
		}

		FrameLayout fl = new FrameLayout(getActivity());
		layoutInit(fl);
		return fl;
	}

	/**
	 * Rebuilds the whole view tree in place for the new orientation on the same fragment instance.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The cast holds because onCreateView returns a FrameLayout as the fragment's root.
		FrameLayout v = (FrameLayout) getView();
		populateViewForOrientation(v);
	}

	private void populateViewForOrientation(FrameLayout viewGroup) {
		// Clearing first is required because layoutInit adds one more popup and would otherwise
		// stack it on top of the old one.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);

	}

	@Override
	public void onDestroy() {
		// Uses etId as the view for hiding the keyboard, then tears down the progress bar before
		// the fragment goes away.
		StoveUtils.hideKeyboard(getActivity(), etId);
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}
}
