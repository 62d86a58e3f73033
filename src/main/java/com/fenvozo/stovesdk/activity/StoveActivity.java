/*
 * Hosts one SDK screen at a time in the "palmple_container" view, picked by the integer screen
 * number in the launching intent. onCreate reads that number and the request id, and layoutInit
 * turns them into a fragment, a dialog, a permission request or an immediate finish. Once a screen
 * is up, onReceive swaps the container's fragment by action key. Back presses, activity results
 * and permission results are routed to the fragments the activity holds. The fields requestId and
 * launchUiNum are set during launch-UI selection and read again in onDestroy to report a closed
 * launch screen.
 */
package com.fenvozo.stovesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.CrossPromotionFragment;
import com.fenvozo.stovesdk.fragment.GamePushAgreeFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingSettingFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.StoveLoginFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.NStoreIabFragment;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 각각의 교체되는 fragment 현재 activity에서 관리<br>
 */
@SuppressLint("NewApi")
public class StoveActivity extends FragmentActivity implements StoveCoreFragment.onFragmentEventListener {
	private final String TAG = StoveActivity.class.getSimpleName();

	/**
	 * Screen number from the StoveUI.SUI_NUMBER extra, or 0 when that extra is missing; it is
	 * never set when the intent has no extras at all. onDestroy compares it with SUI_LAUNCHUI.
	 */
	private int uiNum;
	/**
	 * Sub-screen chosen by selectLaunchUIFragment. Failure paths set it back to 0 so onDestroy
	 * does not report a second result, and popup notices use 8 or 9.
	 */
	private int launchUiNum = 0;
	/**
	 * The intent's "palmple_requestid", read in onCreate; screens 26, 30 and 99 answer with it.
	 */
	private String requestId;

	/**
	 * Request codes that onRequestPermissionsResult matches. READ_PHONESTATE is also the code
	 * onResume hands to checkPermission on every resume.
	 */
	public static final int REQUEST_PERMISSION_READ_PHONESTATE = 0;
	public static final int REQUEST_PERMISSION_WRITE_STORAGESTATE = 1;
	/**
	 * Used only by the SUI_PERMISSION screen; either answer to this request ends with the activity
	 * finishing.
	 */
	public static final int REQUEST_PERMISSION_CHECK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** UI orientation을 서버 OnlineSetting 설정 정보를 받아서 설정 */
		setRequestedOrientation(StoveActivity.getOrientation());
		// The orientation is requested before super.onCreate and setContentView so the first
		// layout already uses it. The screen is built again from the intent below, so no saved
		// fragments are restored: they keep their state in constructor fields.
		super.onCreate(null);
		setContentView(S.getLayoutId(this, "activity_stove"));

