package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

/**
 * Friends from Facebook. The messenger matches the Facebook friends of the linked Facebook account
 * (Stove.getFacebookId) against its members; each member found is listed as a friend or with an
 * add button, and a tap opens that member's ring. Reached from MyRing once the Facebook account
 * is linked.
 */
public class MyRingFacebookFragment extends MyRingSocialFragment {

	/**
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 */
	public MyRingFacebookFragment(String middleCode) {
		super(SocialType.FACEBOOK, middleCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRingFacebook onCreateView()");
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_myring_facebook"), container, false);
		layoutInit(v, "myring_facebook_background", "myring_facebook_frame_top", "myring_facebook_frame_body",
				S.getString(mContext, "facebookfriends_ui_label_myaccount", Stove.getFacebookName()), S.getString(mContext, "facebookfriends_ui_label_empty"));
		loadFriends();
		return v;
	}

	@Override
	protected ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);
		vHome = addBackButton(mContext, slTop);
		addTitle(mContext, slTop, S.getString(mContext, "facebookfriends_ui_label_title"));
		vClose = addCloseButton(mContext, slTop);
		return slTop;
	}

	@Override
	protected String getSocialId() {
		return Stove.getFacebookId();
	}

	@Override
	protected void onHome() {
		getActivity().onBackPressed();
	}
}
