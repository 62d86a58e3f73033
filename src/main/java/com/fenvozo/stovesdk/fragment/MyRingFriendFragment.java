/*
 * Shows another member's profile page. The top bar has a close control, a home-or-back control and
 * the member's name. The body has a main photo, three thumbnails, the nickname, a status message
 * and three action rows for friendship, games and chat. onCreateView builds both frames in code
 * inside the inflated layout, wires one shared click listener, then starts two asynchronous loads:
 * a messenger member search that fills the game count and enables the game list, and a user-detail
 * load that fills the nickname, photos and status. Images come through Volley, and the main
 * photo's bitmap is also blurred into the body background; WorkResultListener callbacks check
 * mContext, which onDetach clears, before touching views.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.OpenRoomType;
import com.fenvozo.messenger.state.RoomType;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.UserDetailLoader;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper.FunnalCode;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper.ResultCode;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveBlur;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Every view-building path dereferences rosterModel, so one of the argument constructors must have
 * set it before onCreateView runs.
 */
public class MyRingFriendFragment extends StoveCoreFragment {

	/**
	 * Set in onAttach and cleared in onDetach, so a null value marks the fragment as detached.
	 */
	private Context mContext;

	private RequestQueue mReqQueue;

	/**
	 * rosterModel is the member shown, supplied by the caller and changed locally by the friend
	 * actions; newRosterModel is the copy returned by searchMember and stays null until that
	 * search succeeds with a result.
	 */
	private BaseRosterModel rosterModel, newRosterModel;
	/**
	 * beforeProfileImageUrl is the picture drawn in the top-left home control when opened outside
	 * messenger and social; middleCode prefixes every analytics funnel code sent from here.
	 */
	private String beforeProfileImageUrl, middleCode;
	/**
	 * When true, the top-left control returns to the messenger main window on tab messengerTabNum.
	 */
	private boolean isMessengerCall;
	private TabState messengerTabNum;
	/**
	 * Whole user detail from the last successful load, handed to ViewerFragment; null until then.
	 */
	private UserDetail imageUrlList;

	/**
	 * When set, the home control calls the activity's back handling instead of going to the first
	 * menu.
	 */
	private boolean isSocial;

	private ImageView ivProfileMain, ivProfile1, ivProfile2, ivProfile3, ivFriendsArrow, ivFriendsAdd, ivTalk;

	private TextView tvNickName, tvTodayTalk, tvFriendsCount, tvGameCount, tvTalk;

	/**
	 * Transparent clickable overlays laid over the icons and labels, larger than the icons so each
	 * touch target covers a whole corner or row.
	 */
	private View vClose, vHome, vGameList, vTalk, vAddFriend;

	/**
	 * Outer background; hidden while a chat room window is open and shown again when that window
	 * closes or goes back.
	 */
	private LinearLayout rlBackground;

	private RelativeLayout llFrameTop, llFrameBody;

	public MyRingFriendFragment() {

	}

	/**
	 * Used outside the messenger: the home control shows the image at beforeProfileUrl.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, String beforeProfileUrl, String middleCode) {
		this.rosterModel = roster;
		this.middleCode = middleCode;
		this.beforeProfileImageUrl = beforeProfileUrl;
	}

	/**
	 * Used from the messenger: tabNum is the tab the messenger main window reopens on when the
	 * user goes home.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, boolean isMessengerCall, TabState tabNum, String middleCode) {
		this.rosterModel = roster;
		this.isMessengerCall = isMessengerCall;
		this.middleCode = middleCode;
		messengerTabNum = tabNum;
	}

	/**
	 * With isSocial true the home control becomes a back arrow that triggers the activity's back
	 * handling.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, boolean isSocial, String middleCode) {
		this.rosterModel = roster;
		this.middleCode = middleCode;
		this.isSocial = isSocial;
	}

	public boolean isMessengerCall() {
		return isMessengerCall;
	}

	/**
	 * Lets the host route a back press through the home control; outside a messenger call it does
	 * nothing.
	 */
	public void clickBack() {
		if (isMessengerCall) {
			vHome.performClick();
		}
	}

