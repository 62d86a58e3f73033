/*
 * Shows a popup listing recently used accounts and logs in with the stored refresh token of the
 * row the user taps. onCreateView reads the request id from the activity intent, then layoutInit
 * draws a landscape or portrait popup into a root FrameLayout, and onConfigurationChanged clears
 * and redraws it. Each row's click sends a login request, and the result is routed by return code
 * to listener actions, retry prompts or alerts. Deleting an entry, or a rejected token, removes it
 * from StoveFile and then swaps in a fresh EasyLoginFragment built from the stored list, or
 * StartFragment once that list is empty. The list constructor has to be used, since drawing reads
 * recentLoginList's size.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask.OnLoadListener;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.utils.StoveUtils.OnSleepAccountListener;
import com.fenvozo.stovesdkcore.utils.StoveUtils.OnUnregistAccountListener;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class EasyLoginFragment extends StoveCoreFragment {

	private final String TAG = "EasyLoginFragment";

	/**
	 * Link that leaves the account list for StartFragment; recreated on every draw.
	 */
	private TextView tvOtherLogin;
	/**
	 * Vertical container of account rows and spacers. It is reassigned on every draw, so removal
	 * handlers act on the container from the latest draw.
	 */
	private LinearLayout llRecentList;
	/**
	 * Read from the intent extra "palmple_requestid" in onCreateView and passed with every login
	 * request and listener callback; stays null if the intent lacks that extra.
	 */
	private String requestId;

	/**
	 * Accounts to show, shown from the last index down to the first. Only the list constructor
	 * sets it.
	 */
	private ArrayList<AccountInfo> recentLoginList;
	/**
	 * Root view returned from onCreateView; orientation changes redraw the popup inside it.
	 */
	private FrameLayout inflateView;

	/**
	 * Leaves recentLoginList null, and both draw methods call size() on it.
	 */
	public EasyLoginFragment() {

	}

	/**
	 * Keeps the given list reference; replacement fragments pass the list freshly read from
	 * StoveFile.
	 */
	public EasyLoginFragment(ArrayList<AccountInfo> accountInfo) {
		recentLoginList = accountInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sizes the popup from the screen. Landscape: height is 70% of screen height and width is
	 * twice that, so a 1080-pixel-high screen gives 756 by 1512, matching the 2:1 landscape body.
	 * Portrait: width is 90% of screen width and height scales with the account count to match the
	 * body heights 500, 575 and 650. For example, 1080 pixels wide gives 972, and two accounts
	 * give 972 * 1.15 = 1117.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		int viewHeight = 0;
		int viewWidth = 0;

		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
		if (isLandscape) {
			viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.3));
			viewWidth = viewHeight * 2;
		} else {
			viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
			final int size = recentLoginList.size();
			if (size == 1) {
				viewHeight = viewWidth / 1;
			} else if (size == 2) {
				viewHeight = (int) (viewWidth * 1.15);
			} else {
				viewHeight = (int) (viewWidth * 1.3);
			}
		}

		// Gravity.CENTER centres the popup within the root FrameLayout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);

	}

	/**
	 * Builds the landscape popup with the title and subtitle on the left and the account list and
	 * link on the right, all inside a 1100 by 550 body.
	 */
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// The numbers given to addView below are in this 1100 by 550 design space, whose 2:1 shape
		// matches the size from setLayoutSize.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_check_icon"));
		slBody.addView(ivCheck, 240, 115, 87, 90);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), "simplelogin_ui_label_main"));
		tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 50, 220, 450, 120);
		slBody.setScale_TextSize(tvTitle, 50);

		TextView tvSub = new TextView(getActivity());
		tvSub.setText(S.getStringId(getActivity(), "simplelogin_ui_label_sub"));
		tvSub.setTextColor(Color.parseColor("#65635f"));
		tvSub.setGravity(Gravity.CENTER);
		slBody.addView(tvSub, 50, 330, 450, 120);
		slBody.setScale_TextSize(tvSub, 30);

		llRecentList = new LinearLayout(getActivity());
		llRecentList.setOrientation(LinearLayout.VERTICAL);
		llRecentList.setGravity(Gravity.CENTER);
		// The list takes the right part of the body; the header views sit left of x = 500.
		slBody.addView(llRecentList, 575, 60, 480, 370);

		// Most recent account first, with a spacer between entries
		for (int i = recentLoginList.size(); i > 0; i--) {

			final ScalableLayout slAccount = new ScalableLayout(getActivity(), 480, 105);
			slAccount.setClickable(true);
			// The row carries its AccountInfo as a tag, so the click handler reads the account
			// from the clicked view instead of from the loop index.
			slAccount.setTag(recentLoginList.get(i - 1));
			slAccount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					final AccountInfo accInfo = (AccountInfo) v.getTag();
					// The row view is passed along so later handlers can use its tag after a
					// rejected token.
					requestLogin(accInfo, v);

				}
			});

			slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));

			TextView tvEmail = new TextView(getActivity());
			tvEmail.setMaxLines(1);
			tvEmail.setSingleLine(true);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			tvEmail.setEllipsize(TruncateAt.END);
			tvEmail.setIncludeFontPadding(false);
			tvEmail.setTextColor(Color.WHITE);
			tvEmail.setPadding(30, 0, 0, 20);
			tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
			slAccount.addView(tvEmail, 0, 0, 380, 105);
			slAccount.setScale_TextSize(tvEmail, 38);

			Button btnDel = new Button(getActivity());
			btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "selector_quickbtn_extend"));
			// Tagged with the same AccountInfo as its row, so the confirm handler removes exactly
			// that stored entry.
			btnDel.setTag(recentLoginList.get(i - 1));
			btnDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(S.getString(getActivity(), "simplelogin_alert_notice_activate"));
					// Not cancelable, so only the confirm or cancel button closes it.
					builder.setCancelable(false);

					builder.setPositiveButton(
							S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_confirm"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
									// v is the delete button, so its parent is the whole account
									// row. As in portrait, the fragment is then rebuilt from the
									// stored list (spacers included), or swapped for StartFragment
									// once that list is empty.
									llRecentList.removeView((ScalableLayout) v.getParent());

									// The count is read back from StoveFile after the removal, so
									// deleting the last entry leads to StartFragment.
									if (StoveFile.getRecentLoginInfoCount() == 0) {
										replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
									} else {
										replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
												new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
									}

								}
							}).setNegativeButton(
									S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_cancel"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
										}
									});
					builder.show();

				}
			});

			slAccount.addView(btnDel, 395, 20, 55, 55);

			llRecentList.addView(slAccount);

			// Stopping here skips the spacer after the final row, so n accounts give n rows and n
			// - 1 spacers.
			if (i == 1) {
				break;
			}

			// Spacer row, 20 units high in the row's design space.
			ScalableLayout sldummy = new ScalableLayout(getActivity(), 480, 20);
			llRecentList.addView(sldummy);
		}

		tvOtherLogin = new TextView(getActivity());
		tvOtherLogin.setText(S.getStringId(getActivity(), "simplelogin_ui_button_anotheremail"));
		tvOtherLogin.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvOtherLogin.setClickable(true);
		tvOtherLogin.setGravity(Gravity.CENTER);
		slBody.addView(tvOtherLogin, 595, 422, 450, 120);
		slBody.setScale_TextSize(tvOtherLogin, 35);
		// Goes to StartFragment without changing the stored recent-login list.
		tvOtherLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
			}
		});

		rlBackground.addView(slBody);

		return rlBackground;
	}

	/**
	 * Sends the account's refresh token with requestId and routes the result by return code. The
	 * landscape rows call it, and both layouts call it again to retry after a dormant account is
	 * woken or a pending withdrawal is cancelled, reusing the same AccountInfo and row view.
	 */
	private void requestLogin(final AccountInfo accInfo, final View v) {
		requestEasyLogin(getActivity(), requestId, accInfo.getRefresh_token(), new OnLoadListener<AutoLoginResult>() {

			@Override
			public void onLoadSuccess(final AutoLoginResult autoLoginResult) {
				// The progress bar is destroyed before anything else, on success and failure
				// alike.
				StoveProgress.destroyProgressBar();
				// A null result ends the flow with no alert and no listener call.
				if (autoLoginResult != null) {
					final int returnCode = autoLoginResult.getReturn_code();
					final String returnMessage = autoLoginResult.getReturn_message();

					// Success is checked in a fixed order: a notice wins over an update, and only
					// with neither does login complete.
					if (returnCode == 0) {

						final NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
						final UpdateInfo updateInfo = autoLoginResult.getUpdate_info();

						if (noticeInfo != null) {
							StoveLogger.d(TAG, "NoticeMessage!!");
							listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
						} else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && Stove.getUpdateCancelState() == false))) {
							StoveLogger.d(TAG, "UpdateMessage!!");
							listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
						} else {

							// This shadows the method's accInfo parameter with the account
							// returned by the server. If it is null, nothing further happens.
							final AccountInfo accInfo = autoLoginResult.getAccount_info();
							if (accInfo != null) {
								Stove.setAccountInfo(accInfo);
								Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
								Stove.setExpiresIn(Long.valueOf(autoLoginResult.getExpires_in()));
								Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

								if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
									// The heartbeat interval is half of expires_in, so 3600 gives
									// 1800. When the test flag is set the existing value is kept.
									HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(autoLoginResult.getExpires_in()) / 2;
								}

								// At most one action fires: a password change first, then the
								// terms when this is the first play or the policy is not agreed,
								// and only otherwise notifyLogin.
								if ("N".equals(accInfo.getPwd_policy_yn())) {
									listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
								}else if("Y".equals(accInfo.getGame_first_play_yn())){
									listener.onReceive(requestId, "com.palmple.action.TERMS", null);
								}
								else if("N".equals(accInfo.getPolicy_agreement_yn())){
									listener .onReceive(requestId, "com.palmple.action.TERMS", null);
								}else {
									notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
								}
							}
						}

					} else if (returnCode == 11239) {
						// Dormant account: ask to wake it, then retry the login
						final AccountInfo accountinfo = autoLoginResult.getAccount_info();
						// Account info is stored before the prompt so that waking the account has
						// it available.
						if (accountinfo != null) {
							Stove.setAccountInfo(accountinfo);
						}

						// The token is stored here only when non-empty, whereas the withdrawal
						// branch stores it without that check.
						if (!TextUtils.isEmpty(autoLoginResult.getAccess_token())) {
							Stove.setAccessToken(getContext(), autoLoginResult.getAccess_token());
						}

						StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new OnSleepAccountListener() {

							@Override
							public void onAwake(final boolean isAwake) {
								// The retry reuses the original stored entry; declining leaves the
								// list on screen.
								if (isAwake) {
									requestLogin(accInfo, v);
								}
							}
						});
					} else if (returnCode == 10172) {
						// Account pending withdrawal: retry the login if the withdrawal is cancelled
						Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());

						// The withdrawal date is handed to the alert, which reports the user's
						// choice back through the listener.
						String withdrawalDt = autoLoginResult.getWithdrawal_dt();
						StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, withdrawalDt, new OnUnregistAccountListener() {

							@Override
							public void onUnregistCancel(boolean isCancel) {
								if (isCancel) {
									requestLogin(accInfo, v);
								}
							}

							// Manual login and user cancellation leave the fragment as it is.
							@Override
							public void onUnregistManualLogin() {

							}

							@Override
							public void onUnregistCancelByUser() {

							}
						});
					} else if (returnCode == 10122) {
						final NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
						// Gson writes a null notice as the JSON text "null", so the listener still
						// receives a string.
						listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
					} else if (returnCode == 11235) {
						// Stored token rejected: drop this account from the recent list
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(S.getStringId(getActivity(), "simplelogin_alert_notice_tokenerror"));
						builder.setCancelable(false);

						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								// Here v is the tapped account row, whose tag is the stored entry
								// that was sent, so that entry is removed from StoveFile.
								StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
								llRecentList.removeView((LinearLayout) v.getParent());

								// As with deletion, the fragment is rebuilt from the stored list,
								// or replaced by StartFragment once that list is empty.
								if (StoveFile.getRecentLoginInfoCount() == 0) {
									replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
								} else {
									replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
											new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
								}

								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						// Any other return code shows the server message, and closing the alert
						// leaves the list unchanged.
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);

						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}

			}

			@Override
			public void onLoadFail(final int returnCode, final String returnMessage) {
				StoveProgress.destroyProgressBar();
				// A load failure shows the failure message; there is no retry.
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setMessage(returnMessage);
				builder.setCancelable(false);

				builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();

					}
				});
				builder.show();

			}
		});
	}

	/**
	 * Builds the portrait popup with the header stacked above the list. Body, list area and link
	 * positions each grow by a fixed step for one, two and three or more accounts.
	 */
	private RelativeLayout drawPortraitLayout() {

		final int size = recentLoginList.size();

		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		ScalableLayout slBody;

		// Each extra row adds 75 units of body height, up to three rows: 500, 575, 650.
		if (size == 1) {

			slBody = new ScalableLayout(getActivity(), 500, 500);
		} else if (size == 2) {

			slBody = new ScalableLayout(getActivity(), 500, 575);
		} else {

			slBody = new ScalableLayout(getActivity(), 500, 650);
		}

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_check_icon"));
		slBody.addView(ivCheck, 227, 30, 67, 70);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), "simplelogin_ui_label_main"));
		tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 50, 95, 400, 120);
		slBody.setScale_TextSize(tvTitle, 38);

		TextView tvSub = new TextView(getActivity());
		tvSub.setText(S.getStringId(getActivity(), "simplelogin_ui_label_sub"));
		tvSub.setTextColor(Color.parseColor("#65635f"));
		tvSub.setGravity(Gravity.CENTER);
		slBody.addView(tvSub, 50, 210, 400, 30);
		slBody.setScale_TextSize(tvSub, 18);

		llRecentList = new LinearLayout(getActivity());
		llRecentList.setOrientation(LinearLayout.VERTICAL);
		llRecentList.setGravity(Gravity.CENTER);

		// List heights 120, 200 and 280 hold one row (80), two rows plus a spacer (175), and three
		// rows plus two spacers (270).
		if (size == 1) {

			slBody.addView(llRecentList, 40, 260, 420, 120);
		} else if (size == 2) {

			slBody.addView(llRecentList, 40, 260, 420, 200);
		} else {

			slBody.addView(llRecentList, 40, 260, 420, 280);
		}

		for (int i = recentLoginList.size(); i > 0; i--) {

			final ScalableLayout slAccount = new ScalableLayout(getActivity(), 420, 80);
			slAccount.setClickable(true);
			slAccount.setTag(recentLoginList.get(i - 1));
			// Handles the result inline with the same branches as requestLogin, but the retries
			// after waking or cancelling a withdrawal go through requestLogin.
			slAccount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					// The retries further down use this stored entry, because the server's account
					// variable is scoped to the success block.
					final AccountInfo accInfo = (AccountInfo) v.getTag();
					requestEasyLogin(getActivity(), requestId, accInfo.getRefresh_token(), new OnLoadListener<AutoLoginResult>() {
						@Override
						public void onLoadSuccess(final AutoLoginResult autoLoginResult) {
							StoveProgress.destroyProgressBar();
							if (autoLoginResult != null) {
								final int returnCode = autoLoginResult.getReturn_code();
								final String returnMessage = autoLoginResult.getReturn_message();

								if (returnCode == 0) {
									final NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
									final UpdateInfo updateInfo = autoLoginResult.getUpdate_info();

									if (noticeInfo != null) {
										StoveLogger.d(TAG, "NoticeMessage!!");
										listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
									} else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && Stove.getUpdateCancelState() == false))) {
										StoveLogger.d(TAG, "UpdateMessage!!");
										listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
									} else {

										final AccountInfo accInfo = autoLoginResult.getAccount_info();
										if (accInfo != null) {
											Stove.setAccountInfo(accInfo);
											Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
											Stove.setExpiresIn(Long.valueOf(autoLoginResult.getExpires_in()));
											Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

											if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
												// Same rule as landscape: half of expires_in unless
												// the heartbeat test flag is set.
												HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(autoLoginResult.getExpires_in()) / 2;
											}

											if ("N".equals(accInfo.getPwd_policy_yn())) {
												listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
											}else if("Y".equals(accInfo.getGame_first_play_yn())){
												listener.onReceive(requestId, "com.palmple.action.TERMS", null);
											}
											else if("N".equals(accInfo.getPolicy_agreement_yn())){
												listener .onReceive(requestId, "com.palmple.action.TERMS", null);
											}else {
												notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
											}
										}
									}

								} else if (returnCode == 11239) {
									final AccountInfo accountinfo = autoLoginResult.getAccount_info();
									if (accountinfo != null) {
										Stove.setAccountInfo(accountinfo);
									}

									if (!TextUtils.isEmpty(autoLoginResult.getAccess_token())) {
										Stove.setAccessToken(getContext(), autoLoginResult.getAccess_token());
									}

									StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new OnSleepAccountListener() {

										@Override
										public void onAwake(final boolean isAwake) {
											if (isAwake) {
												requestLogin(accInfo, v);
											}
										}
									});
								} else if (returnCode == 10172) {
									Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());

									String withdrawalDt = autoLoginResult.getWithdrawal_dt();
									StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, withdrawalDt, new OnUnregistAccountListener() {

										@Override
										public void onUnregistCancel(boolean isCancel) {
											if (isCancel) {
												requestLogin(accInfo, v);
											}
										}

										@Override
										public void onUnregistManualLogin() {
										}

										@Override
										public void onUnregistCancelByUser() {

										}
									});
								} else if (returnCode == 10122) {
									final NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
									listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
								} else if (returnCode == 11235) {
									final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(S.getStringId(getActivity(), "simplelogin_alert_notice_tokenerror"));
									builder.setCancelable(false);

									builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											// v is the tapped row, so its tag is the stored entry
											// that was sent.
											StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
											llRecentList.removeView((LinearLayout) v.getParent());

											if (StoveFile.getRecentLoginInfoCount() == 0) {
												replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
											} else {
												replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
														new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
											}

											dialog.dismiss();
										}
									});
									builder.show();
								} else {
									final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(returnMessage);
									builder.setCancelable(false);

									builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
										}
									});
									builder.show();
								}
							}

						}

						@Override
						public void onLoadFail(final int returnCode, final String returnMessage) {
							StoveProgress.destroyProgressBar();
							final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setMessage(returnMessage);
							builder.setCancelable(false);

							builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();

								}
							});
							builder.show();

						}
					});

				}
			});

			slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));

			TextView tvEmail = new TextView(getActivity());
			tvEmail.setMaxLines(1);
			tvEmail.setSingleLine(true);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			tvEmail.setEllipsize(TruncateAt.END);
			tvEmail.setIncludeFontPadding(false);
			tvEmail.setTextColor(Color.WHITE);
			tvEmail.setPadding(30, 0, 0, 20);
			tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
			// The email takes the first 320 of the row's 420 units, leaving space for the delete
			// button.
			slAccount.addView(tvEmail, 0, 0, 320, 80);
			slAccount.setScale_TextSize(tvEmail, 27);

			Button btnDel = new Button(getActivity());
			btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "selector_quickbtn_extend"));
			btnDel.setTag(recentLoginList.get(i - 1));
			btnDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(S.getString(getActivity(), "simplelogin_alert_notice_activate"));
					builder.setCancelable(false);

					builder.setPositiveButton(
							S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_confirm"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
									llRecentList.removeView((ScalableLayout) v.getParent());

									if (StoveFile.getRecentLoginInfoCount() == 0) {
										replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
									} else {
										replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
												new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
									}

								}
							}).setNegativeButton(
									S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_cancel"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
										}
									});
					builder.show();

				}
			});

			// The delete button spans x 350 to 397 and y 14 to 61, inside the 80-unit-high row.
			slAccount.addView(btnDel, 350, 14, 47, 47);

			llRecentList.addView(slAccount);

			// As in landscape, this skips the spacer after the last row.
			if (i == 1) {
				break;
			}

			ScalableLayout sldummy = new ScalableLayout(getActivity(), 420, 15);
			llRecentList.addView(sldummy);
		}

		tvOtherLogin = new TextView(getActivity());
		tvOtherLogin.setText(S.getStringId(getActivity(), "simplelogin_ui_button_anotheremail"));
		tvOtherLogin.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
		tvOtherLogin.setClickable(true);
		tvOtherLogin.setGravity(Gravity.CENTER);

		// The link moves down by 75 with the body, so it always ends 45 units above the bottom
		// edge: 455 of 500, 530 of 575, 605 of 650.
		if (size == 1) {
			slBody.addView(tvOtherLogin, 0, 420, 500, 35);
		} else if (size == 2) {
			slBody.addView(tvOtherLogin, 0, 495, 500, 35);
		} else {
			slBody.addView(tvOtherLogin, 0, 570, 500, 35);
		}

		slBody.setScale_TextSize(tvOtherLogin, 26);

		tvOtherLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
			}
		});

		rlBackground.addView(slBody);

		return rlBackground;
	}

	/**
	 * Adds the popup for the current orientation without clearing the frame first, so callers
	 * redrawing an existing frame must empty it beforehand.
	 */
	private void layoutInit(final FrameLayout v) {
		if (isNowLandscape()) {
			v.addView(drawLandscapeLayout());
		} else {
			v.addView(drawPortraitLayout());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Read on every view creation, so a recreated fragment picks up the current intent's
		// request id.
		if (getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, requestId);
		}

		inflateView = new FrameLayout(getActivity());

		// The popup is drawn once here; later redraws come only from onConfigurationChanged.
		layoutInit(inflateView);

		return inflateView;
	}

	/**
	 * Rebuilds the whole popup for the new orientation from recentLoginList instead of restoring
	 * the old views.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// getView returns the FrameLayout created in onCreateView, which is why the cast holds.
		populateViewForOrientation((FrameLayout) getView());
	}

	private void populateViewForOrientation(final FrameLayout viewGroup) {
		// Clearing first keeps the old popup from staying beside the new one, since layoutInit
		// only adds.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}

	@Override
	public void onDestroy() {
		// Also destroyed here, so a bar still shown when the fragment is destroyed does not
		// remain.
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}

}
