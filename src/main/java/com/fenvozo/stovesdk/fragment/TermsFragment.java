/*
 * A terms-agreement step of the login flow, built entirely in code: a centered popup holding two
 * WebViews, for the terms of use and the privacy policy of the current game id, each paired with a
 * toggle, a label and a detail link. onCreateView calls layoutInit, which picks the landscape or
 * portrait builder. Both builders assign the same view fields, so the shared click listener always
 * compares against the most recently built views. leftCheck and rightCheck keep toggle states
 * across the rebuild done on a configuration change. Once both toggles are on, the fragment
 * replaces itself with the SMS agreement, easy-login or start screen.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class TermsFragment extends StoveCoreFragment {
	private final String TAG = "TermsFragment";
	/**
	 * These view fields are reassigned by every call to drawLandscapeLayout or drawPortraitLayout,
	 * so they only point at the views currently on screen.
	 */
	private ToggleButton cbService;
	private ToggleButton cbPersonal;
	private WebView wbService;
	private WebView wbPrivacy;
	private TextView tvService;
	private TextView tvPersonal;
	private TextView tvServiceDetail;
	private TextView tvPersonalDetail;
	/**
	 * Remembered toggle states, applied with setChecked when the layout is rebuilt after a
	 * rotation so that a half-finished agreement is not lost; both start false.
	 */
	private boolean leftCheck;
	private boolean rightCheck;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		FrameLayout flBaseLayout = new FrameLayout(getActivity());
		layoutInit(flBaseLayout);

		// Reports a Login funnel event with code "07","00" and a success result every time the
		// view is created, including re-creation.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("07","00"),
				AnalysisWrapper.ResultCode.Success);

		return flBaseLayout;
	}

	/**
	 * Sizes the popup from the display metrics: landscape takes 70% of the screen height and makes
	 * the width twice that, for example 1080 px high gives 756 by 1512; portrait takes 90% of the
	 * width and makes the height 1.2 times that, for example 1080 px wide gives 972 by 1166 after
	 * int truncation. Gravity.CENTER centers it in the parent FrameLayout.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int viewHeight = 0;
		int viewWidth = 0;

		if (isLandscape) {
			viewHeight = (int)(metrics.heightPixels - (metrics.heightPixels*0.3));
			viewWidth = viewHeight*2;
		} else {
			viewWidth = (int)(metrics.widthPixels - (metrics.widthPixels*0.1));
			viewHeight = (int)(viewWidth*1.2);
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth,viewHeight,Gravity.CENTER);
		view.setLayoutParams(layoutParams);
	}

	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// Child positions and sizes passed to slBody.addView below use the same units as this 1100
		// by 550 base; the title, for example, spans x 0 to 1100.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);
		{
			TextView tvTitle = new TextView(getActivity());
			tvTitle.setText(S.getString(getActivity(), "useragree_ui_pagetitle"));
			tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setIncludeFontPadding(false);
			slBody.addView(tvTitle, 0, 23, 1100, 55);
			slBody.setScale_TextSize(tvTitle, 47);

			View vLine = new View(getActivity());
			vLine.setBackgroundColor(S.getColor(getActivity(), "C_ec6e19"));
			slBody.addView(vLine, 0, 100, 1100, 5);

			RelativeLayout rlLeftWbBox = new RelativeLayout(getActivity());
			rlLeftWbBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

			wbService = new WebView(getActivity());
			wbService.setVerticalScrollBarEnabled(false);

			setWebView(wbService);
			// The game id from OnlineSetting is substituted into the URL format, so each game
			// shows its own terms.
			wbService.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE,
					OnlineSetting.getInstance().getGameId()));
			rlLeftWbBox.addView(wbService);

			// The two document boxes sit side by side in landscape: terms at x 60 and privacy at x
			// 570, both 470 wide.
			slBody.addView(rlLeftWbBox, 60, 135, 470, 310);

			RelativeLayout rlRightBox = new RelativeLayout(getActivity());
			rlRightBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

			wbPrivacy = new WebView(getActivity());
			wbPrivacy.setVerticalScrollBarEnabled(false);

			setWebView(wbPrivacy);
			wbPrivacy.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY,
					OnlineSetting.getInstance().getGameId()));
			rlRightBox.addView(wbPrivacy);

			slBody.addView(rlRightBox, 570, 135, 470, 310);

			cbService = new ToggleButton(getActivity());
			cbService.setTextOn("");
			cbService.setTextOff("");
			cbService.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
			cbService.setOnClickListener(onClickListener);
			// Restores the saved state so a rebuilt layout keeps the user's earlier choice.
			cbService.setChecked(leftCheck);
			slBody.addView(cbService, 60, 467, 35, 35);

			tvService = new TextView(getActivity());
			tvService.setClickable(true);
			tvService.setText(S.getString(getActivity(), "useragree_ui_label_serviceuseragree"));
			tvService.setTextColor(Color.parseColor("#2e2e2e"));
			tvService.setIncludeFontPadding(false);
			tvService.setGravity(Gravity.TOP);
			tvService.setOnClickListener(onClickListener);
			slBody.addView(tvService, 105, 468, 300, 100);
			slBody.setScale_TextSize(tvService, 27);

			tvServiceDetail = new TextView(getActivity());
			tvServiceDetail.setClickable(true);
			// Unlike the labels above, this text is set from a resource id rather than a resolved
			// string.
			tvServiceDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
			tvServiceDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
			tvServiceDetail.setIncludeFontPadding(false);
			tvServiceDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tvServiceDetail.setOnClickListener(onClickListener);
			slBody.addView(tvServiceDetail, 380, 465, 150, 40);
			slBody.setScale_TextSize(tvServiceDetail, 22);

			cbPersonal = new ToggleButton(getActivity());
			cbPersonal.setTextOn("");
			cbPersonal.setTextOff("");
			cbPersonal.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
			cbPersonal.setOnClickListener(onClickListener);
			cbPersonal.setChecked(rightCheck);
			slBody.addView(cbPersonal, 570, 467, 35, 35);

			tvPersonal = new TextView(getActivity());
			tvPersonal.setClickable(true);
			tvPersonal.setText(S.getString(getActivity(), "useragree_ui_label_personalagree"));
			tvPersonal.setTextColor(Color.parseColor("#2e2e2e"));
			tvPersonal.setIncludeFontPadding(false);
			tvPersonal.setGravity(Gravity.CENTER_VERTICAL);
			tvPersonal.setOnClickListener(onClickListener);
			// This later call replaces the CENTER_VERTICAL gravity set a few lines up, so the
			// label ends up top-aligned like tvService.
			tvPersonal.setGravity(Gravity.TOP);
			slBody.addView(tvPersonal, 615, 468, 300, 100);
			slBody.setScale_TextSize(tvPersonal, 27);

			tvPersonalDetail = new TextView(getActivity());
			tvPersonalDetail.setClickable(true);
			tvPersonalDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
			tvPersonalDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
			tvPersonalDetail.setIncludeFontPadding(false);
			tvPersonalDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tvPersonalDetail.setOnClickListener(onClickListener);
			slBody.addView(tvPersonalDetail, 890, 465, 150, 40);
			slBody.setScale_TextSize(tvPersonalDetail, 22);
		}
		rlBackground.addView(slBody);
		return rlBackground;
	}

	private RelativeLayout drawPortraitLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// Portrait uses a 500 by 600 base and stacks the two document boxes vertically, at y 90
		// and y 340, with each toggle row placed beneath its box.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 600);
		{
			TextView tvTitle = new TextView(getActivity());
			tvTitle.setText(S.getString(getActivity(), "useragree_ui_pagetitle"));
			tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setIncludeFontPadding(false);
			slBody.addView(tvTitle, 0, 15, 500, 40);
			slBody.setScale_TextSize(tvTitle, 31);

			View vLine = new View(getActivity());
			vLine.setBackgroundColor(S.getColor(getActivity(), "C_ec6e19"));
			slBody.addView(vLine, 0, 67, 500, 3);

			RelativeLayout rlLeftWbBox = new RelativeLayout(getActivity());
			rlLeftWbBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

			wbService = new WebView(getActivity());
			wbService.setVerticalScrollBarEnabled(false);

			setWebView(wbService);
			wbService.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE,
					OnlineSetting.getInstance().getGameId()));
			rlLeftWbBox.addView(wbService);

			slBody.addView(rlLeftWbBox, 30, 90, 440, 180);

			RelativeLayout rlRightBox = new RelativeLayout(getActivity());
			rlRightBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

			wbPrivacy = new WebView(getActivity());
			wbPrivacy.setVerticalScrollBarEnabled(false);

			setWebView(wbPrivacy);
			wbPrivacy.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY,
					OnlineSetting.getInstance().getGameId()));
			rlRightBox.addView(wbPrivacy);

			slBody.addView(rlRightBox, 30, 340, 440, 180);

			cbService = new ToggleButton(getActivity());
			cbService.setTextOn("");
			cbService.setTextOff("");
			cbService.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
			cbService.setOnClickListener(onClickListener);
			cbService.setChecked(leftCheck);
			slBody.addView(cbService, 30, 285, 23, 23);

			tvService = new TextView(getActivity());
			tvService.setClickable(true);
			tvService.setText(S.getString(getActivity(), "useragree_ui_label_serviceuseragree"));
			tvService.setTextColor(Color.parseColor("#2e2e2e"));
			tvService.setIncludeFontPadding(false);
			tvService.setGravity(Gravity.CENTER_VERTICAL);
			tvService.setOnClickListener(onClickListener);
			slBody.addView(tvService, 63, 285, 350, 23);
			slBody.setScale_TextSize(tvService, 19);

			tvServiceDetail = new TextView(getActivity());
			tvServiceDetail.setClickable(true);
			tvServiceDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
			tvServiceDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
			tvServiceDetail.setIncludeFontPadding(false);
			tvServiceDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tvServiceDetail.setOnClickListener(onClickListener);
			slBody.addView(tvServiceDetail, 350, 279, 120, 40);
			slBody.setScale_TextSize(tvServiceDetail, 15);

			cbPersonal = new ToggleButton(getActivity());
			cbPersonal.setTextOn("");
			cbPersonal.setTextOff("");
			cbPersonal.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
			cbPersonal.setOnClickListener(onClickListener);
			cbPersonal.setChecked(rightCheck);
			slBody.addView(cbPersonal, 30, 535, 23, 23);

			tvPersonal = new TextView(getActivity());
			tvPersonal.setClickable(true);
			tvPersonal.setText(S.getString(getActivity(), "useragree_ui_label_personalagree"));
			tvPersonal.setTextColor(Color.parseColor("#2e2e2e"));
			tvPersonal.setIncludeFontPadding(false);
			tvPersonal.setGravity(Gravity.CENTER_VERTICAL);
			tvPersonal.setOnClickListener(onClickListener);
			slBody.addView(tvPersonal, 63, 535, 350, 23);
			slBody.setScale_TextSize(tvPersonal, 19);

			tvPersonalDetail = new TextView(getActivity());
			tvPersonalDetail.setClickable(true);
			tvPersonalDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
			tvPersonalDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
			tvPersonalDetail.setIncludeFontPadding(false);
			tvPersonalDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tvPersonalDetail.setOnClickListener(onClickListener);
			slBody.addView(tvPersonalDetail, 350, 529, 120, 40);
			slBody.setScale_TextSize(tvPersonalDetail, 15);
		}
		rlBackground.addView(slBody);
		return rlBackground;
	}
	
	/**
	 * isNowLandscape is read at build time, so the caller must rebuild through this method
	 * whenever orientation changes.
	 */
	private void layoutInit(FrameLayout baseLayout) {
		if(isNowLandscape()) baseLayout.addView(drawLandscapeLayout());
		else baseLayout.addView(drawPortraitLayout());
	}
	
	/**
	 * JavaScript is enabled and the wide viewport is used so the server pages lay out at their own
	 * width; the custom clients add page logging and the loading progress bar.
	 */
	private void setWebView(WebView webView){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webView.setWebChromeClient(new CustomWebChormeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.setDrawingCacheEnabled(false);
	}

	/**
	 * A ToggleButton flips its checked state before calling this listener, so isChecked here
	 * already gives the new value.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Once both agreements are checked, move on to the next step of the login flow
			if (v == cbService || v == cbPersonal) {
				// Reaching this branch requires the click that turns on the second toggle; the
				// fragment is then replaced right away, without a separate confirm button.
				if (cbService.isChecked() && cbPersonal.isChecked()) {
					// An SMS policy flag of "Y" inserts the SMS agreement screen before the login
					// screens.
					if (Stove.getSmsPolicyYn().equals("Y") ) {
						replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmsAgreeFragment());
					} else {
						ArrayList<AccountInfo> arrayAccountInfo = new ArrayList<AccountInfo>();
						// If recent login records exist, the easy-login screen is given them; a
						// null or empty list falls through to the plain start screen.
						arrayAccountInfo = StoveFile.getRecentLoginInfo();
						if(arrayAccountInfo != null && arrayAccountInfo.size() > 0){
							replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new EasyLoginFragment(arrayAccountInfo));
						} else {
							replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
						}
					}
				} else if(v == cbService){
					// Only the toggle that was clicked has its flag updated. Unchecking one toggle
					// while the other is on lands here too, because the both-checked test fails.
					leftCheck = cbService.isChecked();
				} else {
					rightCheck = cbPersonal.isChecked();
				}
				
				
			} else if (v == tvService) {
				// Clicking a label is forwarded as a real click on its toggle, which flips it and
				// runs this listener again through the toggle branch.
				cbService.performClick();
			} else if (v == tvPersonal) {
				cbPersonal.performClick();
			} else if (v == tvServiceDetail) {
				// The terms detail opens the same terms URL shown in the embedded WebView, passing
				// false and the class name as the last argument to replaceFragment.
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new TermsDetailFragment(
						S.getString(getActivity(), "serviceagree_ui_pagetitle"), 
						String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()),false),
						TermsFragment.class.getName());
			} else if (v == tvPersonalDetail) {
				// The privacy detail uses the separate PRIVACYPOLICY_DETAIL URL rather than the
				// PRIVACYPOLICY one loaded in the embedded view.
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new TermsDetailFragment(
						S.getString(getActivity(), "personalagree_ui_pagetitle"), 
						String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()),false),
						TermsFragment.class.getName());
			}
		}
	};

	/**
	 * Android calls this instead of recreating the fragment only when the hosting activity
	 * declares that it handles the configuration change; the whole layout is then rebuilt for the
	 * new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation((FrameLayout)getView());
	}
	
	private void populateViewForOrientation(FrameLayout viewGroup){
		// The old popup is detached first so that layoutInit adds a single fresh child.
		viewGroup.removeAllViewsInLayout();
		// The old WebViews are destroyed before layoutInit assigns new instances to these fields;
		// afterwards their references would be lost.
		if(wbPrivacy != null){
			wbPrivacy.destroy();
		}
		if(wbService != null){
			wbService.destroy();
		}
		layoutInit(viewGroup);
	}
	
	@Override
	public void onDestroy() {
		// A page may still be loading when the fragment goes away, so the progress bar shown by
		// onPageStarted is removed here as well.
		StoveProgress.destroyProgressBar();
		if(wbPrivacy != null){
			wbPrivacy.destroyDrawingCache();
			wbPrivacy.destroy();
		}
		if(wbService != null){
			wbService.destroyDrawingCache();
			wbService.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Logs navigation and drives the shared StoveProgress bar: it is shown when any page starts
	 * loading and hidden when a page finishes.
	 */
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			StoveLogger.d(TAG, "shouldOverrideUrlLoading url = "+url);
			// Returning the default result lets the WebView load the link itself instead of
			// handing it to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			StoveLogger.d(TAG, "onPageStarted url = "+url);
			StoveProgress.createProgressBar(getActivity(), true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = "+url);
		}
	}

	/**
	 * Alerts are passed to the default WebChromeClient handling, unchanged.
	 */
	private class CustomWebChormeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
