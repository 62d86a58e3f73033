/*
 * Shows a web page inside a white panel with a back control and a one-line title above it.
 * onAttach stores the activity as the context. onCreateView uses that context to build the panel
 * and then loads the URL. Clearing the context in onDestroy means the view can only be built
 * between those two callbacks.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class SmallWebViewFragment extends BaseWebFragment{

	/**
	 * Set only by the constructor, and nothing shown here reads it.
	 */
	private String middleCode;
	private String title;
	private String url;

    /**
     * A transparent tap target over the back icon. onClickListener compares the clicked view
     * against this reference.
     */
    private View vBack;

	private final String TAG=SmallWebViewFragment.class.getSimpleName();
	/**
	 * Null until onAttach and again after onDestroy. Every view in drawLayout is created with it.
	 */
	private Context mContext;

	public SmallWebViewFragment(String title,String url, String middleCode){
        this.middleCode = middleCode;
		this.title = title;
		this.url = url;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
		StoveLogger.d(TAG, "SmallWebViewFragment onCreate()");
		FrameLayout flBaseLayout=new FrameLayout(mContext);
		layoutInit(flBaseLayout);
		return flBaseLayout;
	}

	@Override
	public void invalidateNavigation(boolean isTopMenu, boolean isCanGoBack, boolean isCanGoForward) {
	}
	
	/**
	 * Builds the panel on a 660 by 660 ScalableLayout. The title runs from x 100 to 560, leaving
	 * equal 100 margins on both sides. The orange line sits at y 80 with height 2. The WebView
	 * starts at y 82 and is 578 high, so 82 + 578 fills the panel to its 660 bottom.
	 */
	private RelativeLayout drawLayout(){
		RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext,"navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        // The 110 by 75 hit area fully covers the 30 by 30 icon at 25,22, so a tap near the icon
        // also goes back.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack,0,0,110,75);
        vBack.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle,100,0,460,75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine,  0, 80,660, 2);

        // Assigns the inherited WebView field that loadUrl is given after this method returns.
        mWvContent = new WebView(mContext);
        slBody.addView(mWvContent, 0, 82, 660, 578);

        rlBackground.addView(slBody);
        return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		v.addView(drawLayout());
        // Must follow drawLayout, because the WebView field is only assigned there.
        loadUrl(url);
	}

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v==vBack){
                // Treats the back control like the system back key, so the activity decides what
                // closing means.
                getActivity().onBackPressed();
            }
        }
    };

	@Override
	public void onDestroy() {
		this.mContext=null;
		super.onDestroy();
	}
}