		// The container is made clickable so taps on empty space reach the listener and close the
		// soft keyboard.
		FrameLayout flBackground = (FrameLayout) findViewById(S.getIdsId(this, "palmple_container"));
		flBackground.setClickable(true);
		flBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// frame layout외에 touch 시에 keypad 사라지게 변경
				StoveUtils.hideKeyboard(StoveActivity.this, view);
			}
		});

		// With no extras, no screen is built and the container stays empty.
		if (getIntent().getExtras() != null) {
			uiNum = getIntent().getIntExtra(StoveUI.SUI_NUMBER, 0);
			requestId = getIntent().getStringExtra("palmple_requestid");
			layoutInit(uiNum);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after a permission dialog closes, so
		// the check repeats each time.
		StoveSdk.getInstance().checkPermission(this, REQUEST_PERMISSION_READ_PHONESTATE);
	}

	/**
	 * @return OnlineSetting 설정 값을 참고하여 orientation 값을 return 한다.
	 **/
	public static int getOrientation() {
		// Plain portrait is kept only when the setting is 0 on API 8 or lower. For example,
		// setting 1 on API 8 gives LANDSCAPE, and any value other than 0 or 1, such as 2, gives
		// FULL_SENSOR.
		int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (OnlineSetting.getInstance().getScreenOrientation() == 0) {
			// The SENSOR_PORTRAIT and SENSOR_LANDSCAPE constants exist only from API 9, hence the
			// "> FROYO" checks.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (OnlineSetting.getInstance().getScreenOrientation() == 1) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			else
				result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else
			result = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		return result;
	}

	/**
	 * Most cases build a fragment and break to the common tail, which finishes the activity when
	 * the fragment is null and otherwise adds it. The dialog cases and a pending permission
	 * request return early and leave the container empty, and their callbacks finish the activity.
	 * The messenger cases finish at once when the messenger flag is off.
	 */
	private void layoutInit(int uiNum) {
		Fragment fragment = null;
		switch (uiNum) {
		case StoveUI.SUI_START:
			// A non-empty stored recent-login list opens EasyLoginFragment with that list. A null
			// or empty list opens StartFragment. onReceive makes the same choice for its START
			// action.
			ArrayList<AccountInfo> recentLoginInfo = new ArrayList<AccountInfo>();
			recentLoginInfo = StoveFile.getRecentLoginInfo();
			if (recentLoginInfo != null && recentLoginInfo.size() > 0) {
				fragment = new EasyLoginFragment(recentLoginInfo);
			} else {
				fragment = new StartFragment();
			}
			break;
		case StoveUI.SUI_LOGIN:
			fragment = new LoginFragment();
			break;
		case StoveUI.SUI_JOIN:
			fragment = new JoinFragment();
			break;
		case StoveUI.SUI_BAN:
			fragment = new BanFragment();
			if (fragment != null) {
				// BanFragment receives every intent extra as its arguments.
				fragment.setArguments(getIntent().getExtras());
			}
			break;
		case StoveUI.SUI_NOTICE:
			fragment = new NoticeFragment();
			break;
		case StoveUI.SUI_UPDATE:
			fragment = new UpdateFragment();
			break;
		case StoveUI.SUI_PURCHASE_GOOGLE:
			fragment = new GoogleIabFragment();
			break;
		case StoveUI.SUI_PURCHASE_NSTORE:
			fragment = new NStoreIabFragment();
			break;
		case StoveUI.SUI_PURCHASE_TSTORE:
			fragment = new TStoreIabFragment();
			break;
		case 12:
			// Without the messenger flag a toast is shown and the method returns before
			// addFragment runs.
			if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
				StoveToast.showToast(this.getApplicationContext(), "Not found MessengerSDK.");
				finish();
				return;
			} else {
				// The tab extra, when present, selects a TabState by its int value. Otherwise the
				// constructor without a tab is used.
				if (getIntent().getExtras() != null && getIntent().hasExtra("palmple_tab")) {
					TabState tabState = TabState.get(getIntent().getIntExtra("palmple_tab", 0));
					fragment = new MyRingFragment(true, tabState, "09");
				} else {
					fragment = new MyRingFragment("09");
				}
			}
			break;
		case StoveUI.SUI_LAUNCHUI:
			fragment = selectLaunchUIFragment();
			break;
		case StoveUI.SUI_SETTING:
			fragment = new SettingFragment("09");
			break;
		case StoveUI.SUI_RESET_PASSWORD:
			fragment = new ResetPasswordFragment("09");
			break;
		case 19:
			if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
				StoveToast.showToast(getApplicationContext(), "Not found MessengerSDK.");
				finish();
				return;
			} else {
				if (getIntent().getExtras() != null) {
					// The message extra is Gson-parsed into a BaseRosterModel. A missing tab extra
					// selects TabState.get(0).
					String msg = getIntent().getStringExtra("palmple_message");
					BaseRosterModel model = StoveGson.gson.fromJson(msg, BaseRosterModel.class);
					TabState tabState = TabState.get(getIntent().getIntExtra("palmple_tab", 0));
					fragment = new MyRingFriendFragment(model, true, tabState, "09");
				}
			}
			break;
		// These four agreement screens share UserAgreeFragment and differ only by the "uiID"
		// argument, which holds the screen number itself.
		case StoveUI.SUI_TERMS:
		case StoveUI.SUI_SMS_AGREE:
		case StoveUI.SUI_SMS_AGREE_GUEST:
		case StoveUI.SUI_TERMS_GUEST:
			Bundle args = new Bundle();
			args.putInt("uiID", uiNum);
			fragment = new UserAgreeFragment();
			fragment.setArguments(args);
			break;
		case StoveUI.SUI_TERMS_JOIN:

			try {
				// A missing or unparsable message throws inside the try, which leaves the fragment
				// null, so the tail finishes the activity. Missing JSON fields fall back to the
				// optString and optInt defaults.
				JSONObject json = new JSONObject(getIntent().getStringExtra("palmple_message"));
				Bundle bundle = new Bundle();
				bundle.putInt("uiID", StoveUI.SUI_TERMS_JOIN);
				bundle.putString("request_id", requestId);
				bundle.putString("member_id", json.optString("member_id"));
				bundle.putString("password", json.optString("password"));
				bundle.putInt("join_type", json.optInt("join_type"));
				fragment = new UserAgreeFragment();
				fragment.setArguments(bundle);
			} catch (Exception ex) {
			}
			break;
		case 23:
			fragment = new GamePushAgreeFragment();
			// GamePushAgreeFragment receives every intent extra as its arguments.
			fragment.setArguments(getIntent().getExtras());
			break;
		case StoveUI.SUI_CHANGE_PWD:
			fragment = new ChangePasswdFragment();
			// ChangePasswdFragment gets only the request id, under the same key onCreate reads it
			// from.
			Bundle bundle = new Bundle();
			bundle.putString("palmple_requestid", requestId);
			fragment.setArguments(bundle);
			break;
		case StoveUI.SUI_UNREGISTER_CANCEL:
			String msg = getIntent().getStringExtra("palmple_message");
			// The dialog receives the request id and the raw message, and no fragment is hosted.
			// On cancel success the SDK invoke runs with 1; on failure a login result with code
			// 39001 is sent; on the user's own cancel the code is 39003. Every callback finishes
			// the activity.
			StoveUtils.UnregisterCancleFragmentAlert.newInstance(requestId, msg, new StoveUtils.OnUnregistAccountListener() {
				@Override
				public void onUnregistCancel(boolean isCancel) {
					if (isCancel)
						StoveSdk.getInstance().invoke(StoveActivity.this, 1, null);
					else
						StoveNotifier.notifyLogin(new LoginModel(requestId, 39001,
								"Network Error"));

					StoveActivity.this.finish();
				}

				@Override
				public void onUnregistCancelByUser() {
					StoveNotifier.notifyLogin(new LoginModel(requestId,
							39003, "Network Error"));

					StoveActivity.this.finish();
				}
			}).show(getSupportFragmentManager(), "dialog2");
			// Returning here skips the tail, which would otherwise finish the activity because the
			// fragment is null and so take the dialog's host away.
			return;
		case StoveUI.SUI_PERMISSION:
			// The message is JSON with a "permission" field. When the permission is already
			// granted, or parsing fails, control reaches the tail with a null fragment and the
			// activity finishes. Otherwise the request goes out under REQUEST_PERMISSION_CHECK and
			// the result handler closes the screen.
			msg = getIntent().getStringExtra("palmple_message");
			try {
				JSONObject json = new JSONObject(msg);
				String permission = json.getString("permission");

				int hasPerm = ContextCompat.checkSelfPermission(this, permission);
				if (hasPerm != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { permission }, StoveActivity.REQUEST_PERMISSION_CHECK);
					return;
				}
			} catch (Exception ex) {
			}
			break;
		case StoveUI.SUI_SLEEP:
			// On awake the SDK invoke runs with 1; otherwise the account is logged out. The
			// activity finishes in both cases.
			StoveUtils.FragmentAlert.newInstance(requestId, new StoveUtils.OnSleepAccountListener() {
				@Override
				public void onAwake(boolean isAwake) {
					if (isAwake) {
						StoveSdk.getInstance().invoke(StoveActivity.this, 1, null);
					} else {
						Stove.logout(StoveActivity.this);
					}
					StoveActivity.this.finish();
				}
			}).show(getSupportFragmentManager(), "dialog");
			return;
		// Unknown screen numbers leave the fragment null, so the tail finishes the activity.
		default:
			break;
		}

		if (fragment == null) {
			finish();
		} else {
			addFragment(fragment);
		}
	}

	/**
	 * Re-reads the request id from the intent. If an "isManual" extra is present, a popup notice
	 * is shown and launchUiNum becomes 9 for "true" in any letter case, or 8 for any other value
	 * such as "false". Without that extra, the message's "ui_num" selects the screen. Paths that
	 * fail notify the caller and finish, then return null, so layoutInit calls finish a second
	 * time.
	 */
	private Fragment selectLaunchUIFragment() {
		Fragment fragment = null;
		if (getIntent() != null) {
			String msg = getIntent().getStringExtra("palmple_message");
			String isManual = getIntent().getStringExtra("isManual");
			requestId = getIntent().getStringExtra("palmple_requestid");
			if (isManual == null) {
				if (!StoveUtils.isNull(msg)) {
					try {
						JSONObject obj = new JSONObject(msg);
						// getInt throws when "ui_num" is missing or not a number. The exception is
						// caught below, while launchUiNum still holds its earlier value.
						launchUiNum = obj.getInt("ui_num");

						switch (launchUiNum) {
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 12:
						case 13:
							// Numbers 1, 2, 3, 5, 6, 12 and 13 all open WebViewFragment with that
							// same number.
							fragment = new WebViewFragment(launchUiNum);
							break;
						case 7:
							fragment = new CrossPromotionFragment(requestId);
							break;
						case 11:
							// Only account type 0 gets the registration screen. Any other type
							// gets a 39002 result for screen 11, and launchUiNum is reset to 0 so
							// onDestroy sends no second "Closed UI" result.
							if (Stove.getAccountType() == 0) {
								fragment = new RegisterFragment(requestId, "10");
							} else {
								StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "must call guest account type." , 11));
								launchUiNum = 0;
							}
							break;
						case 4:
							fragment = new SettingFragment("10");
							break;
						case 10:
							// With the messenger flag off, launchUiNum stays 10, so onDestroy
							// still sends a "Closed UI - 10" result after this finish.
							if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								StoveToast.showToast(this.getApplicationContext(), "Not found MessengerSDK.");
								finish();
							} else {
								fragment = new MyRingFragment("10");
							}
							break;
						case 17:
							// The current session is logged out before the login screen is shown.
							Stove.logout(this);
							fragment = new StoveLoginFragment();
							break;
						default:
							// An unlisted number, for example 14, gets a 39002 "Invalid Params."
							// result, and the reset to 0 keeps onDestroy quiet.
							StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
							launchUiNum = 0;
							finish();
							break;
						}
					} catch (JSONException e) {
						StoveLogger.e(TAG, e.toString());
						// The parse error is reported with code 32002. launchUiNum is unchanged by
						// the failed parse, so at 0 onDestroy adds nothing.
						StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
						finish();
					}
				} else {
					// When StoveUtils.isNull holds for the message, the activity finishes without
					// notifying the caller.
					finish();
				}
			} else {
				if (isManual.equalsIgnoreCase("true"))
					launchUiNum = 9;
				else
					launchUiNum = 8;
				fragment = new PopupNoticeFragment();
			}
		} else
			finish();

		return fragment;
	}

	/**
	 * Only the branch taken on a null fragment list adds with a tag, the fragment's class name,
	 * which is the tag onBackPressed and onReceive's callers can look fragments up by. The replace
	 * branch adds no tag.
	 */
	private void addFragment(Fragment fragment) {
		if (fragment == null) {
			StoveLogger.e(TAG, "fragment is null");
			finish();
		}

		// A null fragment list is taken to mean nothing has been added yet.
		if (getSupportFragmentManager().getFragments() == null) {
			StoveLogger.e(TAG, "test1 " + fragment.getClass().getName());
			getSupportFragmentManager().beginTransaction()
					.add(S.getIdsId(this, "palmple_container"), fragment, fragment.getClass().getName()).commit();
		} else {
			StoveLogger.e(TAG, "test2");
			getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), fragment)
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The back stack decides which branch runs. A non-empty stack is checked by the top
		// entry's name; an empty stack is checked by which tagged fragments are present.
		int stackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (stackCount > 0) {
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(stackCount - 1);
			// Under an AccountFragment entry, a ResetPasswordFragment handles back itself only
			// while it shows its confirm view and its isBack flag is false. Otherwise the stack
			// pops.
			if (entry.getName() != null && entry.getName().equalsIgnoreCase(AccountFragment.class.getName())) {
				ResetPasswordFragment fragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(
						ResetPasswordFragment.class.getName());

				if (fragment != null) {
					if (!fragment.isBack() && fragment.isConfirmView()) {
						fragment.onBackPressed();
					} else {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
			else if (entry.getName() != null && entry.getName().equalsIgnoreCase(MyRingFragment.class.getName())) {
				// Under a MyRingFragment entry, the setting fragment's isBack flag decides. When
				// it is true, the flag is cleared, a pending profile-image change is passed to
				// MyRingFragment, and then the stack pops. When it is false, the fragment handles
				// back itself.
				MyRingSettingFragment fragment = (MyRingSettingFragment) getSupportFragmentManager().findFragmentByTag(
						MyRingSettingFragment.class.getName());

				if (fragment != null) {
					if (fragment.isBack()) {
						fragment.setBack(false);
						if (fragment.isChangedProfileImg()) {
							fragment.setChangedProfileImg(false);
							MyRingFragment myRing = (MyRingFragment) getSupportFragmentManager().findFragmentByTag(
									MyRingFragment.class.getName());
							if (myRing != null)
								myRing.setImageChange(true);
						}
						super.onBackPressed();
					} else {
						fragment.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} else {
			// With an empty stack, MyRingFragment is checked first, then MyRingFriendFragment;
			// each calls clickBack when opened from the messenger, and otherwise takes the default
			// back action. If neither is present, only the setting, web-view, popup-notice and
			// exit-popup screens react, and with none of them present the back press does nothing.
			SettingFragment settingfragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(
					SettingFragment.class.getName());
			MyRingFragment myringfragment = (MyRingFragment) getSupportFragmentManager().findFragmentByTag(
					MyRingFragment.class.getName());
			MyRingFriendFragment myringfriendfragment = (MyRingFriendFragment) getSupportFragmentManager()
					.findFragmentByTag(MyRingFriendFragment.class.getName());
			WebViewFragment webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(
					WebViewFragment.class.getName());
			PopupNoticeFragment popupnoticeFragment = (PopupNoticeFragment) getSupportFragmentManager()
					.findFragmentByTag(PopupNoticeFragment.class.getName());
			CrossPromotionFragment exitPopupFragment = (CrossPromotionFragment) getSupportFragmentManager().findFragmentByTag(
					CrossPromotionFragment.class.getName());
			if (myringfragment != null) {
				if (myringfragment.isMessengerCall()) {
					myringfragment.clickBack();
				} else {
					super.onBackPressed();
				}
			} else if (myringfriendfragment != null) {
				if (myringfriendfragment.isMessengerCall()) {
					myringfriendfragment.clickBack();
				} else {
					super.onBackPressed();
				}
			} else {
				if (settingfragment != null) {
					super.onBackPressed();
				}

				if (webviewFragment != null) {
					super.onBackPressed();
				}

				if (popupnoticeFragment != null) {
					popupnoticeFragment.close();
				}

				if (exitPopupFragment != null) {
					exitPopupFragment.close();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		StoveLogger.d(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
		// Every non-null fragment in the manager receives the result before super runs, so
		// whichever fragment started the request can match its own code.
		List<Fragment> listFragment = getSupportFragmentManager().getFragments();
		for (Fragment currentFragment : listFragment) {
			if (currentFragment != null) {
				currentFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Closure is reported only for launch UI (13), and not for 7 (exit popup), 8 and 9 (popup
		// notices, which report themselves) or 0 (nothing chosen or already answered). The report
		// uses result code 0.
		if (uiNum == StoveUI.SUI_LAUNCHUI && (launchUiNum > 0 && launchUiNum != 8
				&& launchUiNum != 7 && launchUiNum != 9)) {
			// The developer toast and the notification carry the same "Closed UI - n" text, for
			// example "Closed UI - 4" after a settings launch.
			StoveToast.showDevToast(this, "LaunchUI", 0, "Closed UI - " + launchUiNum);
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - " + launchUiNum, launchUiNum));
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StoveLogger.d(TAG, "onRequestPermissionsResult() - " + requestCode);
		// Each case looks up the fragment now in the container. Codes 0, 1, 2 and 202 return after
		// handling. The StartFragment code breaks instead, so that fragment also receives the raw
		// result through the forwarding at the end.
		switch (requestCode) {
		case REQUEST_PERMISSION_READ_PHONESTATE:
			Fragment f = getSupportFragmentManager().findFragmentById(
					S.getIdsId(StoveActivity.this, "palmple_container"));
			if (f instanceof UserAgreeFragment) {
				UserAgreeFragment userAgreeFragment = (UserAgreeFragment) f;
				// Only the first result is checked, and an empty array counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					userAgreeFragment.SmsAgeeMentPermissionResult(true);
				} else {
					userAgreeFragment.SmsAgeeMentPermissionResult(false);
				}
			} else {
				// For any other container fragment, the raw callback is forwarded unchanged.
				if (f != null) {
					f.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
			return;

		case REQUEST_PERMISSION_WRITE_STORAGESTATE:
			Fragment fragment = getSupportFragmentManager().findFragmentById(
					S.getIdsId(StoveActivity.this, "palmple_container"));
			if (fragment instanceof UserAgreeFragment) {
				UserAgreeFragment userAgreeFragment = (UserAgreeFragment) fragment;
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					userAgreeFragment.StoragePermissionResult(true);
				} else {
					userAgreeFragment.StoragePermissionResult(false);
				}
			} else {
				// With no UserAgreeFragment in the container, the result is only logged.
				StoveLogger.e(TAG, "SmsAgreement is null");
			}
			return;

		case REQUEST_PERMISSION_CHECK:
			// an empty result means the request was interrupted, treat it as denied
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
    			// On denial an alert is shown whose button finishes the activity.
    			S.showAlert(this, S.getString(this, "common_alert_notice_permissionerror"), new DialogInterface.OnClickListener() {
    	        	@Override
    				public void onClick(DialogInterface dialog, int which) {
    	        		StoveActivity.this.finish();
    	        	}
    	        });
			} else {
				// When granted, the screen closes at once and this method sends no result.
				this.finish();
			}
			return;
		case StartFragment.REQUEST_PERMISSION_GET_ACCOUNT:
			Fragment startFragment = getSupportFragmentManager().findFragmentById(
					S.getIdsId(StoveActivity.this, "palmple_container"));
			if (startFragment instanceof StartFragment) {
				StartFragment sFragment = (StartFragment) startFragment;
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sFragment.startPermissionResult(true);
				} else {
					sFragment.startPermissionResult(false);
				}
			} else 
				StoveLogger.e(TAG, "StartFragment is null");
			break;
		// Code 202 is delivered only to a MyRingSettingFragment in the container; otherwise it is
		// logged.
		case 202:
			Fragment ringFragment = getSupportFragmentManager().findFragmentById(
					S.getIdsId(StoveActivity.this, "palmple_container"));
			if (ringFragment instanceof MyRingSettingFragment) {
				MyRingSettingFragment dFragment = (MyRingSettingFragment) ringFragment;
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dFragment.myRingPermissionResult(true);
				} else {
					dFragment.myRingPermissionResult(false);
				}
			} else 
				StoveLogger.e(TAG, "MyRingSettingFragment is null");
			return;
		default:
			break;

		}

		// Reached by unlisted codes and by the StartFragment code; it forwards the raw result to
		// the container's fragment.
		Fragment defaultFragment = getSupportFragmentManager().findFragmentById(
				S.getIdsId(StoveActivity.this, "palmple_container"));
		if (defaultFragment != null) {
			defaultFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onReceive(String requestId, String key, Object obj) {
		if(key.equalsIgnoreCase("com.palmple.action.NOTICE")) { // 점검
			// obj's string form must be JSON that Gson can map to NoticeInfo.
			getSupportFragmentManager().beginTransaction()
			.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
					new NoticeFragment(requestId, StoveGson.gson.fromJson(obj.toString(), NoticeInfo.class))).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.BAN")) { // 제재
			Bundle bun = new Bundle();
			// The ban screen gets the request id under the same key onCreate reads, and obj's
			// string form as the message.
			bun.putString("palmple_requestid", requestId);
			bun.putString("palmple_message", obj.toString());
			Fragment banFragment = new BanFragment();
			banFragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(S.getIdsId(StoveActivity.this, "palmple_container"), banFragment).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.UPDATE")) { // 업데이트
			getSupportFragmentManager().beginTransaction()
			.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
					new UpdateFragment(StoveGson.gson.fromJson(obj.toString(), UpdateInfo.class))).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.TERMS")) { // 약관동의화면
			// This agreement screen gets no "uiID" argument, unlike the ones layoutInit builds.
			getSupportFragmentManager().beginTransaction()
			.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
					new UserAgreeFragment()).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.SLEEP")) { // 휴면계정
			// Copied into a final local so the anonymous cancel listener can read it.
			final String reqId = requestId;
			// create alert dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoveActivity.this);
			// The dialog cannot be dismissed by tapping outside, so one of its two buttons must be
			// chosen.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(getString(S.getStringId(StoveActivity.this, "login_alert_notice_quiescence_button_confirm")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Confirm shows a progress bar and finishes without sending a result from
					// here.
					StoveProgress.createProgressBar(StoveActivity.this, false);
					finish();
				}
			});
			alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancel reports a login failure with code -1 before finishing.
					StoveToast.showDevToast(StoveActivity.this, "Login", 39008, "Already Logged in");
					StoveNotifier.notifyLogin(new LoginModel(reqId, -1, "Fail"));
					finish();
				}
			});

			alertDialogBuilder.setMessage(getString(S.getStringId(StoveActivity.this, "login_alert_notice_quiescence")));
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} else if(key.equalsIgnoreCase("com.palmple.action.GAME_AGREE")) { // 게임별 약관화면
			GamePushAgreeFragment gamePushAgreeFragment = new GamePushAgreeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("palmple_requestid", requestId);
			gamePushAgreeFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
			.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
					gamePushAgreeFragment).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) { // 게스트회원 약관동의 화면 (가입 진행 시 화면)
			Bundle args = new Bundle();
			// Guest agreement uses the SMS-agreement-for-guest screen number as its "uiID".
			args.putInt("uiID", StoveUI.SUI_SMS_AGREE_GUEST);
			Fragment smsGuestAgreeFragment = new UserAgreeFragment();
			smsGuestAgreeFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
			.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
					smsGuestAgreeFragment).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
			if (obj instanceof Bundle) {
				// The caller's entries are copied into a new Bundle and then "uiID" is
				// overwritten, so the caller's Bundle keeps its own values. An obj that is not a
				// Bundle is ignored.
				Bundle bundle = new Bundle();
				bundle.putAll((Bundle) obj);
				bundle.putInt("uiID", StoveUI.SUI_TERMS_JOIN);
				Fragment joinAgreeFragment = new UserAgreeFragment();
				joinAgreeFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
								joinAgreeFragment).commit();
			}
		} else if(key.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
			Fragment changePasswdFragment = new ChangePasswdFragment();
			Bundle bundle = new Bundle();
			bundle.putString("palmple_requestid", requestId);
			changePasswdFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(S.getIdsId(StoveActivity.this, "palmple_container"),
							changePasswdFragment).commit();
		} else if(key.equalsIgnoreCase("com.palmple.action.START")) {
			Fragment startFragment;

			// Same recent-login choice as the SUI_START case, but the chosen fragment replaces the
			// current one instead of being added.
			ArrayList<AccountInfo> recentLoginInfo = new ArrayList<AccountInfo>();
			recentLoginInfo = StoveFile.getRecentLoginInfo();
			if(recentLoginInfo != null && recentLoginInfo.size() > 0) {
				startFragment = new EasyLoginFragment(recentLoginInfo);
			} else {
				startFragment = new StartFragment();
			}

			getSupportFragmentManager().beginTransaction()
					.replace(S.getIdsId(this, "palmple_container"),
							startFragment).commit();

		}
	}
}
