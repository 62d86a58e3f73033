package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends from Facebook. The messenger matches the Facebook friends of the linked Facebook account
 * (Stove.getFacebookId) against its members; each member found is listed as a friend or with an
 * add button, and a tap opens that member's ring. Reached from MyRing once the Facebook account
 * is linked.
 */
public class MyRingFacebookFragment extends StoveCoreFragment {
	private final String TAG = "MyRingFacebookFragment";

	private Context mContext;

	private String middleCode;

	private ArrayList<BaseRosterModel> rosterList = new ArrayList<BaseRosterModel>();

	// for layout
	private LinearLayout rlBackground;
	private RelativeLayout llFrameTop, llFrameBody;
	private View vHome;
	private View vClose;
	private TextView tvEmpty;
	private ListView lvFriends;
	private RosterAdapter adapter;

	/**
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 */
	public MyRingFacebookFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRingFacebook onCreateView()");
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_myring_facebook"), container, false);
		layoutInit(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		super.onDestroyView();
	}

	private void layoutInit(View v) {
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "myring_facebook_background"));

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_facebook_frame_top"));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_facebook_frame_body"));
		llFrameBody.addView(drawFrameBody());

		vHome.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
		loadFacebookFriends();
	}

	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

		ImageView ivHome = new ImageView(mContext);
		ivHome.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
		slTop.addView(ivHome, 25, 22, 31, 31);

		vHome = new View(mContext);
		vHome.setClickable(true);
		slTop.addView(vHome, 0, 0, 110, 75);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, "facebookfriends_ui_label_title"));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 13, 300, 40);
		slTop.setScale_TextSize(tvTitle, 32);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);

		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 585);

		TextView tvAccount = new TextView(mContext);
		tvAccount.setText(S.getString(mContext, "facebookfriends_ui_label_myaccount", Stove.getFacebookName()));
		tvAccount.setTextColor(Color.parseColor("#2e2e2e"));
		tvAccount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvAccount.setSingleLine(true);
		tvAccount.setEllipsize(TruncateAt.END);
		slBody.addView(tvAccount, 40, 10, 580, 50);
		slBody.setScale_TextSize(tvAccount, 24);

		tvEmpty = new TextView(mContext);
		tvEmpty.setText(S.getString(mContext, "facebookfriends_ui_label_empty"));
		tvEmpty.setTextColor(Color.parseColor("#8e8e8e"));
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setVisibility(View.GONE);
		slBody.addView(tvEmpty, 30, 250, 600, 60);
		slBody.setScale_TextSize(tvEmpty, 26);

		adapter = new RosterAdapter();
		lvFriends = new ListView(mContext);
		lvFriends.setAdapter(adapter);
		lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Social mode: home on the friend's ring comes back to this list.
				replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingFriendFragment(rosterList.get(position), true, middleCode), MyRingFacebookFragment.class.getName());
			}
		});
		slBody.addView(lvFriends, 30, 70, 600, 505);

		return slBody;
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(rosterList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Without the messenger there is nobody to match, and the list stays empty.
	 */
	private void loadFacebookFriends() {
		if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			showList();
			return;
		}

		StoveProgress.createProgressBar(mContext, false);
		MessengerBridge.getInstance().getSocialFriendList(mContext, SocialType.FACEBOOK, Stove.getFacebookId(), new WorkResultListener<List<BaseRosterModel>>() {
			@Override
			public void onResult(List<BaseRosterModel> result) {
				if (mContext != null && adapter != null) {
					StoveProgress.destroyProgressBar();
					rosterList.clear();
					if (result != null) {
						rosterList.addAll(result);
					}
					showList();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (mContext != null && adapter != null) {
					StoveProgress.destroyProgressBar();
					showList();
					S.showErrorAlert(mContext, errorCode, errorMsg);
				}
			}
		});
	}

	private void addFriend(BaseRosterModel roster) {
		StoveProgress.createProgressBar(mContext, false);
		MessengerBridge.getInstance().addSocialFriend(mContext, SocialType.FACEBOOK, roster.getMemberNo(), new WorkResultListener<String>() {
			@Override
			public void onResult(String result) {
				if (mContext != null && adapter != null) {
					StoveProgress.destroyProgressBar();
					StoveLogger.d(TAG, "Add Friend Success");
					loadFacebookFriends();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (mContext != null && adapter != null) {
					StoveProgress.destroyProgressBar();
					S.showErrorAlert(mContext, errorCode, errorMsg);
				}
			}
		});
	}

	@Override
	public void onDetach() {
		mContext = null;
		super.onDetach();
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vHome) {
				getActivity().onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v.getTag() instanceof BaseRosterModel) {
				addFriend((BaseRosterModel) v.getTag());
			}
		}
	};

	/**
	 * One row per member: name, and a check for a friend or an add button for anyone else.
	 */
	private class RosterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rosterList.size();
		}

		@Override
		public Object getItem(int position) {
			return rosterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseRosterModel roster = rosterList.get(position);

			ScalableLayout slRow = new ScalableLayout(mContext, 600, 90);

			TextView tvName = new TextView(mContext);
			tvName.setText(roster.getDisplayName());
			tvName.setTextColor(Color.parseColor("#2e2e2e"));
			tvName.setSingleLine(true);
			tvName.setEllipsize(TruncateAt.END);
			tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			slRow.addView(tvName, 20, 10, 480, 70);
			slRow.setScale_TextSize(tvName, 28);

			ImageView ivState = new ImageView(mContext);
			if (roster.isFriend(String.valueOf(Stove.getMemberNo()))) {
				ivState.setImageResource(S.getDrawableId(mContext, "home_check_icon"));
			} else {
				ivState.setImageResource(S.getDrawableId(mContext, "home_add_icon"));
				ivState.setTag(roster);
				ivState.setOnClickListener(onClickListener);
			}
			slRow.addView(ivState, 530, 19, 34, 52);

			return slRow;
		}
	}
}
