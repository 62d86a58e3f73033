/*
 * Builds a login form entirely in code on a 660 by 660 scalable frame. The form has a header with
 * back and close buttons, an email field, a password field, a login button and a reset-password
 * link. onCreateView reads the request id from the activity's intent, then drawLayout creates the
 * views and stores them in fields. The one click listener compares the tapped view against those
 * fields to decide what to do. The two fields report to editTextCallback, which keeps the login
 * button disabled and faded until both pass their checks; a tap on the button then passes both
 * texts and the request id to requestLogin.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * "Load game": logs in to an existing STOVE account from a guest-start game (SettingFragment's
 * load row, LoadAccountFragment's load button). The login runs in change-user mode, so the game is
 * told of it as a user change (result api 18) and loads that account's game.
 */
public class LoadAccountLoginFragment extends StoveCoreFragment {
	/**
	 * Used as the log tag and as the name passed to replaceFragment when the reset-password screen
	 * replaces this one.
	 */
	public static final String TAG = LoadAccountLoginFragment.class.getSimpleName();

	/**
	 * Set in onAttach, which runs before onCreateView, and cleared in onDestroy; every view here
	 * is built against it.
	 */
	private Context mContext;

	/**
	 * The request id of the launch that opened the settings, read from the activity's intent; null
	 * when the intent lacks the extra.
	 */
	private String requestId;

	/**
	 * These view fields stay null until drawLayout runs, and the click listener identifies the
	 * tapped view by comparing references against them.
	 */
	private ImageButton mIbBack;
	private ImageButton mIbClose;
	private StoveEditText mEtId;
	private StoveEditText mEtPassword;
	private Button mBtLogin;
	private TextView mTvFindPw;

