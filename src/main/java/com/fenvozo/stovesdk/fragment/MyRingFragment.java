/*
 * Builds a profile screen in code on top of an inflated layout, then fills it from the network. A
 * user detail load supplies the nickname, the status text, up to four profile pictures and a
 * phone-certification flag, while Facebook and messenger lookups supply the friend counts.
 * onCreateView creates every view and binds one shared click listener before onActivityCreated
 * starts the loads, because the load callbacks write straight into those view fields. A tap on a
 * thumbnail asks the server to switch the main picture and then redraws through switchProfile; the
 * other taps replace this screen with Facebook, contact, settings, viewer or messenger screens.
 * Facebook login results reach the callback registered in onCreate only through onActivityResult,
 * and image requests carry a shared tag so that onDestroy can cancel them together.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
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
import com.android.volley.toolbox.ImageRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetFacebookIdLoader;
import com.fenvozo.stovesdkcore.loader.UserDetailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveBlur;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyRing 탭입니다.
 */
public class MyRingFragment extends StoveCoreFragment {
	/**
	 * Serves as the log tag and also as the Volley request tag. loadImage tags each image request
	 * with it, so onDestroy can cancel all of them with one cancelAll call.
	 */
	private final String TAG = "MyRingFragment";

	/**
	 * Set in onAttach to the host activity and used as the context for created views, dialogs,
	 * toasts and progress bars. The messenger count callbacks test it for null before they touch
	 * any label.
	 */
	private Context mContext;
	
	// for layout
	private LinearLayout rlBackground;
	/**
	 * Containers found in the inflated layout that receive the generated top and body
	 * ScalableLayouts. When the main picture arrives, llFrameBody also receives a blurred copy of
	 * it as its background.
	 */
	private RelativeLayout llFrameTop, llFrameBody;
	/**
	 * True only when built through the three-argument constructor with true. Only then is the back
	 * area vHome created, so clickBack and the vHome branch of the listener depend on this flag.
	 */
	private boolean isMessengerCall;
	/**
	 * Messenger tab reopened when the back area is tapped. Only the three-argument constructor
	 * sets it, so it stays null otherwise.
	 */
	private TabState messengerTabNum;
	
	// Profile
	private UserDetail imageUrlList;
	/**
	 * When true, the next successful profile load sends the file name of the small first picture
	 * to the messenger. The flag is cleared at that point, but only while the messenger flag is
	 * on.
	 */
	private boolean sendMessengerImage;

	/**
	 * The three thumbnails show the second, third and fourth large profile pictures. Tapping one
	 * asks the server to make slot 2, 3 or 4 the main picture.
	 */
	private ImageView ivProfile1;
	private ImageView ivProfile2;
	private ImageView ivProfile3;
	/**
	 * The large main picture. When its bitmap arrives, loadImage also blurs it into the body
	 * background, and the contact screens receive its current drawable.
	 */
	private ImageView ivProfileMain;

	// Social Info
	private TextView tvFacebookCount;
	/**
	 * Count labels that are filled asynchronously. The Facebook and contact counts show "0" when
	 * their lookup is skipped or fails. The friend count is written only when the messenger flag
	 * is on.
	 */
	private TextView tvFriendsCount;
	private TextView tvContactCount;
	/**
	 * Filled from the user detail result only when the account is SMS-certified. isCertified
	 * starts false until a load succeeds, and it decides whether a tap on the contact row opens
	 * the contact list or the verification dialog.
	 */
	private String certifiedPhoneNumber;
	private boolean isCertified;

	// View
	private TextView tvNickName;
	private TextView tvTodayTalk;

	/**
	 * Clear clickable areas drawn separately from their icons. vHome is created only for messenger
	 * calls and stays null otherwise, so the listener's identity test never matches it in that
	 * case.
	 */
	private View vHome;
	private View vClose;

	/**
	 * Clickable overlays stretched over each count row, so a tap anywhere on the row takes the
	 * action, not only a tap on the icon.
	 */
	private View vFacebook;
	private View vFriends;
	private View vContact;

	private View vSetting;

	// Facebook
	private boolean bProgressLogin = false;
	/**
	 * Receives Facebook login results. onActivityResult must forward to it; otherwise the login
	 * callback registered in onCreate never runs.
	 */
	private CallbackManager mCallbackManager;

	/**
	 * Shared Volley queue obtained in onCreate from RequestManager. loadImage adds to it, and
	 * onDestroy cancels this screen's requests by tag.
	 */
	private RequestQueue mReqQueue;

	// Analytics
	private String middleCode = null;

	/**
	 * Lets a caller ask that the next successful profile load push the new main picture to the
	 * messenger.
	 */
	public void setImageChange(boolean change) {
		this.sendMessengerImage = change;
	}

