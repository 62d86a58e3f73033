package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend lists of MyRing: from the phone's contacts (MyRingContactFragment) and from Facebook
 * (MyRingFacebookFragment). The messenger matches the subclass's social account against its
 * members; each member found is listed as a friend or with an add button, and a tap opens that
 * member's ring. The subclass inflates its layout, draws the top bar, says what home does and
 * starts the first load.
 *
 * The static helpers at the end build the top bar and renew an expired token for the other
 * MyRing sub-screens as well.
 */
abstract class MyRingSocialFragment extends StoveCoreFragment {
	protected final String TAG = getClass().getSimpleName();

	protected Context mContext;

	private SocialType socialType;
	private String middleCode;

	private ArrayList<BaseRosterModel> rosterList = new ArrayList<BaseRosterModel>();

	// for layout
	private RelativeLayout llFrameTop, llFrameBody;
	protected View vHome;
	protected View vClose;
	private TextView tvEmpty;
	private RosterAdapter adapter;

	/**
	 * @param socialType the messenger's kind of social account
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 */
	protected MyRingSocialFragment(SocialType socialType, String middleCode) {
		this.socialType = socialType;
		this.middleCode = middleCode;
	}

	/** The social account whose friends are matched. */
	protected abstract String getSocialId();

	/** The top bar, with its hit areas in vHome and vClose. */
	protected abstract ScalableLayout drawFrameTop();

	/** What the home button on the top bar does. */
	protected abstract void onHome();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onDestroyView() {
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		mContext = null;
		super.onDetach();
	}

	/**
	 * Fills the subclass's layout v: the top bar, and under it the account line and the list.
	 */
	protected void layoutInit(View v, String backgroundId, String frameTopId, String frameBodyId, String account, String empty) {
		LinearLayout rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, backgroundId));

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, frameTopId));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, frameBodyId));
		llFrameBody.addView(drawFrameBody(account, empty));

		vHome.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
	}

	private ScalableLayout drawFrameBody(String account, String empty) {
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 585);

		TextView tvAccount = new TextView(mContext);
		tvAccount.setText(account);
		tvAccount.setTextColor(Color.parseColor("#2e2e2e"));
		tvAccount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvAccount.setSingleLine(true);
		tvAccount.setEllipsize(TruncateAt.END);
		slBody.addView(tvAccount, 40, 10, 580, 50);
		slBody.setScale_TextSize(tvAccount, 24);

		tvEmpty = new TextView(mContext);
		tvEmpty.setText(empty);
		tvEmpty.setTextColor(Color.parseColor("#8e8e8e"));
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setVisibility(View.GONE);
		slBody.addView(tvEmpty, 30, 250, 600, 60);
		slBody.setScale_TextSize(tvEmpty, 26);

		adapter = new RosterAdapter();
		ListView lvFriends = new ListView(mContext);
		lvFriends.setAdapter(adapter);
		lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Social mode: home on the friend's ring comes back to this list.
				replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingFriendFragment(rosterList.get(position), true, middleCode), MyRingSocialFragment.this.getClass().getName());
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
	protected void loadFriends() {
		if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			showList();
			return;
		}

		StoveProgress.createProgressBar(mContext, false);
		MessengerBridge.getInstance().getSocialFriendList(mContext, socialType, getSocialId(), new WorkResultListener<List<BaseRosterModel>>() {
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
		MessengerBridge.getInstance().addSocialFriend(mContext, socialType, roster.getMemberNo(), new WorkResultListener<String>() {
			@Override
			public void onResult(String result) {
				if (mContext != null && adapter != null) {
					StoveProgress.destroyProgressBar();
					StoveLogger.d(TAG, "Add Friend Success");
					loadFriends();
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

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vHome) {
				onHome();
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

	/**
	 * Adds to a 660x75 top bar the home button that shows MyRing's main profile image (the blank
	 * picture without one), as MyRingFriendFragment has it in its default mode. Returns its hit
	 * area.
	 */
	static View addProfileButton(Context context, ScalableLayout slTop, Drawable profile) {
		ImageView ivHome = new ImageView(context);
		ivHome.setScaleType(ScaleType.FIT_XY);
		if (profile != null) {
			ivHome.setImageDrawable(profile);
		} else {
			ivHome.setImageResource(S.getDrawableId(context, "home_pic_blank"));
		}
		slTop.addView(ivHome, 25, 17, 45, 45);

		View vHome = new View(context);
		vHome.setClickable(true);
		slTop.addView(vHome, 0, 0, 110, 75);
		return vHome;
	}

	/**
	 * Adds the back arrow to a 660x75 top bar. Returns its hit area.
	 */
	static View addBackButton(Context context, ScalableLayout slTop) {
		ImageView ivBack = new ImageView(context);
		ivBack.setBackgroundResource(S.getDrawableId(context, "navi_back_def"));
		slTop.addView(ivBack, 25, 22, 31, 31);

		View vBack = new View(context);
		vBack.setClickable(true);
		slTop.addView(vBack, 0, 0, 110, 75);
		return vBack;
	}

	/**
	 * Adds the one-line title to the middle of a 660x75 top bar.
	 */
	static void addTitle(Context context, ScalableLayout slTop, String title) {
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 13, 300, 40);
		slTop.setScale_TextSize(tvTitle, 32);
	}

	/**
	 * Adds the close icon to a 660x75 top bar. Returns its hit area.
	 */
	static View addCloseButton(Context context, ScalableLayout slTop) {
		ImageView ivClose = new ImageView(context);
		ivClose.setBackgroundResource(S.getDrawableId(context, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		View vClose = new View(context);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);
		return vClose;
	}

	/**
	 * For an answer 90001/11236 (token expired): renews the access token and runs retry; when it
	 * cannot be renewed, a developer toast for api says so.
	 */
	static void refreshAccessToken(final Context context, final String api, final Runnable retry) {
		StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
			@Override
			public void onComplete(int returnCode, String returnMessage, String newAccessToken) {
				if (returnCode == 0 && !StoveUtils.isNull(newAccessToken)) {
					retry.run();
				} else {
					StoveToast.showDevToast(context, api, 40000, "Session Error. Check Platform Server.");
				}
			}
		});
	}
}
