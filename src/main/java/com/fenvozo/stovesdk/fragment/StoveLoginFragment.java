/*
 * Shows a login popup built entirely in code, with a portrait or a landscape arrangement chosen
 * from the current orientation. Both input fields report to one shared callback, which enables the
 * confirm button only when both fields pass their checks. A single click listener sends taps to
 * three actions: a login request, closing the flow for a new game, or swapping in the
 * password-reset fragment. On a configuration change, the whole popup is rebuilt and any values
 * given to the constructor are filled in again. The request id comes from the activity intent and
 * is passed along with the login request.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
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

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class StoveLoginFragment extends StoveCoreFragment {
	
	public static final String TAG = StoveLoginFragment.class.getSimpleName();
	
	private Button mBtLogin;
	private StoveEditText mEtId;
	private StoveEditText mEtPassword;
	private TextView mTvFindPw, mTvNewGame;
	
	/**
	 * Read from the "palmple_requestid" intent extra in onCreateView. It stays null if the extra
	 * is absent.
	 */
	private String mRequestId;
	/**
	 * Values to prefill, given only through the two-argument constructor. layoutInit reapplies
	 * them on every rebuild, so after a rotation the fields show these values again, not what the
	 * user typed.
	 */
	private String mId;
	private String mPassword;

    /**
     * Shared by both fields. Whenever either field re-checks itself, this re-evaluates both fields
     * together. The button becomes fully opaque and clickable only when both pass, and otherwise
     * is disabled at alpha 0.2.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (mEtId.isChecked() && mEtPassword.isChecked()) {
                mBtLogin.setEnabled(true);
                StoveUtils.setAlpha(mBtLogin, 1f);
            } else {
                mBtLogin.setEnabled(false);
                StoveUtils.setAlpha(mBtLogin, 0.2f);
            }
        }
    };
	
	public StoveLoginFragment() {
	}
	
	public StoveLoginFragment(String id, String password) {
		mId = id;
		mPassword = password;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The intent is read before any views exist, so mRequestId is already set when the login
		// button can first be pressed.
		if(getActivity().getIntent() != null){ 
			mRequestId  = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, mRequestId);
		}
		
		FrameLayout fl = new FrameLayout(getActivity());
		layoutInit(fl);
		return fl;
	}

    /**
     * Sizes the popup from the screen and centres it in the FrameLayout. In landscape with a
     * 1080-pixel height, the height is 1080 - 324 = 756 and the width is 1512. That 2:1 ratio
     * matches the 1100 by 550 landscape body. In portrait with a 1080-pixel width, the width is
     * 972 and the height is (int)(972 * 1.3) = 1263. That 1.3 ratio matches the 500 by 650
     * portrait body.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
		int viewHeight, viewWidth;

        if (isLandscape) {
            viewHeight = (int) (matrix.heightPixels - matrix.heightPixels * 0.3);
            viewWidth = viewHeight * 2;
        }
        else {
            viewWidth = (int) (matrix.widthPixels - matrix.widthPixels * 0.1);
            viewHeight = (int) (viewWidth * 1.3);
        }
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);
	}
	
	/**
	 * Lays out two columns on an 1100 by 550 body, using a float running top. The left column
	 * stacks title (5), divider (70), guide (82), icon (232) and the orange notice (328.5, ending
	 * at 468.5). Every view is created fresh on each call, and the field references are
	 * overwritten.
	 */
	private RelativeLayout drawLandscapeLayout(){
		
		float top = 5;
		int width = 1100;
		
		RelativeLayout rlBackground= new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
		
		ScalableLayout slBody = new ScalableLayout(getActivity(), width, 550);
		
		TextView tvTitle = new TextView(getContext());
		tvTitle.setText(S.getString(getContext(), "devicelogin_ui_label_pagetitle"));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 0, top, width, 60);
		slBody.setScale_TextSize(tvTitle, 32);
		top += 65;
		
		View vLine = new View(getContext());
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine,  0, top, width, 2);
		top += 2;
		top += 10;
		
		TextView tvGuide = new TextView(getActivity());
		tvGuide.setText(S.getStringId(getContext(), "devicelogin_ui_label_noticemain"));
		tvGuide.setGravity(Gravity.CENTER_HORIZONTAL);
		// 1100 * 0.5 - 250 = 300, so the 500-wide guide is centred in the body.
		slBody.addView(tvGuide, width*0.5f -250, top, 500, 80);
		slBody.setScale_TextSize(tvGuide, 25);
		top += 30;
		top += 120;
		
		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 168.5f, top, 233, 91);
		top += 96.5f;
		
		TextView tvLoginTitle = new TextView(getActivity());
		tvLoginTitle.setText(S.getStringId(getActivity(), "devicelogin_ui_label_noticesub"));
		tvLoginTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvLoginTitle.setGravity(Gravity.CENTER);
		tvLoginTitle.setIncludeFontPadding(false);
		slBody.addView(tvLoginTitle, 50, top, 450, 140);
		slBody.setScale_TextSize(tvLoginTitle, 55);
		// The input column on the right starts from its own fixed top
		top = 125;
		// The right column starts at 165. The id field is raised 15 to 150 so its 80 height
		// straddles the icon row, and the id underline then lands at 225.
		top += 40;
		
		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 585, top, 38, 38);
		
		mEtId = new StoveEditText(getActivity());
		// A resource id of 0 removes the default EditText background, leaving only the separate
		// underline view.
		mEtId.setBackgroundResource(0);
		mEtId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
		// Stops the keyboard from switching to its full-screen extract editor, so the popup stays
		// visible while typing.
		mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtId.setTextColor(Color.BLACK);
        mEtId.setGravity(Gravity.CENTER_VERTICAL);
        mEtId.setSingleLine(true);
        mEtId.setMaxLines(1);
        mEtId.setIncludeFontPadding(false);
        mEtId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		slBody.addView(mEtId, 627, top-15, 410, 80);
		slBody.setScale_TextSize(mEtId, 30);
		top += 60;
		
		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 570, top, 450, 3);
		top += 40;

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 590, top, 27, 38);

        mEtPassword = new StoveEditText(getActivity());
        mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
		mEtPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// The input type carries only the no-suggestions flag. Masking comes from the
		// PasswordTransformationMethod set next.
		mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setTextColor(Color.BLACK);
		mEtPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
		slBody.addView(mEtPassword, 627, top-14, 410, 80);
		slBody.setScale_TextSize(mEtPassword, 30);
		top += 57;
		
		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 570, top, 450, 3);
		top += 28;
		
		// Runs 350 to 450 on the body after the password underline at 322.
		mBtLogin = new Button(getActivity());
        mBtLogin.setText(android.R.string.ok);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setSingleLine(true);
		mBtLogin.setMaxLines(1);
		mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		slBody.addView(mBtLogin, 550, top, 490, 100);
		slBody.setScale_TextSize(mBtLogin, 37);
        // Starts in the same disabled, 0.2-alpha state the callback uses, so it stays inactive
        // until both fields pass.
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
		top += 105;

		String newGame = S.getString(getActivity(), "devicelogin_ui_button_newgame");
		// Underlines the label unless the string already has a <u> tag, so "New game" becomes
		// "<u>New game</u>" before Html.fromHtml renders it.
		if(!newGame.contains("<u>")){
			newGame = "<u>"+newGame+"</u>";
		}

		mTvNewGame = new TextView(getActivity());
		mTvNewGame.setText(Html.fromHtml(newGame));
		mTvNewGame.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		mTvNewGame.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		mTvNewGame.setIncludeFontPadding(false);
		slBody.addView(mTvNewGame, 530, top, 250, 70);
		slBody.setScale_TextSize(mTvNewGame, 30);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
        // The divider sits at x 803, between the new-game link (530 to 780) and the reset link
        // starting at 830. Its y of 455 + 20.5 places it within the links' 70-unit height.
        slBody.addView(vBar, 803, top + 20.5f, 3, 32);

		mTvFindPw = new TextView(getActivity());
		mTvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
		mTvFindPw.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mTvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		mTvFindPw.setIncludeFontPadding(false);
		slBody.addView(mTvFindPw, 830, top, 250, 70);
		slBody.setScale_TextSize(mTvFindPw, 30);	


		rlBackground.addView(slBody); 
		return rlBackground;
	}
	
	/**
	 * Stacks everything in one column on a 500 by 650 body, using an integer running top. Title at
	 * 0, divider at 55, guide at 65, icon at 150, orange notice at 230, then the inputs from 360.
	 */
	private RelativeLayout drawPortraitLayout() {

        int top = 0;

		RelativeLayout rlBackground= new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(S.getString(getContext(), "devicelogin_ui_label_pagetitle"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle,100, top, 300,50);
        slBody.setScale_TextSize(tvTitle, 23);
        top += 55;

        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine,  0, top,660, 2);
        top += 10;

		TextView tvGuide = new TextView(getActivity());
		tvGuide.setText(S.getStringId(getContext(), "devicelogin_ui_label_noticemain"));
		tvGuide.setGravity(Gravity.CENTER_HORIZONTAL);
		slBody.addView(tvGuide, 50, top, 400, 70);
		slBody.setScale_TextSize(tvGuide, 22);
		top += 85;

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 150, top, 203, 61);
		top += 80;

		TextView tvTitleLogin = new TextView(getActivity());
		tvTitleLogin.setText(S.getStringId(getActivity(), "devicelogin_ui_label_noticesub"));
		tvTitleLogin.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvTitleLogin.setGravity(Gravity.CENTER);
		tvTitleLogin.setIncludeFontPadding(false);
		slBody.addView(tvTitleLogin, 50, top, 400, 100);
		slBody.setScale_TextSize(tvTitleLogin, 39);
		top += 130;

		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 70, top, 25, 25);

		// Moves back up to 335 so the 75-high field, centred at 372.5, lines up with the 25-high
		// icon at 360, also centred at 372.5.
		top -= 25;
		mEtId = new StoveEditText(getActivity());
		mEtId.setBackgroundResource(0);
        mEtId.setCompoundDrawablePadding(10);
        mEtId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
		mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEtId.setTextColor(Color.BLACK);
		mEtId.setPadding(20, 0, 0, 0);
        mEtId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		slBody.addView(mEtId, 100, top, 325, 75);

		slBody.setScale_TextSize(mEtId, 25);
		top += 65;

		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 60, top, 375, 2);
		top += 30;

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 73, top, 18, 28);

        // From 430 back to 408, so the 75-high password field centres at 445.5, close to the
        // 28-high icon centred at 444.
        top -= 22;
		mEtPassword = new StoveEditText(getActivity());
		mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
		mEtPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setTextColor(Color.BLACK);
		mEtPassword.setPadding(20, 0, 0, 0);
        mEtPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
		slBody.addView(mEtPassword, 100, top, 325, 75);
		slBody.setScale_TextSize(mEtPassword, 25);
		top += 62;

		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 60, top, 375, 1.5f);
		top += 25;

		mBtLogin = new Button(getActivity());
		mBtLogin.setText(android.R.string.ok);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(mBtLogin, 40, top, 410, 80);
		slBody.setScale_TextSize(mBtLogin, 29);
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
		// Leaves top at 575 for the two links below the button, which spans 495 to 575.
		top += 80;

		String newGame = S.getString(getActivity(), "devicelogin_ui_button_newgame");
		if(!newGame.contains("<u>")){
			newGame = "<u>"+newGame+"</u>";
		}

		mTvNewGame = new TextView(getActivity());
		mTvNewGame.setText(Html.fromHtml(newGame));
		mTvNewGame.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTvNewGame.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		mTvNewGame.setIncludeFontPadding(false);
		slBody.addView(mTvNewGame, 0, top, 230, 70);
		slBody.setScale_TextSize(mTvNewGame, 25);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
        // The 597 is absolute, not taken from top (575 here). It stays 22 below the links' top
        // only while the spacing above is unchanged.
        slBody.addView(vBar, 250, 597, 2, 28);

		mTvFindPw = new TextView(getActivity());
		mTvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
		mTvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		mTvFindPw.setIncludeFontPadding(false);
		slBody.addView(mTvFindPw, 270, top, 200, 70);
		slBody.setScale_TextSize(mTvFindPw, 25);

		rlBackground.addView(slBody);
		return rlBackground;
	}
	
	/**
	 * Rebuilds the popup into the given frame, used both at creation and after a configuration
	 * change. Listeners and prefill must come after drawing, because each draw call creates new
	 * button, link and field objects.
	 */
	private void layoutInit(FrameLayout v) {

        // Making the root clickable lets a tap outside the inputs reach this listener and dismiss
        // the keyboard.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
		if (isNowLandscape())
			v.addView(drawLandscapeLayout());
		else
			v.addView(drawPortraitLayout());
		mBtLogin.setOnClickListener(clickListener);
		mTvNewGame.setOnClickListener(clickListener);
		mTvFindPw.setOnClickListener(clickListener);

		// Prefills only non-null constructor values. Setting the text also lets the fields
		// re-check themselves, which can enable the button straight away.
		if (!StoveUtils.isNull(mId))
			mEtId.setText(mId);
		if (!StoveUtils.isNull(mPassword))
			mEtPassword.setText(mPassword);
	}
	
	/**
	 * StoveSingleClickListener wraps the handling. Each branch compares the clicked view against
	 * the current field references, which layoutInit refreshes after each rebuild.
	 */
	private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mBtLogin) {
				String id = mEtId.getText().toString();
				String passwd = mEtPassword.getText().toString();
				
				// The button should already be disabled for invalid input, but empty text still
				// returns here without sending a request.
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(passwd))
					return;

				// The 1 and the null are passed to the inherited requestLogin unchanged.
				requestLogin(getActivity(), mRequestId, 1, mEtId.getText().toString(),
						mEtPassword.getText().toString(), null);
			} else if (v == mTvNewGame) {
				// The notification is sent before the activity finishes.
				StoveNotifier.notifyClose();
				getActivity().finish();
			} else if (v == mTvFindPw) {
				// Swaps in the password-reset fragment in the "palmple_container" view and passes
				// this class's name as the third argument.
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new FindPasswordFragment(),
						StoveLoginFragment.class.getName());
			}
		}
	};
	
	/**
	 * Android calls this only when the activity handles configuration changes itself. In that case
	 * the popup is rebuilt here rather than by recreating the fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation((FrameLayout)getView());
	}
	
	/**
	 * Clears the old popup and lays out a fresh one for the new orientation. Text typed into the
	 * old fields is discarded.
	 */
	private void populateViewForOrientation(FrameLayout viewGroup) {
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}
	
	@Override
	public void onDestroy() {
		// mEtId is the window token source for hiding the keyboard. Any progress bar is torn down
		// before the fragment goes away.
		StoveUtils.hideKeyboard(getActivity(), mEtId);
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}
	
}