	/**
	 * Reports the pending push flag. setProfileInfo clears it after use when the messenger flag is
	 * on.
	 */
	public boolean isImageChange() {
		return sendMessengerImage;
	}

	public boolean isMessengerCall() {
		return isMessengerCall;
	}

	/**
	 * Constructor for use outside the messenger. isMessengerCall stays false and messengerTabNum
	 * stays null, so no back area is drawn.
	 */
	public MyRingFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	/**
	 * MyRingFragment 생성
	 *
	 * @param isMessengerCall
	 *        messenger로 부터 호출되었는지 여부입니다.
	 * @param num 현재 Messenger 탭을 지정합니다.
	 * @param middleCode
	 *        Analysis에서 사용할 중분류 코드입니다.
	 */
	public MyRingFragment(boolean isMessengerCall, TabState num, String middleCode) {
		this.isMessengerCall = isMessengerCall;
		this.messengerTabNum = num;
		this.middleCode = middleCode;
	}

	/**
	 * Routes a back press through the back area, so it follows the same messenger-return path as a
	 * tap. Outside messenger calls it does nothing, which matters because vHome is null then.
	 */
	public void clickBack() {
		if(this.isMessengerCall) {
			vHome.performClick();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for view construction, dialogs and callbacks elsewhere in the class, all of which
		// use this field rather than getActivity.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MyRingFragment 전용 페이스북 Callback을 설정한다.
		FacebookSdk.sdkInitialize(getContext());

		// The queue must exist before the first profile load completes, because loadImage adds
		// requests to it from that callback.
		mReqQueue = RequestManager.getInstance(getContext()).getRequestQueue();

		// One callback manager per fragment instance. The login callback is registered on the
		// LoginManager singleton, and results arrive here only after onActivityResult forwards
		// them.
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Login succeeded: clear the pending flag, fetch the id and name with a Graph
				// me-request, and store them before telling the server the Facebook id.
				bProgressLogin = false;
				StoveLogger.i(TAG, "Session Opened.");
				GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object != null) {
							try {
								final String uid = object.getString("id");
								final String name = object.getString("name");
								Stove.setFacebookInfo(uid, name);

								// Shows a blocking progress bar while the Facebook id is stored on
								// the server. Both the success and the failure callbacks dismiss
								// it.
								StoveProgress.createProgressBar(mContext, true);
								LoadManager.startLoad(new SetFacebookIdLoader(getActivity(), uid, new LoadTask.OnLoadListener<BaseResult>() {

									@Override
									public void onLoadSuccess(BaseResult object) {
										StoveProgress.destroyProgressBar();

										// On success, only return code 0 opens the Facebook
										// friends screen. A non-null result with any other code
										// just closes the progress bar and stays on this screen.
										if (object != null && object.getReturn_code() == 0) {
											StoveLogger.i(TAG, "SetFacebookId Success.");
											replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingFacebookFragment(middleCode), MyRingFragment.class.getName());
										}
									}

									@Override
									public void onLoadFail(int returnCode, String returnMessage) {
										StoveLogger.i(TAG, "SetFacebookId Fail.");
										StoveProgress.destroyProgressBar();
										// A load failure opens the Facebook screen anyway, unlike
										// a non-zero return code delivered through onLoadSuccess.
										replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingFacebookFragment(middleCode), MyRingFragment.class.getName());
									}
								}));
							} catch (Exception e) {
								// A missing id or name in the me-response lands here and asks the
								// user to log in again. A null response object is dropped without
								// any message.
								StoveLogger.e(TAG, "Facebook MeReqeust Parse Error.");
								StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
							}
						}
					}
				}).executeAsync();
			}

			@Override
			public void onError(FacebookException error) {
				// Error and cancel both clear the pending flag, so that checkFacebookLogin stops
				// treating a login as in progress.
				bProgressLogin = false;
				StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
			}

			@Override
			public void onCancel() {
				bProgressLogin = false;
				StoveToast.showToast(mContext, "Facebook canceled.");
			}
		});
	}

	/**
	 * Counts any current access token as an open session. It does not check whether that token has
	 * expired.
	 */
	private boolean isSessionOpened() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Cancels pending LoadManager loads and then releases the drawables of the three
		// containers set up in layoutInit. Volley image requests are cancelled separately, in
		// onDestroy.
		LoadManager.cancel();
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		StoveUtils.unbindDrawables(rlBackground);

		ivProfile1 = null;
		ivProfile2 = null;
		ivProfile3 = null;
		ivProfile3 = null;
		ivProfileMain = null;

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRing onCreate()");
		// Inflates the static frame. layoutInit then adds the generated top and body and binds the
		// listener, so every view field is set before onActivityCreated starts any load.
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_myring"), container, false);
		layoutInit(v);

		// Sent on every view creation, so returning to this screen from the back stack reports
		// step "13" again.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "13"), AnalysisWrapper.ResultCode.Success);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRing onActivityCreated()");
		/*
		 * user/detail 결과를 포함할 FrameLayout
		 * 이미지, 닉네임, 연락처 인증정보, 상태메세지를 표시
		 */

		setProfileInfo();
		// Shown once the profile load has started. onPause hides it and onResume shows it again.
		rlBackground.setVisibility(View.VISIBLE);
		/*
		 * facebook detail 결과를 포함할 FrameLayout
		 * 페이스북 친구수
		 */
		if (isSessionOpened()) {
			// With a token present, this re-fetches the Facebook id and name and then asks the
			// messenger for the Facebook friend count keyed by that id. With the messenger off,
			// this branch stores the info and leaves the label as it is.
			GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if (object != null) {
						try {
							String uid = object.getString("id");
							String name = object.getString("name");
							Stove.setFacebookInfo(uid, name);

							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								// The progress bar is closed in both the result and the failure
								// callbacks. The mContext check skips the update when the fragment
								// holds no context.
								StoveProgress.createProgressBar(mContext, false);
								MessengerBridge.getInstance().getSocialCount(mContext, SocialType.FACEBOOK,
										Stove.getFacebookId(), new WorkResultListener<Integer>() {

										@Override
										public void onResult(Integer object) {
											if (mContext != null) {
												StoveProgress.destroyProgressBar();
												tvFacebookCount.setText(String.valueOf(object));
											}
										}

										@Override
										public void onFail(int errorCode, String errorMsg) {
											if (mContext != null) {
												StoveProgress.destroyProgressBar();
												tvFacebookCount.setText("0");
											}
										}
									});
							}
							// Returns early so the retry toast below runs only when the object is
							// null or parsing threw a JSONException.
							return;
						} catch (JSONException e) {
							StoveLogger.e(TAG, "GraphRequest MeRequest Parse Error");
						}
					}

					StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
				}
			}).executeAsync();
		} else {
			// Without a token, the Facebook row shows 0 and no request is sent.
			tvFacebookCount.setText("0");
		}

		/*
		 * Messenger 친구수
		 */
		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			// The messenger friend count is keyed by the member number as a string. It runs
			// alongside the user detail and Facebook lookups started above, and each shows its own
			// progress bar.
			StoveProgress.createProgressBar(getActivity(), false);
			MessengerBridge.getInstance().searchFriendCount(mContext, String.valueOf(Stove.getMemberNo()), new WorkResultListener<Integer>() {
				@Override
				public void onResult(Integer object) {
					if (mContext != null) {
						StoveProgress.destroyProgressBar();
						tvFriendsCount.setText(String.valueOf(object));
					}
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
					if (mContext != null) {
						StoveProgress.destroyProgressBar();
						tvFriendsCount.setText("0");
					}
				}
			});
		}
		// super runs last, after every load has been started.
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the top bar on a ScalableLayout sized 660 by 75 in its own units. The close and back
	 * icons take no clicks of their own; the separate clear views vClose and vHome carry the taps.
	 */
	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		ImageView ivHome = new ImageView(mContext);
		// The back icon and its tap area exist only for messenger calls. In every other case the
		// bar shows only the title and the close control.
		if (isMessengerCall) {
			vHome = new View(mContext);
			vHome.setClickable(true);
			slTop.addView(vHome, 0, 0, 110, 75);
			// vHome gets the listener here because layoutInit binds only views that always exist.
			vHome.setOnClickListener(onClickListener);

			ivHome.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slTop.addView(ivHome, 25, 22, 31, 31);
		}

		// Home 에서는 꼭 My Ring 이 아니라 받은 제목으로 표시해준다.
		TextView tvTItle = new TextView(mContext);
		tvTItle.setText(S.getString(mContext, "home_ui_label_title"));
		tvTItle.setMaxLines(1);
		tvTItle.setSingleLine(true);
		tvTItle.setEllipsize(TruncateAt.END);
		tvTItle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTItle.setGravity(Gravity.CENTER);
		slTop.addView(tvTItle, 185, 13, 300, 40);

		slTop.setScale_TextSize(tvTItle, 32);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);

		return slTop;
	}

	/**
	 * Builds the body on a 660 by 432 ScalableLayout, with the pictures, nickname and status on
	 * the left and the count rows and settings on the right. Each clickable view is stored in a
	 * field, because the shared listener tells them apart by identity.
	 */
	private ScalableLayout drawFrameBody() {
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 432);

		// 이미지 설정
		ivProfile1 = new ImageView(mContext);
		// Thumbnails start out clickable. A profile load or a switch turns clicks off for any slot
		// that has no picture.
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
		// Scaled with FIT_XY like the thumbnails, so a non-square picture is stretched to fill the
		// square.
		ivProfileMain.setClickable(true);
		ivProfileMain.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfileMain, 130, 53, 200, 200);

		// 닉네임
		tvNickName = new TextView(mContext);
		tvNickName.setTextColor(Color.WHITE);
		tvNickName.setMaxLines(1);
		tvNickName.setSingleLine(true);
		tvNickName.setEllipsize(TruncateAt.END);
		tvNickName.setGravity(Gravity.CENTER);
		tvNickName.setIncludeFontPadding(false); // Padding을 제거

		slBody.addView(tvNickName, 30, 275, 330, 40);
		slBody.setScale_TextSize(tvNickName, 35);

		// 오늘의 한염
		ImageView todayTalkBG = new ImageView(mContext);
		todayTalkBG.setBackgroundResource(S.getDrawableId(mContext, "home_today_talk"));
		todayTalkBG.setScaleType(ScaleType.FIT_XY);
		slBody.addView(todayTalkBG, 42, 320, 308, 70);

		tvTodayTalk = new TextView(mContext);
		tvTodayTalk.setTextColor(Color.WHITE);
		tvTodayTalk.setMaxLines(1);
		tvTodayTalk.setSingleLine(true);
		tvTodayTalk.setEllipsize(TruncateAt.END);
		tvTodayTalk.setGravity(Gravity.CENTER);
		tvTodayTalk.setIncludeFontPadding(false); // Padding 제거

		slBody.addView(tvTodayTalk, 56, 349, 280, 30);
		slBody.setScale_TextSize(tvTodayTalk, 22);

		// ----- 오른쪽
		View vRightLine = new View(mContext);
		vRightLine.setBackgroundColor(Color.parseColor("#ffffff"));
		slBody.addView(vRightLine, 400, 53, 223, 5);
		// Row separators are white lines drawn at half opacity.
		StoveUtils.setAlpha(vRightLine, 0.5f);

		// 페이스북
		ImageView ivFacebook = new ImageView(mContext);
		ivFacebook.setImageResource(S.getDrawableId(mContext, "home_btn_icon4"));
		slBody.addView(ivFacebook, 420, 80, 26, 34);

		tvFacebookCount = new TextView(mContext);
		tvFacebookCount.setTextColor(Color.WHITE);
		tvFacebookCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvFacebookCount.setIncludeFontPadding(false); // Padding 제거;

		slBody.addView(tvFacebookCount, 470, 72, 150, 50);
		slBody.setScale_TextSize(tvFacebookCount, 30);

		ImageView ivFacebookArrow = new ImageView(mContext);
		ivFacebookArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivFacebookArrow, 585, 86, 18, 22);

		// This overlay is added after the icon, label and arrow, so it covers the whole Facebook
		// row and takes the tap.
		vFacebook = new View(mContext);
		vFacebook.setClickable(true);
		slBody.addView(vFacebook, 400, 58, 223, 64);

		View vFacebookBottomLine = new View(mContext);
		vFacebookBottomLine.setBackgroundColor(Color.parseColor("#ffffff"));
		slBody.addView(vFacebookBottomLine, 402, 136, 220, 1);
		StoveUtils.setAlpha(vFacebookBottomLine, 0.5f);

		// 전화 연락처
		ImageView ivContact = new ImageView(mContext);
		ivContact.setImageResource(S.getDrawableId(mContext, "home_btn_icon5"));
		slBody.addView(ivContact, 416, 159, 32, 32);

		tvContactCount = new TextView(mContext);
		tvContactCount.setTextColor(Color.WHITE);
		tvContactCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvContactCount.setIncludeFontPadding(false); // Padding 제거;

		slBody.addView(tvContactCount, 470, 150, 150, 50);
		slBody.setScale_TextSize(tvContactCount, 30);

		ImageView ivContactArrow = new ImageView(mContext);
		ivContactArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivContactArrow, 585, 164, 18, 22);

		// Covers the whole contact row. The tap first checks for the READ_CONTACTS permission,
		// then branches on isCertified.
		vContact = new View(mContext);
		vContact.setClickable(true);
		slBody.addView(vContact, 400, 139, 223, 64);

		View vContactBottomLine = new View(mContext);
		vContactBottomLine.setBackgroundColor(Color.parseColor("#ffffff"));
		slBody.addView(vContactBottomLine, 402, 212, 220, 1);
		StoveUtils.setAlpha(vContactBottomLine, 0.5f);

		// Messenger Friend 수
		ImageView ivFriends = new ImageView(mContext);
		ivFriends.setImageResource(S.getDrawableId(mContext, "home_btn_icon1"));
		slBody.addView(ivFriends, 416, 235, 32, 32);

		tvFriendsCount = new TextView(mContext);
		tvFriendsCount.setTextColor(Color.WHITE);
		tvFriendsCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvFriendsCount.setIncludeFontPadding(false); // Padding 제거;

		slBody.addView(tvFriendsCount, 470, 228, 150, 50);
		slBody.setScale_TextSize(tvFriendsCount, 30);

		ImageView ivFriendsArrow = new ImageView(mContext);
		ivFriendsArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivFriendsArrow, 585, 242, 18, 22);

		// Covers the whole friends row. A tap opens the messenger on its Friend tab when the
		// messenger is on, and closes this screen in either case.
		vFriends = new View(mContext);
		vFriends.setClickable(true);
		slBody.addView(vFriends, 400, 217, 223, 64);

		View vFriendsBottomLine = new View(mContext);
		vFriendsBottomLine.setBackgroundColor(Color.parseColor("#ffffff"));
		slBody.addView(vFriendsBottomLine, 402, 290, 220, 1);
		StoveUtils.setAlpha(vFriendsBottomLine, 0.5f);

		// 설정
		ImageView ivSetting = new ImageView(mContext);
		ivSetting.setImageResource(S.getDrawableId(mContext, "home_icon_setting"));
		slBody.addView(ivSetting, 402, 345, 32, 32);

		TextView tvSetting = new TextView(mContext);
		tvSetting.setText(S.getString(mContext, "profilesetting_ui_label_pagetitle"));
		tvSetting.setTextColor(Color.WHITE);
		tvSetting.setGravity(Gravity.LEFT);
		tvSetting.setIncludeFontPadding(false); // Padding 제거;
		tvSetting.setTypeface(Typeface.DEFAULT_BOLD);

		slBody.addView(tvSetting, 445, 345, 180, 30);
		slBody.setScale_TextSize(tvSetting, 26);

		// The settings tap area is larger than the icon and label so that it covers both.
		vSetting = new View(mContext);
		vSetting.setClickable(true);
		slBody.addView(vSetting, 402, 340, 190, 70);

		return slBody;
	}

	/* 레이아웃 초기화
	 * 스타일을 적용시킨다.
	 */
	private void layoutInit(View v) {
		// The casts assume the layout declares these ids as a LinearLayout and two
		// RelativeLayouts. Any other type throws ClassCastException here.
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "myring_background"));

		View vBodyBackground = v.findViewById(S.getIdsId(mContext, "myring_body_background"));
		// The body background view is drawn at 17% opacity.
		StoveUtils.setAlpha(vBodyBackground, 0.17f);

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_frame_top"));
		// drawFrameTop and drawFrameBody must run before the listener binding below, because they
		// create the views bound there.
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_frame_body"));
		llFrameBody.addView(drawFrameBody());

		ivProfile1.setOnClickListener(onClickListener);
		ivProfile2.setOnClickListener(onClickListener);
		ivProfile3.setOnClickListener(onClickListener);
		ivProfileMain.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		vFacebook.setOnClickListener(onClickListener);
		vContact.setOnClickListener(onClickListener);
		vFriends.setOnClickListener(onClickListener);
		vSetting.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
	}
	/**
	 * Myring 데이터 설정
	 */
	private void setProfileInfo() {
		// Loads the member's details and fills the nickname, status text, pictures and contact
		// count. After a successful token refresh it calls itself again, so one visit can send two
		// user-detail requests.
		StoveProgress.createProgressBar(mContext, false);
		LoadManager.startLoad(new UserDetailLoader(getActivity(), String.valueOf(Stove.getMemberNo()), new LoadTask.OnLoadListener<UserDetailResult>() {
			@Override
			public void onLoadSuccess(final UserDetailResult result) {
				StoveProgress.destroyProgressBar();

				// A null result shows the network toast and leaves the views unchanged. The
				// progress bar has already been closed above.
				if (result == null) {
					StoveToast.showToast(mContext, S.getStringId(mContext, "common_ui_label_networkcontents"));
					return;
				}

				if (result.getReturn_code() == 0) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.Success);

					final UserDetail userDetail = result.getUser_detail();
					tvNickName.setText(userDetail.getNickname());
					// Kept for the viewer and settings screens. switchProfile later replaces it
					// with a picture-only copy.
					imageUrlList = result.getUser_detail();
					// The value pushed is the last path segment of the small first picture URL,
					// sent on a new thread. For example, a/b/p1.jpg gives p1.jpg, and a/b/ gives
					// b, because split drops trailing empty strings.
					if (sendMessengerImage) {
						if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
							sendMessengerImage = false;
							final String imgUrl = userDetail.getProfile_img_url_first_s();
							if(!StoveUtils.isNull(imgUrl)) {
								new Thread(new Runnable() {
									public void run() {
										String[] url = imgUrl.split("/");
										MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
									}
								}).start();
							}
						}
					}
					// The mapping is thumbnail 1 to the second picture, thumbnail 2 to the third
					// and thumbnail 3 to the fourth. An empty slot shows the blank image and stops
					// taking clicks, so the listener never sends a switch for it.
					if (StoveUtils.isNull(userDetail.getProfile_img_url_second_b())) {
						ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile1.setClickable(false);
					} else {
						ivProfile1.setClickable(true);
						loadImage(ivProfile1, userDetail.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_third_b())) {
						ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile2.setClickable(false);
					} else {
						ivProfile2.setClickable(true);
						loadImage(ivProfile2, userDetail.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_fourth_b())) {
						ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile3.setClickable(false);
					} else {
						ivProfile3.setClickable(true);
						loadImage(ivProfile3, userDetail.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					// The main picture skips the null check because loadImage itself shows the
					// blank image for an empty URL.
					loadImage(ivProfileMain, userDetail.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));

					if (StoveUtils.isNull(userDetail.getStatus_message())) {
						tvTodayTalk.setText(S.getString(mContext, "home_ui_label_myconditiondefault"));
					} else {
						tvTodayTalk.setText(userDetail.getStatus_message());
					}

					// The contact count is requested only for SMS-certified accounts while the
					// messenger is on; every other case shows 0. Unlike the other counts, this
					// lookup shows no progress bar.
					isCertified = result.isIs_certified_sms();
					if (isCertified) {
						certifiedPhoneNumber = result.getCertified_phone_number();
						if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
							MessengerBridge.getInstance().getSocialCount(mContext, SocialType.CONTACT,
								null, new WorkResultListener<Integer>() {
									@Override
									public void onResult(Integer object) {
										if (mContext != null) {
											tvContactCount.setText(String.valueOf(object));
										}
									}

									@Override
									public void onFail(int errorCode, String errorMsg) {
										if (mContext != null) {
											tvContactCount.setText("0");
										}
									}
								});
						} else {
							tvContactCount.setText("0");
						}
					} else {
						tvContactCount.setText("0");
					}
				} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
					// These two return codes are treated as an invalid access token. After a
					// refresh that returns code 0 and a non-empty token, the whole load runs
					// again; any other refresh outcome shows a developer toast.
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
					StoveCore.refreshAccessToken(mContext, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int returnCode, String returnMessage, String newAccessToken) {
							if (returnCode == 0 && !StoveUtils.isNull(newAccessToken)) {
								setProfileInfo();
							} else {
								StoveToast.showDevToast(mContext, "UserDetail", 40000, "Session Error. Check Platform Server.");
							}
						}
					});
				} else {
					// Any other return code is reported as a server error, and the raw code and
					// message are shown to the user.
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.ServerError);
					StoveToast.showToast(mContext, "Network returnCode : " + result.getReturn_code() + " returnMessage : " + result.getReturn_message());
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				// A transport failure only logs. No toast appears, and the views keep their
				// initial content.
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.NetworkError);
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
			}
		}));
	}

	/**
	 * Rebuilds imageUrlList from a switch result, copying only the eight picture URLs, so its
	 * other fields hold whatever a new UserDetail holds. It then redraws the four pictures with
	 * the same slot mapping and blank-slot rules as setProfileInfo.
	 */
	private void switchProfile(SwitchProfileResult result) {
		imageUrlList = null;
		imageUrlList = new UserDetail();
		imageUrlList.setProfile_img_url_first_b(result.getProfile_img_url_first_b());
		imageUrlList.setProfile_img_url_first_s(result.getProfile_img_url_first_s());
		imageUrlList.setProfile_img_url_second_b(result.getProfile_img_url_second_b());
		imageUrlList.setProfile_img_url_second_s(result.getProfile_img_url_second_s());
		imageUrlList.setProfile_img_url_third_b(result.getProfile_img_url_third_b());
		imageUrlList.setProfile_img_url_third_s(result.getProfile_img_url_third_s());
		imageUrlList.setProfile_img_url_fourth_b(result.getProfile_img_url_fourth_b());
		imageUrlList.setProfile_img_url_fourth_s(result.getProfile_img_url_fourth_s());

		if (StoveUtils.isNull(result.getProfile_img_url_second_b())) {
			ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile1.setClickable(false);
		} else {
			ivProfile1.setClickable(true);
			loadImage(ivProfile1, result.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));
		}

		if (StoveUtils.isNull(result.getProfile_img_url_third_b())) {
			ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile2.setClickable(false);
		} else {
			ivProfile2.setClickable(true);
			loadImage(ivProfile2, result.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
		}

		if (StoveUtils.isNull(result.getProfile_img_url_fourth_b())) {
			ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile3.setClickable(false);
		} else {
			ivProfile3.setClickable(true);
			loadImage(ivProfile3, result.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
		}

		loadImage(ivProfileMain, result.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));
	}

	/**
	 * One listener serves every clickable view and dispatches by reference equality against the
	 * fields. The order of the tests matters only in that each view matches exactly one branch.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vClose) {
				finish();
			} else if (v == vHome) {
				// Opens the messenger main window on the saved tab using the main context, then
				// finishes this screen immediately. If the messenger later closes with a roster
				// tag on its view, a new StoveActivity starts with screen number 19, that roster
				// entry as JSON and the tab tag's number; otherwise it calls finish. A roster tag
				// requires a tab tag as well, since that tag is cast and dereferenced.
				if(isMessengerCall) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "21"), AnalysisWrapper.ResultCode.Success);
						if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
							MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, messengerTabNum, new ViewCloseListener() {
								@Override
								public void onClose(View v) {
									StoveLogger.e(TAG, "onClose() vHome");
									if(v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
										String msg = StoveGson.gson.toJson((BaseRosterModel)v.getTag(S.getIdsId(v.getContext(), "roster")));
										Intent intent = new Intent (v.getContext(), StoveActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra(StoveUI.SUI_NUMBER, 19);
										intent.putExtra("palmple_message", msg);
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
					}
					finish();
				}
			} else if (v == ivProfile1) {
				// Thumbnail 1 sends slot 2, the slot of the picture it shows. On return code 0 the
				// screen is redrawn, and the new small first picture's file name goes to the
				// messenger on the calling thread, not on a new thread as in setProfileInfo.
				requestSwitchProfile(getActivity(), 2, new LoadTask.OnLoadListener<SwitchProfileResult>() {
					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();

						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								final String imgUrl = result.getProfile_img_url_first_s();
								if(!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null,  url[url.length - 1]);
								}
							}
						} else {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.NetworkError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == ivProfile2) {
				// Same flow as thumbnail 1 for slot 3, with analytics step "16".
				requestSwitchProfile(getActivity(), 3, new LoadTask.OnLoadListener<SwitchProfileResult>() {
					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();

						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								final String imgUrl = result.getProfile_img_url_first_s();
								if(!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}
						} else {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.NetworkError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == ivProfile3) {
				// Same flow for slot 4, with analytics step "17".
				requestSwitchProfile(getActivity(), 4, new LoadTask.OnLoadListener<SwitchProfileResult>() {
					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();

						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								final String imgUrl = result.getProfile_img_url_first_s();
								if(!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}
						} else {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.NetworkError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == vSetting) {
				// The settings screen receives the nickname and status text as they currently
				// appear in the views, not as loaded from the server, and no picture until the
				// profile has loaded.
				getFragmentManager().beginTransaction().replace(S.getIdsId(mContext, "palmple_container"), new MyRingSettingFragment(imageUrlList == null ? null : imageUrlList.getProfile_img_url_first_b(), tvNickName.getText().toString(), tvTodayTalk.getText().toString(), middleCode), MyRingSettingFragment.class.getName()).addToBackStack(MyRingFragment.class.getName()).commit();
			} else if (v == vFriends) {
				// Opens the messenger on the Friend tab, with the same roster handling on close as
				// the back area. finish runs whether or not the messenger is on, so without the
				// messenger this tap only closes the screen.
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "21"), AnalysisWrapper.ResultCode.Success);
					MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, TabState.Friend, new ViewCloseListener() {
						@Override
						public void onClose(View v) {
							StoveLogger.e(TAG, "onClose() friends");
							if(v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
								String msg = StoveGson.gson.toJson((BaseRosterModel)v.getTag(S.getIdsId(v.getContext(), "roster")));
								Intent intent = new Intent (v.getContext(), StoveActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra(StoveUI.SUI_NUMBER, 19);
								intent.putExtra("palmple_message", msg);
								intent.putExtra("palmple_tab", ((TabState) v.getTag(S.getIdsId(v.getContext(), "tab"))).getNumber());
								v.getContext().startActivity(intent);
							} else {
								finish();
							}
						}

						@Override
						public void onBack(View v) {
							StoveLogger.e(TAG, "onBack() friends");

						}
					});
				}
				finish();
			} else if (v == vContact) {
				// Manifest에 READ_CONTACTS 권한이 있는지 여부
				if (!StoveCore.existPermissionInManifest(getActivity(), Manifest.permission.READ_CONTACTS)) {
					// When the permission check fails, an alert is shown and the tap ends there.
					S.showAlert(getActivity(), S.getString(getActivity(), "addressfriends_alert_notice_nonreadcontact"));
					return;
				}

				if (isCertified) {
					// Certified accounts go straight to the contact list, carrying the certified
					// number and the main picture's current drawable. Before the profile load
					// succeeds, isCertified is still false, so an early tap shows the verification
					// dialog even for a certified account.
					replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingContactFragment(certifiedPhoneNumber, ivProfileMain.getDrawable(), middleCode), MyRingFragment.class.getName());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(S.getString(mContext, "addressfriends_alert_notice_addressauth"));
					builder.setCancelable(false);

					builder.setPositiveButton(S.getStringId(mContext, "addressfriends_alert_notice_addressauth_button_confirm"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Confirming opens phone verification with the same main
										// picture drawable. The dialog is not cancelable, so only
										// its two buttons close it.
										replaceFragment(S.getIdsId(mContext, "palmple_container"), new AuthPhoneFragment(ivProfileMain.getDrawable(), middleCode), MyRingFragment.class.getName());
									}
									// '확인': 전화번호인증
								}).setNegativeButton(S.getStringId(mContext, "addressfriends_alert_notice_addressauth_button_cancel"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
									// '취소': 다시 창으로..
								});

					builder.show();
				}
			} else if (v == ivProfileMain) {
				// The viewer receives imageUrlList, which stays null until the first profile load
				// or switch succeeds. It is added on top of this screen rather than replacing it.
				addFragment(S.getIdsId(mContext, "palmple_container"), new ViewerFragment(imageUrlList, middleCode), MyRingFragment.class.getName());
			} else if (v == vFacebook) {
				// 페이스북 세션이 없으면 로그인 확인 창을 띄운다.
				if (isSessionOpened()) {
					// With a token, the Facebook screen opens only after a fresh me-request
					// parses. A null object or a parse failure shows the retry toast instead.
					GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							if (object != null) {
								try {
									String uid = object.getString("id");
									String name = object.getString("name");
									Stove.setFacebookInfo(uid, name);
									replaceFragment(S.getIdsId(mContext, "palmple_container"), new MyRingFacebookFragment(middleCode), MyRingFragment.class.getName());
									return;
								} catch (Exception e) {
									StoveLogger.e(TAG, "Facebook MyRequest Parse Error.");
								}
							}

							StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
						}
					}).executeAsync();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

					builder.setMessage(S.getString(mContext, "facebookfriends_alert_notice_facebookauth"));
					builder.setCancelable(false);

					builder.setPositiveButton(S.getStringId(mContext, "facebookfriends_alert_notice_button_confirm"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Marks a login as in progress; the LoginManager callbacks
										// clear the mark. The refresh is asynchronous, so the
										// second null check sees the token as it stands at that
										// moment, and if there is still none a login starts with
										// three read permissions.
										bProgressLogin = true;

										AccessToken accToken = AccessToken.getCurrentAccessToken();
										if (accToken == null) {
											AccessToken.refreshCurrentAccessTokenAsync();
										}

										if (AccessToken.getCurrentAccessToken() == null) {
											LoginManager.getInstance().logInWithReadPermissions(MyRingFragment.this.getActivity(), Arrays.asList("public_profile", "email", "user_friends"));
										}

										checkFacebookLogin();
									}
								}).setNegativeButton(S.getStringId(mContext, "facebookfriends_alert_notice_button_cancel"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss(); // Dialog 를 취소한다.
									}
								});

					builder.show();
				}
			}
		}
	};

	/**
	 * Refreshes the current token only when a token exists, a login started from the dialog is
	 * pending and the token has expired. In any other case it does nothing.
	 */
	private void checkFacebookLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && bProgressLogin) {
			if (accessToken.isExpired()) {
				AccessToken.refreshCurrentAccessTokenAsync();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding here is what delivers the Facebook login result to the callback registered in
		// onCreate.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		// Hides the background while another screen covers this one. The null check covers a pause
		// that happens before layoutInit has run.
		if(rlBackground != null)
			rlBackground.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume() {
		if(rlBackground != null)
			rlBackground.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels only the requests tagged with TAG by loadImage; other users of the shared queue
		// keep theirs.
		mReqQueue.cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * Loads a URL into an ImageView through Volley, or sets the default drawable at once for a
	 * null or empty URL. A max width and height of 0 request the bitmap at its decoded size in
	 * ARGB_8888, and a failed request also shows the default drawable.
	 */
	private void loadImage(final ImageView iv, String imageUrl, final int defDrawable) {
		if (TextUtils.isEmpty(imageUrl)) {
			iv.setImageResource(defDrawable);
		} else {
			int maxWidth = 0;
			int maxHeight = 0;

			ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					iv.setImageBitmap(bitmap);
					// Only a bitmap for the current ivProfileMain is passed to StoveBlur.fastblur
					// with 60 and set as the body background. Once onDestroyView clears that
					// field, no late response matches.
					if (iv.equals(ivProfileMain)) {
						Drawable backgroundImage = StoveUtils.BitmapToDrawable(mContext, StoveBlur.fastblur(mContext, bitmap, 60));
						llFrameBody.setBackgroundDrawable(backgroundImage);
					}
				}
			}, maxWidth, maxHeight, ScaleType.FIT_XY, Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					iv.setImageResource(defDrawable);
				}
			});

			// The shared tag lets onDestroy cancel every image request from this screen in one
			// call.
			request.setTag(TAG);
			mReqQueue.add(request);
		}
	}
}
