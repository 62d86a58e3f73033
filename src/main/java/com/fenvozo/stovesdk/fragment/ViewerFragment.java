package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

/**
 * The profile images of a MyRing screen at full size, one page each, main image first. It is
 * added over the ring screen (with a back stack entry), so Back or close returns to it. A null
 * UserDetail (the profile not loaded yet) or a member without images shows the blank picture.
 */
public class ViewerFragment extends StoveCoreFragment {
	private final String TAG = "ViewerFragment";

	private Context mContext;

	private ArrayList<String> imageUrls = new ArrayList<String>();

	private FrameLayout flBackground;
	private RelativeLayout llFrameTop;
	private ViewPager vpImages;
	private TextView tvPage;
	private View vClose;

	/**
	 * @param userDetail the profile whose big (_b) images are shown; may be null
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다 (this screen sends no Analysis step).
	 */
	public ViewerFragment(UserDetail userDetail, String middleCode) {
		if (userDetail != null) {
			addImage(userDetail.getProfile_img_url_first_b());
			addImage(userDetail.getProfile_img_url_second_b());
			addImage(userDetail.getProfile_img_url_third_b());
			addImage(userDetail.getProfile_img_url_fourth_b());
		}
	}

	private void addImage(String url) {
		if (!StoveUtils.isNull(url)) {
			imageUrls.add(url);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "Viewer onCreateView() : " + imageUrls.size());
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_viewer"), container, false);
		layoutInit(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		StoveUtils.unbindDrawables(flBackground);
		super.onDestroyView();
	}

	private void layoutInit(View v) {
		// The viewer lies over the ring screen, so it takes every touch itself.
		flBackground = (FrameLayout) v.findViewById(S.getIdsId(mContext, "viewer_background"));
		flBackground.setClickable(true);

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "viewer_frame_top"));
		llFrameTop.addView(drawFrameTop());

		vpImages = (ViewPager) v.findViewById(S.getIdsId(mContext, "viewer_pager"));
		vpImages.setAdapter(new ImagePagerAdapter());
		vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);

		vClose.setOnClickListener(onClickListener);
	}

	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

		tvPage = new TextView(mContext);
		tvPage.setTextColor(Color.WHITE);
		tvPage.setGravity(Gravity.CENTER);
		slTop.addView(tvPage, 185, 13, 300, 40);
		slTop.setScale_TextSize(tvPage, 30);

		vClose = MyRingSocialFragment.addCloseButton(mContext, slTop);
		return slTop;
	}

	private void showPage(int position) {
		if (imageUrls.size() > 1) {
			tvPage.setText((position + 1) + " / " + imageUrls.size());
		} else {
			tvPage.setText("");
		}
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vClose) {
				getActivity().onBackPressed();
			}
		}
	};

	/**
	 * One page per image; with no image, one page with the blank picture.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Math.max(1, imageUrls.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ScaleType.FIT_CENTER);
			int blank = S.getDrawableId(mContext, "home_pic_blank");
			if (imageUrls.isEmpty()) {
				iv.setImageResource(blank);
			} else {
				RequestManager.getInstance(mContext).getImageLoader().get(imageUrls.get(position), ImageLoader.getImageListener(iv, 0, blank));
			}
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
