/*
 * Shows one terms document as a dimmed full-screen overlay holding a card with a back button, an
 * orange title, a divider line and a WebView that loads the given url. onCreateView hands a new
 * FrameLayout to layoutInit, which picks the landscape or portrait drawing from the current
 * orientation and then calls loadUrl. On a configuration change the same root is cleared, the
 * previous WebView destroyed and layoutInit run again. Each rotation therefore builds fresh views
 * and reloads the page.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsDetailFragment extends BaseWebFragment {
    private final String TAG = "TermsDetailFragment";

    private String title;
    private String url;
    private boolean isSms;

    private Button btBack;

    /**
     * The three values are kept in fields because every rebuild in layoutInit reads them again,
     * not only the first onCreateView.
     */
    public TermsDetailFragment(String title, String url, boolean isSms) {
        this.title = title;
        this.url = url;
        this.isSms = isSms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout is built in code rather than inflated, and onConfigurationChanged later
        // casts getView() back to FrameLayout, so this type must stay.
        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
    }

    /**
     * Sizes the view to the full pixel width and height of the default display, centered in its
     * FrameLayout parent. For example, a 1080x1920 portrait display gives a 1080x1920 overlay, and
     * after rotation the metrics report 1920x1080.
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int viewHeight;
        int viewWidth;
        if (isLandscape) {
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        }
        else {
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Shared by the back button of both layouts. It goes through the activity's back handling
     * instead of removing this fragment directly.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            getActivity().onBackPressed();
        }
    };

    private void drawLandscapeLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground,true);
        // The ARGB value #33000000 is black at alpha 0x33, about 20% opaque, so the screen behind
        // the card stays visible but dimmed.
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        ScalableLayout parentView = new ScalableLayout(getContext(),640, 360);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(), "bg_card"));
        parentView.addView(bodyLayout,50+5,20,530,320);

        btBack = new Button(getContext());
        btBack.setBackgroundResource(S.getDrawableId(getContext(), "ic_layer_back"));
        btBack.setOnClickListener(onClickListener);
        // The back button sits at 5,5, left of the card, which starts at 55.
        parentView.addView(btBack,5,5,40,40);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(title);
        tvTitle.setTextColor(S.getColor(getActivity(),"C_ec6e19"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        if (isSms) {
            parentView.addView(tvTitle,55,20,530,45);
        } else {
            parentView.addView(tvTitle,55,20,530,45);
        }
        parentView.setScale_TextSize(tvTitle,17);

        View vLine = new View(getActivity());
        vLine.setBackgroundColor(S.getColor(getActivity(), "C_ec6e19"));
        if (isSms) {
            parentView.addView(vLine, 55, 20+45, 530, 2);
        } else {
            parentView.addView(vLine, 55, 20+45, 530, 2);
        }

        // A new WebView replaces mWvContent on every draw. populateViewForOrientation destroys the
        // previous one before this line runs again.
        mWvContent = new WebView(getActivity());
        if (isSms) {
            parentView.addView(mWvContent, 55+15,20+62,500,243);
        } else {
            parentView.addView(mWvContent,55+15,20+62,500,243);
        }

        rlBackground.addView(parentView);
        root.addView(rlBackground);
    }

    private void drawPortraitLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground,false);
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        ScalableLayout parentView = new ScalableLayout(getContext(),360, 640);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(), "bg_card"));
        parentView.addView(bodyLayout,20,80,320,480);

        btBack = new Button(getContext());
        btBack.setBackgroundResource(S.getDrawableId(getContext(), "ic_layer_back"));
        btBack.setOnClickListener(onClickListener);
        parentView.addView(btBack,5,5,40,40);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(title);
        tvTitle.setTextColor(S.getColor(getActivity(),"C_ec6e19"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        if (isSms) {
            parentView.addView(tvTitle,20,80,320,45);
        } else {
            parentView.addView(tvTitle,20,80,320,45);
        }
        parentView.setScale_TextSize(tvTitle,17);

        View vLine = new View(getActivity());
        vLine.setBackgroundColor(S.getColor(getActivity(), "C_ec6e19"));
        if (isSms) {
            parentView.addView(vLine, 20, 80+45, 320, 2);
        } else {
            parentView.addView(vLine, 20, 80+45, 320, 2);
        }

        mWvContent = new WebView(getActivity());
        if (isSms) {
            parentView.addView(mWvContent, 20+15,80+62,290,403);
        } else {
            parentView.addView(mWvContent,20+15,80+62,290,403);
        }

        rlBackground.addView(parentView);
        root.addView(rlBackground);
    }

    /**
     * isNowLandscape is read at each call, so a rebuild after rotation picks the layout for the
     * new orientation.
     */
    private void layoutInit(FrameLayout v) {
        if (isNowLandscape()) {
            drawLandscapeLayout(v);
        }
        else {
            drawPortraitLayout(v);
        }

        // loadUrl runs only after the draw method has set mWvContent to the new WebView, so the
        // page goes into the view just added.
        loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the FrameLayout returned by onCreateView, so the cast holds and the rebuild
        // reuses that root.
        populateViewForOrientation((FrameLayout)getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Clearing the root first keeps the old overlay from stacking under the new one.
        viewGroup.removeAllViewsInLayout();
        // The old WebView must be destroyed here, before layoutInit overwrites mWvContent and the
        // old instance can no longer be reached.
        if (mWvContent != null) {
            mWvContent.destroy();
        }
        layoutInit(viewGroup);
    }

}
