package com.fenvozo.stovesdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

/**
 * Friends from the phone's contacts. The messenger matches the address book (for the certified
 * phone number) against its members; each member found is listed as a friend or with an add
 * button, and a tap opens that member's ring.
 */
public class MyRingContactFragment extends MyRingSocialFragment {

	private String phoneNumber;
	private Drawable profile;

	/**
	 * @param phoneNumber the member's certified phone number
	 * @param profile MyRing's main profile image, shown on the home button
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 */
	public MyRingContactFragment(String phoneNumber, Drawable profile, String middleCode) {
		super(SocialType.CONTACT, middleCode);
		this.phoneNumber = phoneNumber;
		this.profile = profile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRingContact onCreateView()");
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_myring_contact"), container, false);
		layoutInit(v, "myring_contact_background", "myring_contact_frame_top", "myring_contact_frame_body",
				S.getString(mContext, "addressfriends_ui_label_myphonenumber", phoneNumber), S.getString(mContext, "addressfriends_ui_label_empty"));

		loadFriends();
		return v;
	}

	@Override
	protected ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);
		vHome = addProfileButton(mContext, slTop, profile);
		addTitle(mContext, slTop, S.getString(mContext, "addressfriends_ui_label_title"));
		vClose = addCloseButton(mContext, slTop);
		return slTop;
	}

	@Override
	protected String getSocialId() {
		return phoneNumber;
	}

	/**
	 * Like MyRingFriendFragment in its default mode, home goes back to the first menu.
	 */
	@Override
	protected void onHome() {
		goToFirstMenu();
	}
}
