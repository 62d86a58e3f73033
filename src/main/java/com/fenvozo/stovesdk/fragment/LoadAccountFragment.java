/*
 * Builds a guest-account notice screen entirely in code, with no XML layout, and lets the user
 * move on to registration or to loading an existing account. onAttach keeps the host activity as
 * the Context, and onCreateView uses it to lay out a 660 by 660 unit ScalableLayout inside a white
 * RelativeLayout. One shared click listener handles the back and close buttons and the two action
 * buttons. Each action button replaces the "palmple_container" view with the next fragment and
 * puts this screen on the back stack.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class LoadAccountFragment extends StoveCoreFragment {
	/**
	 * Used as the back-stack entry name for both forward transactions in the click listener.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Set in onAttach and cleared in onDestroy, so every view is built only between those two
	 * calls.
	 */
	private Context mContext;

	private ImageButton mIbBack;
	private ImageButton mIbClose;
	private Button mBtRegist;
	private Button mBtLogin;

	public LoadAccountFragment(String requestId) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The FrameLayout is the root handed to the framework, and the drawn RelativeLayout is
		// added into it by layoutInit.
		FrameLayout flBaseLayout = new FrameLayout(mContext);
		layoutInit(flBaseLayout);
		return flBaseLayout;
	}

	/**
	 * One instance serves all four buttons and picks the branch by comparing references with the
	 * fields that drawLayout assigns, so those fields must be set before any click.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Back goes through the activity's own back handling, which pops the entry added by a
			// forward transaction or leaves this screen.
			if (v == mIbBack) {
				((Activity) mContext).onBackPressed();
			} else if (v == mIbClose) {
				LoadAccountFragment.this.finish();
			} else if (v == mBtRegist) {
				// addToBackStack(TAG) lets a back press from the next screen return here instead
				// of closing the flow.
				getFragmentManager()
						.beginTransaction()
						.replace(S.getIdsId(getActivity(), "palmple_container"),
								new RegisterFragment(""), RegisterFragment.TAG)
						.addToBackStack(TAG).commit();
			} else if (v == mBtLogin) {
				getFragmentManager()
						.beginTransaction()
						.replace(S.getIdsId(getActivity(), "palmple_container"),
								new LoadAccountLoginFragment(), LoadAccountLoginFragment.TAG)
						.addToBackStack(TAG).commit();
			}
		}
	};

	private RelativeLayout drawLayout() {

		// All positions and sizes below are in these 660-unit design coordinates, which
		// ScalableLayout scales to the real view.
		int width = 660;
		int height = 660;
		float y = 0f;
		float x = 0f;

		RelativeLayout rlBackground = new RelativeLayout(mContext);
		// Making the background clickable lets a tap on empty space hide the soft keyboard.
		rlBackground.setClickable(true);
		rlBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(mContext, v);
			}
		});
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		ScalableLayout slBody = new ScalableLayout(mContext, width, height);

		/****************************************
		 * Top layout
		 ****************************************/

		y = y + 22f;

		// The top-row widgets use a fixed y of 0, and the running y only places the middle texts.
		mIbBack = new ImageButton(mContext);
		mIbBack.setImageResource(S.getDrawableId(mContext, "navi_back_def"));
		mIbBack.setBackgroundColor(Color.TRANSPARENT);
		mIbBack.setOnClickListener(onClickListener);
		// Back sits at x 0 and close at x 550, so with a width of 110 the close button ends at the
		// 660 right edge.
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
		// The title spans x 100 to 560, between the two 110-wide buttons.
		slBody.addView(tvTitle, 100f, 0f, 460f, 75f);
		slBody.setScale_TextSize(tvTitle, 32f);

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		// The orange rule sits at y 80, just under the 75-high top row.
		slBody.addView(vLine, 0, 80f, 660f, 2f);

		/****************************************
		 * Top layout end
		 ****************************************/

		/****************************************
		 * Middle layout
		 ****************************************/

		y = y + 160f;

		TextView tvGuide = new TextView(mContext);
		tvGuide.setText(S.getStringId(mContext, "settingguestload_alert_notice_guest"));
		tvGuide.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvGuide.setGravity(Gravity.CENTER);
		// Here y is 22 + 160 = 182, and it then moves by 70 to 252 for the second notice.
		slBody.addView(tvGuide, x, y, width, 55f);
		slBody.setScale_TextSize(tvGuide, 40f);
		y = y + 70f;

		TextView tvGuide2 = new TextView(mContext);
		tvGuide2.setText(S.getString(mContext, "settingguestload_alert_notice_gamelost"));
		tvGuide2.setTextColor(Color.parseColor("#65635f"));
		tvGuide2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		slBody.addView(tvGuide2, 30f, y, 600f, 120f);
		slBody.setScale_TextSize(tvGuide2, 35f);

		/****************************************
		 * Middle layout end
		 ****************************************/

		/****************************************
		 * Bottom layout
		 ****************************************/

		float s = 5f;
		float w = 260f;
		float h = 80f;
		// 660 - 140 = 520, so the 80-high buttons end at 600, leaving a 60-unit bottom margin.
		y = height - 140f;

		mBtRegist = new Button(mContext);
		mBtRegist.setTextColor(Color.WHITE);
		mBtRegist.setText(S.getStringId(mContext, "settingguestload_alert_notice_gamelost_button_save"));
		mBtRegist.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		mBtRegist.setOnClickListener(onClickListener);

		// 330 - 260 - 5 = 65, so this button spans 65 to 325.
		float regLeft = width / 2f - w - s;
		slBody.addView(mBtRegist, regLeft, y, w, h);
		slBody.setScale_TextSize(mBtRegist, 29f);

		mBtLogin = new Button(mContext);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setText(S.getStringId(mContext, "settingguestload_alert_notice_gamelost_button_load"));
		mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		mBtLogin.setOnClickListener(onClickListener);

		// 330 + 5 = 335, so this button spans 335 to 595, leaving a 10-unit gap centred on 330.
		float logLeft = width / 2f + s;

		slBody.addView(mBtLogin, logLeft, y, w, h);
		slBody.setScale_TextSize(mBtLogin, 29f);

		/****************************************
		 * Bottom layout end
		 ****************************************/

		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		RelativeLayout rl = drawLayout();
		v.addView(rl);
	}

	@Override
	public void onDestroy() {
		// Dropping the reference keeps the activity from being held after the fragment is
		// destroyed.
		mContext = null;
		super.onDestroy();
	}
}