	/**
	 * Empty public constructor the framework can use to re-create the fragment.
	 */
	public LoadAccountLoginFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onClickListener casts this context back to Activity for the back button, so it must be
		// the attached activity.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With no intent, requestId stays null and is still passed to requestLogin.
		if (getActivity().getIntent() != null) {
			this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, "requestId : " + this.requestId);
		}

		// The inflater and container are not used; the whole screen is this FrameLayout wrapping
		// what drawLayout returns.
		FrameLayout flBaseLayout = new FrameLayout(mContext);
		layoutInit(flBaseLayout);
		return flBaseLayout;
	}

	/**
	 * Login is allowed only while both fields report checked.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			// mEtId receives this callback before mEtPassword and mBtLogin are created, so any
			// call made during that window finds nulls and changes nothing.
			if (mEtId != null && mEtPassword != null && mBtLogin != null) {
				if (mEtId.isChecked() && mEtPassword.isChecked()) {
					mBtLogin.setEnabled(true);
					// Same alpha values as the initial disabled state set in drawLayout: 1 when
					// enabled, 0.2 when disabled.
					StoveUtils.setAlpha(mBtLogin, 1f);
				} else {
					mBtLogin.setEnabled(false);
					StoveUtils.setAlpha(mBtLogin, .2f);
				}
			}
		}
	};

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mIbBack) {
				((Activity) mContext).onBackPressed();
			} else if (v == mIbClose) {
				// Close calls the base fragment's finish, while the back button goes through the
				// activity's back handling.
				LoadAccountLoginFragment.this.finish();
			} else if (v == mBtLogin) {
				String id = mEtId.getText().toString();
				String passwd = mEtPassword.getText().toString();

				// The button is enabled only after both fields check, but the texts are tested
				// again here, so an empty id or password sends nothing.
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(passwd))
					return;

				// The keyboard is hidden before the request starts.
				StoveUtils.hideKeyboard(mContext, v);
				// synchronizeAccount: the account playing now is replaced by this one.
				requestLogin(getActivity(), requestId, 1, id, passwd, null, true);
			} else if (v == mTvFindPw) {
				// The container is looked up by its resource name, and TAG is passed along with
				// the new FindPasswordFragment.
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new FindPasswordFragment(), TAG);
			}
		}
	};

	private RelativeLayout drawLayout() {

		// All positions and sizes below are in units of this 660 by 660 frame; y is the running
		// top edge of the middle block.
		int width = 660;
		int height = 660;
		float y = 0f;
		float x = 0f;

		RelativeLayout rlBackground = new RelativeLayout(mContext);
		// Taps on empty space hide the keyboard.
		rlBackground.setClickable(true);
		rlBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(mContext, v);
			}
		});
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// Same 660 by 660 frame and header as LoadAccountFragment.
		ScalableLayout slBody = new ScalableLayout(mContext, width, height);

		/****************************************
		 * Top layout
		 ****************************************/

		mIbBack = new ImageButton(mContext);
		mIbBack.setImageResource(S.getDrawableId(mContext, "navi_back_def"));
		mIbBack.setBackgroundColor(Color.TRANSPARENT);
		mIbBack.setOnClickListener(onClickListener);
		// Back sits at the left edge; close at x 550 ends at 550 + 110 = 660, the right edge.
		slBody.addView(mIbBack, x, 0f, 110, 75);

		mIbClose = new ImageButton(mContext);
		mIbClose.setImageResource(S.getDrawableId(mContext, "navi_close_def"));
		mIbClose.setBackgroundColor(Color.TRANSPARENT);
		mIbClose.setOnClickListener(onClickListener);
		slBody.addView(mIbClose, 550, 0f, 110, 75);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, "settingguestload_ui_label_pagetitle"));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		// The title spans 100 to 560, between the two 110-wide buttons, and is cut to one line
		// with an ellipsis.
		slBody.addView(tvTitle, 100f, 0f, 460f, 75f);
		slBody.setScale_TextSize(tvTitle, 32f);

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		// A 2-unit line at y 80, just under the 75-unit header.
		slBody.addView(vLine, 0, 80f, 660f, 2f);

		/****************************************
		 * Middle layout
		 ****************************************/

		y = 120f;

		TextView tvGuide = new TextView(mContext);
		tvGuide.setText(S.getStringId(mContext, "loadaccountlogin_ui_label_desc"));
		tvGuide.setTextColor(Color.parseColor("#ec6e19"));
		tvGuide.setGravity(Gravity.CENTER);
		slBody.addView(tvGuide, 50f, y, 560f, 100f);
		slBody.setScale_TextSize(tvGuide, 30f);
		// The guide fills 120 to 220; y becomes 250, so the id field sits at 250 to 340 and the
		// password field at 350 to 440.
		y = y + 130f;

		mEtId = new StoveEditText(mContext);
		mEtId.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		mEtId.setGravity(Gravity.CENTER_VERTICAL);
		mEtId.setPadding(40, 0, 40, 0);
		mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtId.setHint(S.getStringId(mContext, "login_ui_input_email"));
		mEtId.setTextColor(Color.parseColor("#2e2e2e"));
		mEtId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		slBody.addView(mEtId, 50f, y, 560f, 90f);
		slBody.setScale_TextSize(mEtId, 31f);
		y = y + 100f;

		mEtPassword = new StoveEditText(mContext);
		mEtPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
		mEtPassword.setPadding(40, 0, 40, 0);
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtPassword.setHint(S.getStringId(mContext, "login_ui_input_password"));
		mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
		mEtPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
		slBody.addView(mEtPassword, 50f, y, 560f, 90f);
		slBody.setScale_TextSize(mEtPassword, 31f);

		/****************************************
		 * Bottom layout
		 ****************************************/

		y = height - 200f;

		// The bottom block is placed from the frame height, not from y: 660 - 200 puts the button
		// at 460 to 550, and the link below it at 560 to 620.
		mBtLogin = new Button(mContext);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setText(S.getStringId(mContext, "login_ui_button_login"));
		mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		mBtLogin.setOnClickListener(onClickListener);
		// Starts disabled; only editTextCallback enables it.
		mBtLogin.setEnabled(false);
		StoveUtils.setAlpha(mBtLogin, .2f);
		slBody.addView(mBtLogin, 50f, y, 560f, 90f);
		slBody.setScale_TextSize(mBtLogin, 32f);
		y = y + 100f;

		mTvFindPw = new TextView(mContext);
		mTvFindPw.setText(S.getStringId(mContext, "login_ui_button_resetpassword"));
		mTvFindPw.setGravity(Gravity.CENTER);
		mTvFindPw.setTextColor(Color.parseColor("#65635f"));
		mTvFindPw.setOnClickListener(onClickListener);
		// Centered: 180 + 300 / 2 = 330, half of 660.
		slBody.addView(mTvFindPw, 180f, y, 300f, 60f);
		slBody.setScale_TextSize(mTvFindPw, 27f);

		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		RelativeLayout rl = drawLayout();
		v.addView(rl);
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden while mEtId and the activity are still reachable, before mContext
		// is cleared.
		StoveUtils.hideKeyboard(getActivity(), mEtId);
		mContext = null;
		super.onDestroy();
	}
}