	private static final String TAG = "MyRingFriendFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public void onDetach() {
		// Cleared so the callbacks' mContext checks skip work that arrives after the screen closed.
		mContext = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Cancels pending LoadManager work and releases the drawables of the three layout roots before
	 * dropping the image references; onCreateView rebuilds all of them.
	 */
	@Override
	public void onDestroyView() {
		LoadManager.cancel();
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		StoveUtils.unbindDrawables(rlBackground);
		ivProfile1 = null;
		ivProfile2 = null;
		ivProfile3 = null;
		ivProfileMain = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every image request in this fragment goes through the app-wide Volley queue.
		mReqQueue = RequestManager.getInstance(getContext()).getRequestQueue();

		View layout = inflater.inflate(S.getLayoutId(mContext, "fragment_myring"), container, false);

		// mReqQueue must already be set here, because drawFrameTop may call loadImage for the home
		// picture.
		layoutInit(layout);

		// Sends a success event under the funnel code built from middleCode and "22".
		AnalysisWrapper.getInstance().send(getActivity(), FunnalCode.Main.code(middleCode, "22"), ResultCode.Success);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Makes the background visible again whenever the activity is created, since the chat path
		// hides it.
		rlBackground.setVisibility(View.VISIBLE);
		super.onActivityCreated(savedInstanceState);
	}

	private ScalableLayout drawFrameTop() {
		// Children are placed by x, y, width and height measured against the 660 by 75 size given
		// here; for example the close icon sits at x 605 and is 30 wide, ending 25 units short of
		// the right edge.
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		ImageView ivHome = new ImageView(mContext);

		// Only the plain case shows the earlier profile picture as a 45 by 45 home image;
		// messenger and social calls get a 31 by 31 back arrow instead.
		if (!isMessengerCall && !isSocial) {
			slTop.addView(ivHome, 25, 17, 45, 45);
			loadImage(ivHome, beforeProfileImageUrl, S.getDrawableId(mContext, "home_pic_blank"));
		} else {
			ivHome.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slTop.addView(ivHome, 25, 22, 31, 31);
		}

		TextView tvTitle = new TextView(mContext);

		// A null display name leaves the title empty; a long one ends in an ellipsis on a single
		// line.
		if (rosterModel.getDisplayName() != null) {
			tvTitle.setText(rosterModel.getDisplayName());
		}

		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 13, 300, 40);
		slTop.setScale_TextSize(tvTitle, 32);

		// The two overlays are added after the icons so they sit above them; each is 110 by 75, so
		// vHome covers the left corner and vClose, starting at 550, reaches the right edge at 660.
		vClose = new View(mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);

		vHome = new View(mContext);
		vHome.setClickable(true);
		slTop.addView(vHome, 0, 0, 110, 75);

		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		// Same base-size placement as the top bar, here 660 by 432; the left side holds the photos
		// and status, the right side three 223-wide rows starting at x 400.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 432);

		// Thumbnails stack every 70 units (53, 123, 193), each 60 high, so together they span the
		// main photo's height from 53 to 253.
		ivProfile1 = new ImageView(mContext);
		ivProfile1.setClickable(true);
		ivProfile1.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile1, 55, 53, 60, 60);

		ivProfile2 = new ImageView(mContext);
		ivProfile2.setClickable(true);
		ivProfile2.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile2, 55, 123, 60, 60);

		ivProfile3 = new ImageView(mContext);
		ivProfile3.setClickable(true);
		ivProfile3.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile3, 55, 193, 60, 60);

		ivProfileMain = new ImageView(mContext);
		ivProfileMain.setClickable(true);
		ivProfileMain.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfileMain, 130, 53, 200, 200);

		tvNickName = new TextView(mContext);
		tvNickName.setTextColor(Color.WHITE);
		tvNickName.setMaxLines(1);
		tvNickName.setSingleLine(true);
		tvNickName.setEllipsize(TextUtils.TruncateAt.END);
		tvNickName.setGravity(Gravity.CENTER);
		tvNickName.setIncludeFontPadding(false);
		slBody.addView(tvNickName, 30, 275, 330, 40);
		slBody.setScale_TextSize(tvNickName, 35);

		ImageView todayTalkBG = new ImageView(mContext);
		todayTalkBG.setBackgroundResource(S.getDrawableId(mContext, "home_today_talk"));
		todayTalkBG.setScaleType(ScaleType.FIT_XY);
		slBody.addView(todayTalkBG, 42, 320, 308, 70);

		tvTodayTalk = new TextView(mContext);
		tvTodayTalk.setTextColor(Color.WHITE);
		tvTodayTalk.setMaxLines(1);
		tvTodayTalk.setSingleLine(true);
		tvTodayTalk.setEllipsize(TextUtils.TruncateAt.END);
		tvTodayTalk.setGravity(Gravity.CENTER);
		tvTodayTalk.setIncludeFontPadding(false);
		slBody.addView(tvTodayTalk, 56, 349, 280, 30);
		slBody.setScale_TextSize(tvTodayTalk, 22);

		View vRightLine = new View(mContext);
		vRightLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vRightLine, 400, 53, 223, 5);
		StoveUtils.setAlpha(vRightLine, 0.5F);

		ImageView ivFriends = new ImageView(mContext);
		ivFriends.setImageResource(S.getDrawableId(mContext, "home_btn_icon1"));
		slBody.addView(ivFriends, 420, 80, 26, 34);

		tvFriendsCount = new TextView(mContext);
		tvFriendsCount.setTextColor(Color.WHITE);
		tvFriendsCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvFriendsCount.setIncludeFontPadding(false);
		slBody.addView(tvFriendsCount, 470, 72, 150, 50);
		slBody.setScale_TextSize(tvFriendsCount, 30);

		ivFriendsArrow = new ImageView(mContext);
		ivFriendsArrow.setImageResource(S.getDrawableId(mContext, "home_check_icon"));
		slBody.addView(ivFriendsArrow, 576, 78, 34, 38);

		// The arrow and add icons share the same spot; exactly one is shown, chosen below and
		// swapped by the friend callbacks.
		ivFriendsAdd = new ImageView(mContext);
		ivFriendsAdd.setImageResource(S.getDrawableId(mContext, "home_add_icon"));
		slBody.addView(ivFriendsAdd, 576, 72, 34, 52);

		// Overlay for the whole friends row, added after its icon and text so it sits on top of
		// them.
		vAddFriend = new View(mContext);
		vAddFriend.setClickable(true);
		slBody.addView(vAddFriend, 400, 58, 223, 64);

		// Checks the member's friendship against the signed-in member's number to pick the visible
		// icon.
		if (rosterModel.isFriend(String.valueOf(Stove.getMemberNo()))) {
			ivFriendsArrow.setVisibility(View.VISIBLE);
			ivFriendsAdd.setVisibility(View.GONE);
		} else {
			ivFriendsArrow.setVisibility(View.GONE);
			ivFriendsAdd.setVisibility(View.VISIBLE);
		}

		View vFriendsBottomLine = new View(mContext);
		vFriendsBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vFriendsBottomLine, 402, 136, 220, 1);
		StoveUtils.setAlpha(vFriendsBottomLine, 0.5F);

		ImageView ivGameList = new ImageView(mContext);
		ivGameList.setImageResource(S.getDrawableId(mContext, "home_btn_icon2"));
		slBody.addView(ivGameList, 416, 158, 34, 34);

		tvGameCount = new TextView(mContext);
		tvGameCount.setTextColor(Color.WHITE);
		tvGameCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvGameCount.setIncludeFontPadding(false);
		slBody.addView(tvGameCount, 470, 150, 150, 50);
		slBody.setScale_TextSize(tvGameCount, 30);

		ImageView ivGameListArrow = new ImageView(mContext);
		ivGameListArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivGameListArrow, 585, 164, 18, 22);

		vGameList = new View(mContext);
		vGameList.setClickable(true);
		slBody.addView(vGameList, 400, 139, 223, 64);

		View vGameListBottomLine = new View(mContext);
		vGameListBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vGameListBottomLine, 402, 212, 220, 1);
		StoveUtils.setAlpha(vGameListBottomLine, 0.5F);

		ivTalk = new ImageView(mContext);
		slBody.addView(ivTalk, 416, 236, 33, 33);

		tvTalk = new TextView(mContext);
		tvTalk.setTextColor(Color.WHITE);
		tvTalk.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvTalk.setIncludeFontPadding(false);
		slBody.addView(tvTalk, 470, 228, 150, 50);
		slBody.setScale_TextSize(tvTalk, 30);

		// Reads the messenger's own roster entry for the member rather than the caller's copy.
		BaseRosterModel rostermodel = MessengerBridge.getInstance().getRosterModel(rosterModel.getMemberNo());

		// A subscription of "none" shows the unblock icon and label; any other value, or no entry
		// at all, shows talk.
		if (rostermodel != null && rostermodel.getSubscription().equals("none")) {
			ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon6"));
			tvTalk.setText(S.getString(mContext, "visitfriends_ui_button_unblock"));
		} else {
			ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon3"));
			tvTalk.setText(S.getString(mContext, "visitfriends_ui_button_talk"));
		}

		ImageView ivTalkArrow = new ImageView(mContext);
		ivTalkArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivTalkArrow, 585, 242, 18, 22);

		vTalk = new View(mContext);
		vTalk.setClickable(true);
		slBody.addView(vTalk, 400, 217, 223, 64);

		View vTalkBottomLine = new View(mContext);
		vTalkBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vTalkBottomLine, 402, 290, 220, 1);
		StoveUtils.setAlpha(vTalkBottomLine, 0.5F);

		return slBody;
	}

	private void layoutInit(View v) {

		if (isMessengerCall) {
			removeBeforeFragments();
		}

		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "myring_background"));
		StoveUtils.setAlpha(v.findViewById(S.getIdsId(mContext, "myring_body_background")), 0.17F);

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_frame_top"));
		// Both frames are built before the listeners are set, since the draw methods create the
		// views those listeners attach to.
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_frame_body"));
		llFrameBody.addView(drawFrameBody());

		ivProfileMain.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		vHome.setOnClickListener(onClickListener);
		vGameList.setOnClickListener(onClickListener);
		vTalk.setOnClickListener(onClickListener);
		vAddFriend.setOnClickListener(onClickListener);

		// The two loads start last, once every view their callbacks write to exists.
		setHomeBaseLayout(rlBackground);
		setNewRoster();
		setProfileInfo(v);
	}

	/**
	 * One listener serves every control and picks the branch by view identity.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			if (v == vClose) {
				finish();
			} else if (v == vHome) {
				// From the messenger, going home opens the messenger main window on the saved tab
				// and then finishes this screen at once; the close listener runs later, after this
				// screen has finished.
				if (isMessengerCall) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {

						MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, messengerTabNum, new ViewCloseListener() {

							@Override
							public void onClose(View v) {
								StoveLogger.e(TAG, "onClose() vHome");

								// If the closed window carries a roster tag, that member is
								// reopened in a new StoveActivity with screen number 19, the
								// roster as JSON and the tagged tab's number; otherwise this
								// screen finishes.
								if ((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
									String roster = StoveGson.gson.toJson(((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster"))));
									Intent intent = new Intent(v.getContext(), StoveActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra(StoveUI.SUI_NUMBER, 19);
									intent.putExtra("palmple_message", roster);
									intent.putExtra("palmple_tab", ((TabState) v.getTag(S.getIdsId(v.getContext(), "tab"))).getNumber());
									v.getContext().startActivity(intent);

								} else {
									finish();
								}

							}

							@Override
							public void onBack(View v) {
								StoveLogger.e(TAG, "onBack() vHome");
							}
						});
					}

					finish();
				} else {

					// Outside the messenger, social screens go back through the activity and plain
					// screens return to the first menu.
					if (isSocial) {
						((Activity) mContext).onBackPressed();
					} else {
						goToFirstMenu();
					}
				}
			} else if (v == vAddFriend) {
				// With messenger use off, taps on this row do nothing.
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
					// An existing friend is removed, anyone else is added; each callback updates
					// the views only while attached.
					if (rosterModel.isFriend(String.valueOf(Stove.getMemberNo()))) {
						MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>() {

							@Override
							public void onResult(Boolean object) {
								if (mContext != null) {
									StoveLogger.d(TAG, "Remove Friend Success");
									ivFriendsArrow.setVisibility(View.GONE);
									ivFriendsAdd.setVisibility(View.VISIBLE);
									// The local model is changed because it is what the next tap's
									// isFriend check reads.
									rosterModel.setSubscription("remove");
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									S.showErrorAlert(mContext, errorCode, errorMsg);
								}
							}

						});

					} else {
						MessengerBridge.getInstance().addSocialFriend(mContext, SocialType.MESSENGER, rosterModel.getMemberNo(), new WorkResultListener<String>() {

							@Override
							public void onResult(String t) {
								if (mContext != null) {
									// Funnel step "25" is sent with Success here and with
									// ServerError in onFail.
									AnalysisWrapper.getInstance().send(getActivity(), FunnalCode.Main.code(middleCode, "25"), ResultCode.Success);

									StoveLogger.d(TAG, "Add Friend Success");
									ivFriendsAdd.setVisibility(View.GONE);
									ivFriendsArrow.setVisibility(View.VISIBLE);
									rosterModel.setSubscription("both");
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									AnalysisWrapper.getInstance().send(getActivity(), FunnalCode.Main.code(middleCode, "25"), ResultCode.ServerError);

									S.showErrorAlert(mContext, errorCode, errorMsg);
								}
							}
						});
					}
				}

			} else if (v == vGameList) {
				// newRosterModel is set only by a successful member search, so taps before it
				// arrives, or after a failed search, do nothing.
				if (rosterModel != null && newRosterModel != null) {
					replaceFragment(S.getIdsId(mContext, "palmple_container"), new GameListFragment(false, rosterModel.getDisplayName(), newRosterModel.getGameList(), middleCode, "26"), MyRingFriendFragment.class.getName());
				}
			} else if (v == vTalk) {

				// This decides from the bridge's copy, as drawFrameBody does for the row's icon and
				// label.
				BaseRosterModel rostermodel = MessengerBridge.getInstance().getRosterModel(rosterModel.getMemberNo());
				if (rostermodel != null && rostermodel.getSubscription().equals("none")) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						// On success of the removal the row's icon and label switch back to talk.
						MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>() {

							@Override
							public void onResult(Boolean t) {
								if (mContext != null) {
									ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon3"));
									tvTalk.setText(S.getString(mContext, "visitfriends_ui_button_talk"));
									// The member is off the roster now, so the friends row
									// offers to add them.
									rosterModel.setSubscription("remove");
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									StoveToast.showToast(mContext, errorMsg);
								}
							}
						});
					}
				} else {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						// The background is hidden before the room window opens and restored by
						// either its close or back callback; this screen finishes right after
						// opening it.
						rlBackground.setVisibility(View.GONE);

						AnalysisWrapper.getInstance().send(getActivity(), FunnalCode.Main.code(middleCode, "27"), ResultCode.Success);

						MessengerBridge.getInstance().openMessengerRoomWindow(StoveShare.getMainContext(), rosterModel.getMemberNo(), RoomType.Single, OpenRoomType.HomeMode, new ViewCloseListener() {

							@Override
							public void onClose(View v) {
								rlBackground.setVisibility(View.VISIBLE);
							}

							@Override
							public void onBack(View v) {
								rlBackground.setVisibility(View.VISIBLE);
							}
						});

						finish();
					}
				}

			} else if (v == ivProfileMain) {
				// imageUrlList is null until the user detail loads, so a tap before then passes
				// null to the viewer.
				addFragment(S.getIdsId(mContext, "palmple_container"), new ViewerFragment(imageUrlList, middleCode), MyRingFriendFragment.class.getName());
			}
		}
	};

	/**
	 * Fills the game count from a messenger member search; a null result and a failure both show
	 * 0.
	 */
	private void setNewRoster() {
		MessengerBridge.getInstance().searchMember(mContext, rosterModel.getMemberNo(), new WorkResultListener<BaseRosterModel>() {

			// The parameter shadows the field: inside this callback rosterModel means the search
			// result, and only newRosterModel is assigned, leaving the field as it was.
			@Override
			public void onResult(BaseRosterModel rosterModel) {
				if (mContext != null) {
					if (rosterModel != null) {
						newRosterModel = rosterModel;
						tvGameCount.setText(newRosterModel.getGameCount() + "");
					} else {
						tvGameCount.setText("0");
					}
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (mContext != null) {
					tvGameCount.setText("0");
					StoveToast.showDevToast(mContext, "searchMember : ", errorCode, errorMsg);
				}
			}
		});
	}

	private void setProfileInfo(View v) {
		// The progress bar shown here is closed on both outcomes of the load.
		StoveProgress.createProgressBar(mContext, false);
		LoadManager.startLoad(new UserDetailLoader(getActivity(), String.valueOf(rosterModel.getMemberNo()), new LoadTask.OnLoadListener<UserDetailResult>() {

			@Override
			public void onLoadSuccess(UserDetailResult result) {
				// Return code 0 takes the success path; any other code shows a toast with the code
				// and message and leaves the labels and photos empty.
				if (result.getReturn_code() == 0) {
					UserDetail userDetail = result.getUser_detail();
					imageUrlList = userDetail;
					tvNickName.setText(userDetail.getNickname());
					// A URL given by the caller is kept; the first picture fills it only when none
					// was given.
					if (beforeProfileImageUrl == null) {
						beforeProfileImageUrl = userDetail.getProfile_img_url_first_b();
					}

					// The second, third and fourth pictures go to the three thumbnails in order; a
					// missing one shows the blank image without a request.
					if (StoveUtils.isNull(userDetail.getProfile_img_url_second_b())) {
						ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile1, userDetail.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_third_b())) {
						ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile2, userDetail.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_fourth_b())) {
						ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile3, userDetail.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					// The main photo skips the null check because loadImage falls back to the
					// blank image on an empty URL, and a loaded bitmap also becomes the blurred
					// body background.
					loadImage(ivProfileMain, userDetail.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));

					// Missing status text shows the default condition string.
					if (StoveUtils.isNull(userDetail.getStatus_message())) {
						tvTodayTalk.setText(S.getString(mContext, "home_ui_label_myconditiondefault"));
					} else {
						tvTodayTalk.setText(userDetail.getStatus_message());
					}
				} else {
					StoveToast.showToast(mContext, "Server Error. returnCode : " + result.getReturn_code() + " returnMessage : " + result.getReturn_message());
				}
				StoveProgress.destroyProgressBar();

			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				// On failure the progress bar closes and the error is only logged, so the
				// nickname, status and photos stay empty.
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
			}
		}));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows defDrawable for a null or empty URL; otherwise it queues a Volley request that sets
	 * the bitmap on success and defDrawable on error.
	 */
	private void loadImage(final ImageView iv, String imageUrl, final int defDrawable) {
		if (TextUtils.isEmpty(imageUrl)) {
			iv.setImageResource(defDrawable);
		} else {
			// Zero for both tells Volley not to scale the decoded image down, so the bitmap keeps
			// its full size.
			int width = 0;
			int height = 0;

			com.android.volley.toolbox.ImageRequest request = new com.android.volley.toolbox.ImageRequest(imageUrl, new Response.Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap bm) {
					iv.setImageBitmap(bm);

					// Only the main photo drives the background: it is blurred with radius 60 and
					// set on the body frame, so a thumbnail or home image never changes it.
					if (iv.equals(ivProfileMain)) {
						llFrameBody.setBackgroundDrawable(StoveUtils.BitmapToDrawable(mContext, StoveBlur.fastblur(mContext, bm, 60)));
					}
				}
			}, width, height, ScaleType.FIT_XY, Config.ARGB_8888, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					iv.setImageResource(defDrawable);
				}
			});

			// All image requests from this fragment share one tag in the queue.
			request.setTag(MyRingFriendFragment.TAG);
			mReqQueue.add(request);
		}

	}
}
