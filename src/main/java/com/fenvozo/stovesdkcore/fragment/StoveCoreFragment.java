/*
 * Runs the SDK's account requests (auto-login, join, register, login, logout, unregister, password
 * reset, profile switch) through LoadManager and turns each server answer into stored session
 * state, a dialog, or an action string sent to the host activity. Each request method that starts
 * a loader first shows a progress bar, and the callbacks written here remove it before anything
 * else; requestEasyLogin, requestFindPassword and requestSwitchProfile pass the answer straight to
 * the caller's listener instead. Login-type answers are stored through Stove's static setters and
 * are either routed to the host as NOTICE, UPDATE, BAN, START, TERMS or CHANGE_PASSWD, or finished
 * through notifyLogin, which publishes via StoveNotifier and closes the activity. The host
 * activity must implement onFragmentEventListener, and onDestroy cancels loads and removes the
 * progress bar.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.AutoLoginLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.JoinLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LoginLoader;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.RegisterLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses call the protected request helpers and fragment-transaction wrappers; the instance
 * itself holds only the host callback and a Google client, while session data is written through
 * Stove's static methods.
 */
@SuppressWarnings("FieldCanBeLocal")
public class StoveCoreFragment extends Fragment {

	/**
	 * Log tag for every StoveLogger call here, including the ones inside loader and dialog
	 * callbacks.
	 */
	private final String TAG               = "StoveCoreFragment";
	/**
	 * Assigned from the host activity in onAttach and null until then; every action string
	 * (NOTICE, UPDATE, BAN, START, TERMS, CHANGE_PASSWD, TERMS_JOIN) reaches the host through it.
	 */
	protected       onFragmentEventListener listener;
	/**
	 * Built fresh by requestLogout and requestUnregister for account type 9; the connection
	 * callbacks read this field rather than a local, so they act on whichever client the field
	 * holds when onConnected runs.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Contract the host activity implements; requestId echoes the caller's request, action is one
	 * of the com.palmple.action strings, and in this class msg is a JSON string, a Bundle
	 * (TERMS_JOIN) or null (START, TERMS, CHANGE_PASSWD).
	 */
	public interface onFragmentEventListener {
		void onReceive(String requestId, String action, Object msg);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// onFragmentEventListener, so every activity hosting a subclass must implement it.
		listener = (onFragmentEventListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void replaceFragment(int resource, Fragment fragment, String controllerName) {
		// Records the transaction under controllerName, so Back brings the replaced fragment back.
		getFragmentManager().beginTransaction().replace(resource, fragment).addToBackStack(controllerName).commit();
	}

	protected void replaceFragment(int resource, Fragment fragment) {
		// No back-stack entry, so Back does not return to the replaced fragment; commit() throws
		// IllegalStateException if it runs after the activity has saved its state.
		getFragmentManager().beginTransaction().replace(resource, fragment).commit();
	}

	protected void replaceFramementAllowing(int resource, Fragment fragment) {
		// For transactions that may run after state was saved: commitAllowingStateLoss does not
		// throw there, but the change can be lost if the activity is later restored.
		getFragmentManager().beginTransaction().replace(resource, fragment).commitAllowingStateLoss();
	}

	protected void addFragment(int resource, Fragment fragment) {
		// Adds on top of the container's current content instead of replacing it, so the earlier
		// fragment stays underneath.
		getFragmentManager().beginTransaction().add(resource, fragment).commit();
	}

	protected void addFragment(int resource, Fragment fragment, String controllerName) {
		// The added fragment gets a back-stack entry named controllerName, so Back removes it
		// again.
		getFragmentManager().beginTransaction().add(resource, fragment).addToBackStack(controllerName).commit();
	}

	protected void displayPalmpleUI(String requestId, String msgId,  Object msg) {
		StoveLogger.d(TAG, "displayPalmpleUI()");
		// Only logs and forwards to the host; requestLogin uses it for TERMS_JOIN, whose msg is a
		// Bundle rather than JSON.
		listener.onReceive(requestId, msgId, msg);
	}

	protected void requestUpdateCancel(final Context context, final String requestId) {
		// The login flag is cleared first, so it is false while this request runs and on every
		// failure path below.
		Stove.setLogin(false);
		// Without SDK initialization no request is made: the failure goes straight to
		// StoveNotifier with 39005 and no progress bar appears.
		if(!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
			StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
		} else {
			// Both callbacks remove this progress bar as their first step, whatever the outcome.
			StoveProgress.createProgressBar(getActivity(), false);
			LoadManager.startLoad(new AutoLoginLoader(context, new LoadTask.OnLoadListener<AutoLoginResult>() {
				@Override public void onLoadSuccess(AutoLoginResult autoLoginResult) {
					
					StoveProgress.destroyProgressBar();
					
					// A null result only removes the progress bar; no notification or action
					// follows.
					if(autoLoginResult != null) {
						
						int returnCode = autoLoginResult.getReturn_code();
						String returnMessage = autoLoginResult.getReturn_message();
						
						if(returnCode == 0) {
							// A notice takes priority over the account: nothing is stored and the
							// host receives the notice JSON instead.
							NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
							if(noticeInfo != null) {
								StoveLogger.d(TAG, "NoticeMessage!!");
								listener.onReceive(requestId, "com.palmple.action.NOTICE" , StoveGson.gson.toJson(noticeInfo));
							} else {
								AccountInfo accInfo = autoLoginResult.getAccount_info();
								if(accInfo == null) {
                                    // Success without account info sends START with no payload and
                                    // leaves the stored session untouched.
                                    listener.onReceive(requestId, "com.palmple.action.START" , null);
								} else {

									// Account, token and expiry are stored before choosing the
									// next step, so the session is in place whichever branch
									// follows.
									Stove.setAccountInfo(accInfo);

									Stove.setAccessToken(context, autoLoginResult.getAccess_token());
									Stove.setExpiresIn(Long.valueOf(autoLoginResult.getExpires_in()));
									Stove.setExpire_time(context, Stove.getNewExpiresTime());
									
									// Unless the heartbeat test flag is on, the heartbeat interval
									// becomes half the token lifetime by integer division; an
									// expires_in of 3600 gives 1800, and 3601 also gives 1800.
									if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
										HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(autoLoginResult.getExpires_in())/2;
									}
									
									// Order matters: a password policy of "N" wins over both terms
									// checks, then a first play of "Y", then a policy agreement of
									// "N"; only when none match is the login published and the
									// activity closed.
									if("N".equals(accInfo.getPwd_policy_yn())){
										listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD" , null);
									} else if("Y".equals(accInfo.getGame_first_play_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);

									} else if("N".equals(accInfo.getPolicy_agreement_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);

									} else {
										// Only this last branch publishes the login; for
										// CHANGE_PASSWD and TERMS the host decides what follows.
										notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
									}
								}
							}
						} else if(returnCode == 11239) {
							// Code 11239 keeps whatever account and non-empty token arrived and
							// shows the sleep-account alert; waking reruns this whole auto-login,
							// and declining only logs out of the Facebook SDK here.
							AccountInfo accInfo = autoLoginResult.getAccount_info();
							if(accInfo != null) {
								Stove.setAccountInfo(accInfo);
							}
							
							if(!TextUtils.isEmpty(autoLoginResult.getAccess_token())) {
								Stove.setAccessToken(getContext(), autoLoginResult.getAccess_token());
							}
							
							StoveUtils.showSleepAccountAlert(getActivity(), true, returnMessage, new StoveUtils.OnSleepAccountListener() {
								
								@Override
								public void onAwake(boolean isAwake) {
									if(isAwake) {
										requestUpdateCancel(context, requestId);
									} else {
										//로그아웃
										
										if(!FacebookSdk.isInitialized()) {
											// LoginManager needs the Facebook SDK initialized, so
											// it is initialized on demand with the application
											// context before logging out.
											FacebookSdk.sdkInitialize(getContext().getApplicationContext());
										}
										
										LoginManager login = LoginManager.getInstance();
										if(login != null) {
											login.logOut();
										}
									}
								}
							});
						} else if(returnCode == 10172) {
							
							// Code 10172 stores the token before the withdrawal alert opens with
							// the date from the answer; a cancel by the user reports 39003 and a
							// failed withdrawal cancel 39001, both through notifyLogin with no
							// account, which publishes the failure and keeps the activity open.
							Stove.setAccessToken(context, autoLoginResult.getAccess_token());
							String unregisterDate = autoLoginResult.getWithdrawal_dt();
							
							StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, unregisterDate, new StoveUtils.OnUnregistAccountListener() {
								
								@Override
								public void onUnregistCancelByUser() {
									//탈퇴취소처리
									notifyLogin(getContext(), requestId, 39003, "Task canceled", null);
								}
								
								@Override
								public void onUnregistCancel(boolean isSuccess) {
									if(isSuccess) {
										// After a successful withdrawal cancel the auto-login runs
										// again, so its new answer goes through this same routing.
										requestUpdateCancel(context, requestId);
									} else {
										//탈퇴 취소 오류 오류처리
										notifyLogin(getContext(), requestId, 39001, "Network Error", null);
									}
								}
								
								@Override
								public void onUnregistManualLogin() {
									
								}
							});
							
						} else if(autoLoginResult.getReturn_code() ==  10122) {
							NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
							// Code 10122 hands the notice JSON to the host as BAN; no session data
							// is stored for it.
							listener.onReceive(requestId , "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
						} else {
							//실패 시 메세지 표출.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							// Any other code is shown in a dialog that only dismisses; nothing is
							// published through StoveNotifier for these codes.
							builder.setMessage(autoLoginResult.getReturn_message());
							builder.setCancelable(false);
							builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
									new DialogInterface.OnClickListener() {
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
				public void onLoadFail(int returnCode, String returnMessage) {
					// Loader failures, unlike unknown server codes, are published as a failed
					// login with no account, so the caller receives returnCode and the message.
					StoveProgress.destroyProgressBar();
					notifyLogin(context, requestId, returnCode, returnMessage, null);
				}
				
			}));
		}
	}

	/**
	 * Creates an account through JoinLoader and, when no notice or eligible update comes back,
	 * stores the session and publishes it as a login; join has no sleep or withdrawal handling,
	 * and code 10124 offers to log in with the same credentials instead.
	 */
	protected void requestJoin(final Context context, final String requestId, final int joinType, final String memberId,
			final String password, final UserInfo userInfo, final List<FbAccountInfo> fbAccountList,
			List<TermAgreeModel>  termAgreeInfo) {
		
		StoveProgress.createProgressBar(context, false);
		
		LoadManager.startLoad(new JoinLoader(getActivity(), joinType, memberId, password, userInfo, fbAccountList, termAgreeInfo,
				new LoadTask.OnLoadListener<JoinResult>() {
					
				@Override public void onLoadSuccess(JoinResult joinResult) {
						
					StoveProgress.destroyProgressBar();
						
					if(joinResult != null) {
						int returnCode = joinResult.getReturn_code();
						String returnMessage = joinResult.getReturn_message();
						
						if(returnCode == 0) {
							AccountInfo accInfo = joinResult.getAccount_info();
							NoticeInfo noticeInfo = joinResult.getNotice_info();
							UpdateInfo updateInfo = joinResult.getUpdate_info();
							
							// Notice and update are checked before anything is stored, so on
							// either of them no token is saved and nothing is published.
							if(noticeInfo != null) {
								StoveLogger.d(TAG, "NoticeMessage!!");
								listener.onReceive(requestId, "com.palmple.action.NOTICE" , StoveGson.gson.toJson(noticeInfo));
							} else if(updateInfo != null && (updateInfo.getUpdate_code() == 2
									|| (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {

								// Reached when update_code is 2, or 1 while
								// Stove.getUpdateCancelState() is false; for example code 1 after
								// the user cancelled an optional update falls through and the join
								// completes.
								StoveLogger.d(TAG, "UpdateMessage!!");
								listener.onReceive(requestId, "com.palmple.action.UPDATE" , StoveGson.gson.toJson(updateInfo));
							} else {
								Stove.setAccountInfo(accInfo);
								Stove.setAccessToken(context, joinResult.getAccess_token());
								Stove.setExpiresIn(Long.valueOf(joinResult.getExpires_in()));
								Stove.setExpire_time(context, Stove.getNewExpiresTime());
								
								if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
									HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(joinResult.getExpires_in())/2;
								}
								
								// Join success is published as a login, not a separate join event;
								// a null account_info here would send notifyLogin down its
								// no-account path and keep the activity open.
								notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
							}
						} else if(returnCode == 10124) {
							// Code 10124 shows the email-exists dialog; its login button retries
							// with the same join type and credentials through the default
							// requestLogin overload, which turns account synchronization off, and
							// the other button only closes the dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(S.getString(getActivity(), "register_alert_error_emailexist"));
							builder.setCancelable(false);
							builder.setPositiveButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_login"),
									new DialogInterface.OnClickListener() {
										@Override public void onClick(final DialogInterface dialog, final int id) {
											requestLogin(context, requestId, joinType, memberId, password, fbAccountList);
											dialog.dismiss();
										}
									})
									.setNegativeButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_anotheremail"),
											new DialogInterface.OnClickListener() {
												@Override public void onClick(final DialogInterface dialog, final int id) {
													dialog.dismiss();
												}
											});
							builder.show();
						} else if(joinResult.getReturn_code() ==  10122) {
							NoticeInfo noticeInfo = joinResult.getNotice_info();
							listener.onReceive(requestId , "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(joinResult.getReturn_message());
							builder.setCancelable(false);
							builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					} else {
						// A null join result is reported only as a Network Error dialog; nothing
						// is published through StoveNotifier.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Network Error");
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
				
				@Override public void onLoadFail(int returnCode, String returnMessage) {
					// Loader failure also ends in a dialog only, whereas requestUpdateCancel
					// publishes it.
					StoveProgress.destroyProgressBar();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(returnMessage);
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
							new DialogInterface.OnClickListener() {
								@Override public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}));
	}

	/**
	 * Converts the current account to a new join type through RegisterLoader; success stores the
	 * new session, swaps the guest refresh token for a login refresh token and publishes a
	 * register event before routing notice or update.
	 */
	protected void requestRegister(final Context context, final String requestId, int prevjoinType, final int
			joinType, String memberId, String password, String middleCode) {
		
		StoveProgress.createProgressBar(context, false);
		
		LoadManager.startLoad(
				new RegisterLoader(context, prevjoinType, joinType, memberId, password, null, new LoadTask.OnLoadListener<RegisterResult>() {

					@Override
					public void onLoadSuccess(RegisterResult registerResult) {
						StoveProgress.destroyProgressBar();

						if(registerResult != null) {

							int return_code = registerResult.getReturn_code();
							String return_message = registerResult.getReturn_message();

							if(return_code == 0) {

								AccountInfo accountInfo = registerResult.getAccount_info();
								Stove.setAccountInfo(accountInfo);
								Stove.setAccessToken(context, registerResult.getAccess_token());
								Stove.setExpiresIn(Long.valueOf(registerResult.getExpires_in()));
								Stove.setExpire_time(context, Stove.getNewExpiresTime());

								if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
									HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(registerResult.getExpires_in())/2;
								}
								// Unlike notifyLogin, the refresh token is saved as a login token,
								// the guest token removed and the recent-login entry added
								// whatever the account type, and memberId is copied without the
								// empty-string default.
								StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
								StoveFile.removeGuestRefreshToken();
								LoginInfo loginInfo = new LoginInfo();
								loginInfo.setAccountType(accountInfo.getAccount_type());
								StoveFile.addRecentLoginInfo(accountInfo);
								loginInfo.setMemberId(accountInfo.getMemberId());
								loginInfo.setMemberNo(accountInfo.getMember_no());
								loginInfo.setNickname(accountInfo.getAccount_nickname());
								loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
								loginInfo.setGame_access_token(accountInfo.getGame_access_token());

								// The register event is published before the notice and update
								// checks, so the caller learns of success even when NOTICE or
								// UPDATE follows.
								StoveToast.showDevToast(context, "Register", return_code, return_message);
								StoveNotifier.notifyRegister(new RegisterModel(requestId, return_code, return_message, loginInfo));
								StoveToast.showToast(getActivity(), "Success!");

								NoticeInfo noticeInfo = registerResult.getNotice_info();
								UpdateInfo updateInfo = registerResult.getUpdate_info();

								// The activity is closed only when neither notice nor update came
								// back; if update_info is present but not eligible, such as code 1
								// after a cancelled update, nothing is sent and the activity stays
								// open.
								if(noticeInfo != null) {
									StoveLogger.d(TAG, "NoticeMessage!!");
									listener.onReceive(requestId, "com.palmple.action.NOTICE" , StoveGson.gson.toJson(noticeInfo));
								} else if(updateInfo != null) {

									StoveLogger.d(TAG, "UpdateMessage!!");
									if(updateInfo.getUpdate_code() == 2
											|| (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
										StoveLogger.d(TAG, "UpdateMessage!!");
										listener.onReceive(requestId, "com.palmple.action.UPDATE" , StoveGson.gson.toJson(updateInfo));

									}
								} else if(null != getActivity() && !getActivity().isFinishing()) {
									getActivity().finish();
								}
							} else if(return_code == 10124) {
								// Code 10124 here uses the settings-switch strings for the
								// email-exists message and offers no login retry.
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(S.getString(getActivity(), "settingswitchregular_alert_error_emailexist"));
								builder.setCancelable(false);
								builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int id) {
												dialog.dismiss();
											}
										});
								builder.show();
							} else if(registerResult.getReturn_code() ==  10122) {
								NoticeInfo noticeInfo = registerResult.getNotice_info();
								listener.onReceive(requestId , "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(registerResult.getReturn_message());
								builder.setCancelable(false);
								builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int id) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							// A null register result is reported as a session error in the dialog,
							// not as a network error.
							builder.setMessage("Session Error. Check Platform Server.");
							builder.setCancelable(false);
							builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
									new DialogInterface.OnClickListener() {
										@Override public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						StoveProgress.destroyProgressBar();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}) );
	}

	protected void requestLogin(Context context, String requestId, int joinType, String memberId, String password,
			List<FbAccountInfo> fbAccountList) {
		// Default overload: logs in with account synchronization turned off.
		this.requestLogin(context, requestId, joinType, memberId, password, fbAccountList, false);
	}
	
	/**
	 * Logs in through LoginLoader; synchronizeAccount is stored with Stove.setChangeUser before
	 * the request starts, and on code 0 the session is stored at once, before the notice and
	 * update checks, unlike requestJoin.
	 */
	protected void requestLogin(final Context context, final String requestId, final int joinType,
			final String memberId, final String password, final List<FbAccountInfo> fbAccountList, boolean synchronizeAccount) {

		Stove.setChangeUser(synchronizeAccount);
		
		StoveProgress.createProgressBar(context, false);
		
		// LoginLoader receives only the join type, credentials and Facebook list;
		// synchronizeAccount and userInfo are not passed to it.
		LoadManager.startLoad(new LoginLoader(context, joinType, memberId, password, fbAccountList,
				new LoadTask.OnLoadListener<LoginResult>() {
					
					@Override public void onLoadSuccess(LoginResult loginResult) {
						StoveProgress.destroyProgressBar();

						if(loginResult != null) {
							
							int returnCode = loginResult.getReturn_code();
							String returnMessage = loginResult.getReturn_message();
							
							if(returnCode == 0) {
								AccountInfo accInfo = loginResult.getAccount_info();
								Stove.setAccountInfo(accInfo);
		
								Stove.setAccessToken(context, loginResult.getAccess_token());
								Stove.setExpiresIn(Long.valueOf(loginResult.getExpires_in()));
								Stove.setExpire_time(context, Stove.getNewExpiresTime());
								
								NoticeInfo noticeInfo = loginResult.getNotice_info();
								UpdateInfo updateInfo = loginResult.getUpdate_info();
								
								if(noticeInfo != null) {
									StoveLogger.d(TAG, "NoticeMessage!!");
									// notice_code 1 is sent as an ordinary NOTICE; every other
									// notice code is sent as BAN with the same JSON.
									if(noticeInfo.getNotice_code() == 1){
										listener.onReceive(requestId, "com.palmple.action.NOTICE" , StoveGson.gson.toJson(noticeInfo));
									} else {
										listener.onReceive(requestId, "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
									}
								} else if(updateInfo != null && (updateInfo.getUpdate_code() == 2
									|| (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
									
									StoveLogger.d(TAG, "UpdateMessage!!");
									listener.onReceive(requestId, "com.palmple.action.UPDATE" , StoveGson.gson.toJson(updateInfo));
								} else {
									
									// Heartbeat interval and the password and terms checks apply
									// only when no notice or eligible update was sent, in the same
									// order as in auto-login.
									if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
										HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(loginResult.getExpires_in())/2;
									}
									
									if("N".equals(accInfo.getPwd_policy_yn())){
										listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD" , null);
									} else if("Y".equals(accInfo.getGame_first_play_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);
									} else if("N".equals(accInfo.getPolicy_agreement_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);
									} else {
										notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
									}
								}
							} else if(returnCode == 11239) {
								// Code 11239 shows the sleep-account alert; waking retries this
								// login through the default overload, so synchronizeAccount is
								// false on the retry.
								AccountInfo accInfo = loginResult.getAccount_info();
								if(accInfo != null) {
									Stove.setAccountInfo(accInfo);
								}
								
								if(!TextUtils.isEmpty(loginResult.getAccess_token())) {
									Stove.setAccessToken(getContext(), loginResult.getAccess_token());
								}
								
								StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
									
									@Override
									public void onAwake(boolean isAwake) {
										if(isAwake) {
											requestLogin(context, requestId, joinType, memberId, password, fbAccountList);
										} else {
											//로그아웃
											
											if(!FacebookSdk.isInitialized()) {
												FacebookSdk.sdkInitialize(getContext().getApplicationContext());
											}
											
											LoginManager login = LoginManager.getInstance();
											if(login != null) {
												login.logOut();
											}
										}
									}
								});
							} else if(returnCode == 10172) {
								
								// Code 10172 stores the token and shows the withdrawal alert; only
								// a successful cancel retries the login, while a user cancel or a
								// failed cancel publishes nothing.
								Stove.setAccessToken(context, loginResult.getAccess_token());
								
								String unregisterDate = loginResult.getWithdrawal_dt();
								
								StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, unregisterDate, new StoveUtils.OnUnregistAccountListener() {
									
									@Override
									public void onUnregistCancelByUser() {
									}

									@Override
									public void onUnregistCancel(boolean isSuccess) {
										if(isSuccess) {
											//탈퇴 취소 성공
											requestLogin(context, requestId, joinType, memberId, password, fbAccountList);
										}
									}
									
									@Override
									public void onUnregistManualLogin() {
										
									}
								});

							} else if(returnCode == 10102) {
								
								// In this overload code 10102 is shown as a login-info mismatch
								// dialog; the userInfo overload instead routes join types 2 and 9
								// to TERMS_JOIN.
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(S.getString(getActivity(), "login_alert_error_mismatch_logininfo"));
								builder.setCancelable(false);
								builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											@Override public void onClick(final DialogInterface dialog, final int id) {
												dialog.dismiss();
											}
										});
								builder.show();
								
							} else if(loginResult.getReturn_code() ==  10122) {
								NoticeInfo noticeInfo = loginResult.getNotice_info();
								listener.onReceive(requestId , "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
							} else {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(returnMessage);
								builder.setCancelable(false);
								builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											@Override public void onClick(final DialogInterface dialog, final int id) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						}
					}

					@Override public void onLoadFail(int returnCode, String returnMessage) {
						StoveProgress.destroyProgressBar();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}));
	}
	
	/**
	 * Same routing as requestLogin, with userInfo kept for a possible TERMS_JOIN hand-off; account
	 * synchronization is always off here.
	 */
	protected void requestLogin(final Context context, final String requestId, final int joinType,
			final String memberId, final String password, final UserInfo userInfo, final List<FbAccountInfo> fbAccountList) {
		
		Stove.setChangeUser(false);
		
		StoveProgress.createProgressBar(getActivity(), false);
		
		LoadManager.startLoad(new LoginLoader(context, joinType, memberId, password, fbAccountList,
				new LoadTask.OnLoadListener<LoginResult>() {
					
					@Override public void onLoadSuccess(LoginResult loginResult) {

						StoveProgress.destroyProgressBar();
						
						if(loginResult != null) {
							int returnCode = loginResult.getReturn_code();
							String returnMessage = loginResult.getReturn_message();
							
							if(returnCode == 0) {
								
								AccountInfo accInfo = loginResult.getAccount_info();
								
								Stove.setAccountInfo(accInfo);
								Stove.setAccessToken(context, loginResult.getAccess_token());
								Stove.setExpiresIn(Long.valueOf(loginResult.getExpires_in()));
								Stove.setExpire_time(context, Stove.getNewExpiresTime());
								
								NoticeInfo noticeInfo = loginResult.getNotice_info();
								UpdateInfo updateInfo = loginResult.getUpdate_info();

								if(noticeInfo != null) {
									StoveLogger.d(TAG, "NoticeMessage!!");
									if(noticeInfo.getNotice_code() == 1){
										listener.onReceive(requestId, "com.palmple.action.NOTICE" , StoveGson.gson.toJson(noticeInfo));
									} else {
										listener.onReceive(requestId, "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
									}
								} else if(updateInfo != null && (updateInfo.getUpdate_code() == 2
									|| (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
									
									StoveLogger.d(TAG, "UpdateMessage!!");
									listener.onReceive(requestId, "com.palmple.action.UPDATE" , StoveGson.gson.toJson(updateInfo));
								} else {
									if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
										HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(loginResult.getExpires_in())/2;
									}
									
									if("N".equals(accInfo.getPwd_policy_yn())){
										listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD" , null);
									} else if("Y".equals(accInfo.getGame_first_play_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);
									} else if("N".equals(accInfo.getPolicy_agreement_yn())){
										listener.onReceive(requestId, "com.palmple.action.TERMS" , null);
									} else {
										notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
									}
								}
							} else if(returnCode == 11239) {
								AccountInfo accInfo = loginResult.getAccount_info();
								if(accInfo != null) {
									Stove.setAccountInfo(accInfo);
								}
								
								if(!TextUtils.isEmpty(loginResult.getAccess_token())) {
									Stove.setAccessToken(getContext(), loginResult.getAccess_token());
								}
								
								// Waking retries through this same userInfo overload, so userInfo
								// is carried into the retry.
								StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
									
									@Override
									public void onAwake(boolean isAwake) {
										if(isAwake) {
											requestLogin(context, requestId, joinType, memberId, password, userInfo, fbAccountList);
										} else {
											//로그아웃
											
											if(!FacebookSdk.isInitialized()) {
												FacebookSdk.sdkInitialize(getContext().getApplicationContext());
											}
											
											LoginManager login = LoginManager.getInstance();
											if(login != null) {
												login.logOut();
											}
										}
									}
								});
							} else if(returnCode == 10172) {
								
								Stove.setAccessToken(context, loginResult.getAccess_token());
								
								String unregisterDate = loginResult.getWithdrawal_dt();
								
								// A successful withdrawal cancel retries through the overload
								// without userInfo, so a 10102 from that retry shows the mismatch
								// dialog rather than TERMS_JOIN.
								StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, unregisterDate, new StoveUtils.OnUnregistAccountListener() {
									
									@Override
									public void onUnregistCancelByUser() {
									}
									
									@Override
									public void onUnregistCancel(boolean isSuccess) {
										if(isSuccess) {
											//탈퇴 취소 성공
											requestLogin(context, requestId, joinType, memberId, password, fbAccountList);
										}
									}
									
									@Override
									public void onUnregistManualLogin() {
										
									}
								});
							} else if(returnCode == 10102) {
								
								// For join types 2 and 9, code 10102 becomes a TERMS_JOIN request
								// that carries every login argument in a Bundle; other join types
								// get the mismatch dialog.
								if(joinType == 2 || joinType == 9) {
									
									Bundle extras = new Bundle();
									// These key names are what the TERMS_JOIN handler receives, so
									// renaming one changes the data it gets.
									extras.putString("stove_request_id", requestId);
									extras.putString("stove_member_id", memberId);
									extras.putString("stove_password", password);
									extras.putInt("stove_join_type", joinType);
									extras.putParcelable("stove_user_info", userInfo);
									// The list passed in must be null or an ArrayList for this
									// cast to succeed.
									extras.putParcelableArrayList("stove_fb_account_info", (ArrayList<? extends Parcelable>)fbAccountList);
									
									// The try guards the hand-off to the host; an exception from
									// the host's onReceive is printed and the request ends there.
									try {
										displayPalmpleUI(requestId, "com.palmple.action.TERMS_JOIN" , extras);
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(S.getString(getActivity(), "login_alert_error_mismatch_logininfo"));
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
											new DialogInterface.OnClickListener() {
												@Override public void onClick(final DialogInterface dialog, final int id) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
							} else if(loginResult.getReturn_code() ==  10122) {
								NoticeInfo noticeInfo = loginResult.getNotice_info();
								listener.onReceive(requestId , "com.palmple.action.BAN" , StoveGson.gson.toJson(noticeInfo));
							} else {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(returnMessage);
								builder.setCancelable(false);
								builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											@Override public void onClick(final DialogInterface dialog, final int id) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						}
					}
					
					@Override public void onLoadFail(int returnCode, String returnMessage) {
						StoveProgress.destroyProgressBar();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}));
	}

	protected void requestEasyLogin(final Context context, final String requestId,
			String refreshKey, final LoadTask
			.OnLoadListener<AutoLoginResult> callBack) {
		// The loader gets an explicit refresh key and the caller's callBack directly, so callBack
		// must remove this progress bar and handle every return code itself.
		StoveProgress.createProgressBar(context, false);
		LoadManager.startLoad(new AutoLoginLoader(context,  refreshKey, callBack));
	}

	/**
	 * On code 0 the local session is cleared with Stove.afterLogout, a logout event is published
	 * and the activity closed; any other answer, a null result or a load failure only shows a
	 * dialog.
	 */
	protected void requestLogout(final Context context, final String requestId, String middleCode) {

		StoveProgress.createProgressBar(context, false);
		
		LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
			@Override public void onLoadSuccess(LogoutResult logoutResult) {
				
				StoveProgress.destroyProgressBar();
				
				if(logoutResult != null) {
					
					int returnCode = logoutResult.getReturn_code();
					String returnMessage = logoutResult.getReturn_message();
					
					if(logoutResult.getReturn_code() == 0) {

						// For account type 9 a Google client is built and connected only to clear
						// the Google Plus default account; connect() returns at once, so the
						// clearing happens in onConnected after the steps below have run.
						if(Stove.getAccountType() == 9) {
							GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
								@Override
								public void onConnectionSuspended(int i) {
									StoveLogger.d(TAG, "onConnectionSuspended " + i);
								}
								
								@Override
								public void onConnected(Bundle bundle) {
									StoveLogger.d(TAG, "onConnected");
									Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
									mGoogleApiClient.disconnect();
								}
							};
							
							mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Plus.API).addConnectionCallbacks(connectionCallbacks).addScope(new Scope("profile")).build();
							mGoogleApiClient.connect();
						}
						
						// afterLogout runs whether or not the Google client has connected yet.
						Stove.afterLogout(context);
						
						StoveToast.showDevToast(context, "Logout", returnCode, returnMessage);
						StoveNotifier.notifyLogout(new LogoutModel(requestId, returnCode, returnMessage));

						if(null != getActivity() && !getActivity().isFinishing()) {
							getActivity().finish();
						}
					} else {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Network Error");
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
							new DialogInterface.OnClickListener() {
								@Override public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
			
			@Override public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(returnMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
						new DialogInterface.OnClickListener() {
							@Override public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		}));
	}

	/**
	 * Withdraws the account; the flow mirrors requestLogout, publishing an unregister event
	 * instead of a logout event after clearing the session.
	 */
	protected void requestUnregister(final Context context, final String requestId, String middleCode) {
		
		StoveProgress.createProgressBar(context, false);
		
		LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {

			@Override
			public void onLoadSuccess(UnregisterResult unregisterResult) {
				
				StoveProgress.destroyProgressBar();

				if(unregisterResult != null) {
					int returnCode = unregisterResult.getReturn_code();
					String returnMessage = unregisterResult.getReturn_message();
					if(unregisterResult.getReturn_code() == 0) {
						
						if(Stove.getAccountType() == 9) {
							GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
								@Override
								public void onConnectionSuspended(int i) {
									StoveLogger.d(TAG, "onConnectionSuspended " + i);
								}
								
								@Override
								public void onConnected(Bundle bundle) {
									StoveLogger.d(TAG, "onConnected");
									Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
									// Beyond clearing the default account, Google access is
									// revoked before the final disconnect, so account type 9 also
									// loses its Google authorization.
									Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
									
									mGoogleApiClient.disconnect();
								}
							};
							
							mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Plus.API).addConnectionCallbacks(connectionCallbacks).addScope(new Scope("profile")).build();
							mGoogleApiClient.connect();
						}
						
						Stove.afterLogout(context);
						
						StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
						StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));

						if(null != getActivity() && !getActivity().isFinishing()) {
							getActivity().finish();
						}
						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									@Override public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Network Error");
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
							new DialogInterface.OnClickListener() {
								@Override public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(returnMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		}));
	}

	/**
	 * The parameter named listener shadows the field, so the result reaches the caller's callback,
	 * not the host activity; that callback must remove the progress bar shown here.
	 */
	protected void requestFindPassword(final Context context, String memberID,
			LoadTask.OnLoadListener<BaseResult> listener) {

		StoveProgress.createProgressBar(getActivity(), false);

		LoadManager.startLoad(new FindPasswordLoader(context, memberID, listener));
	}

	/**
	 * Makes profile image slot 2, 3 or 4 the main image (PUT {"slot": n}); the answer carries the
	 * four images in their new order. Like requestFindPassword, results go only to the caller's
	 * listener, which must dismiss the progress bar shown here. A failed request answers
	 * onLoadSuccess(null).
	 */
	protected void requestSwitchProfile(final Context context, final int slot,
			LoadTask.OnLoadListener<SwitchProfileResult> listener) {

		StoveProgress.createProgressBar(getActivity(), false);

		LoadManager.startLoad(new LoadTask<SwitchProfileResult>(listener) {
			@Override
			public SwitchProfileResult onTask() {
				StoveLogger.d(TAG, "requestSwitchProfile() slot : " + slot);
				HashMap<String, Integer> body = new HashMap<String, Integer>();
				body.put("slot", slot);
				try {
					return (SwitchProfileResult) new StoveUrlRequest()
							.requestPut(context, StoveURL.STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE, body,
									SwitchProfileResult.class, true);
				} catch (Exception e) {
					// Every exception, whatever its cause, is reported as 39001 with "Network
					// Error." through loadFail before null is returned.
					loadFail(39001, "Network Error.");
					return null;
				}
			}
		});
	}

	/**
	 * Publishes a login outcome: with no account the result is reported as is and the activity
	 * stays open, which is how 39001, 39003 and loader failures reach the caller; with an account
	 * it also saves tokens and closes the activity.
	 */
	protected void notifyLogin(Context context, String requestId, int returnCode, String return_message,
			AccountInfo accountInfo) {

		if(accountInfo == null) {
			StoveToast.showDevToast(context, "Login", returnCode, return_message);
			StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, return_message));
		} else {
			// The refresh token is always saved to StoveShare; account type 1 also joins the
			// recent-login list, type 0 also keeps its token as the guest refresh token, and other
			// types get neither.
			StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());

			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(accountInfo.getAccount_type());
			
			if(accountInfo.getAccount_type() == 1) {
				
				StoveFile.addRecentLoginInfo(accountInfo);
			} else if(accountInfo.getAccount_type() == 0) {
				StoveFile.setGuestRefreshToken(accountInfo.getRefresh_token());
			}
			
			String memberId = accountInfo.getMemberId();
			// A null or empty member id becomes "", so the published LoginInfo never carries a
			// null member id from this method.
			if(TextUtils.isEmpty(memberId)) {
				loginInfo.setMemberId("");
			} else {
				loginInfo.setMemberId(accountInfo.getMemberId());
			}

			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
			loginInfo.setGame_access_token(accountInfo.getGame_access_token());
			StoveToast.showDevToast(context, "Login", returnCode, return_message);
			StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, return_message, loginInfo));

			// The activity is closed only after the notification, and only if it exists and is not
			// already finishing.
			if(null != getActivity() && !getActivity().isFinishing()) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Compares raw pixel sizes of the default display; a square display counts as portrait because
	 * equal sides fail the greater-than test.
	 */
	protected boolean isNowLandscape() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return (dm.widthPixels > dm.heightPixels);
	}
	
	// Square layout sized to the shorter screen side minus 11%
	protected void setHomeBaseLayout(ViewGroup baseLayout) {
		// These LinearLayout params suit a LinearLayout parent; setHomeLayoutSize computes the
		// same size as FrameLayout params.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int ViewWidth;
		int ViewHeight;
		// Landscape example at 1920x1080: 1080 * 0.11 = 118.8, 1080 - 118.8 = 961.2, cast to 961,
		// giving a 961x961 square.
		if(isNowLandscape()) {
			double retio = dm.heightPixels * 0.11;
			ViewWidth = (int) (dm.heightPixels - retio);
			ViewHeight = ViewWidth;
			
		} else {
			double retio = dm.widthPixels * 0.11;
			ViewWidth = (int) (dm.widthPixels - retio);
			ViewHeight = ViewWidth;
			
		}
		
		StoveLogger.d(TAG, "ViewWidth = " + ViewWidth + " ViewHeight = " + ViewHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewWidth, ViewHeight);
		baseLayout.setLayoutParams(params);
	}

	/**
	 * Same square size as setHomeBaseLayout but as FrameLayout params with Gravity.CENTER, so the
	 * layout sits centred in a FrameLayout parent.
	 */
	protected void setHomeLayoutSize(RelativeLayout layout) {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int ViewWidth;
		int ViewHeight;
		if(isNowLandscape()) {
			double retio = dm.heightPixels * 0.11;
			ViewWidth = (int) (dm.heightPixels - retio);
			ViewHeight = ViewWidth;

		} else {
			// Portrait example at 720x1280: 720 * 0.11 = 79.2, 720 - 79.2 = 640.8, cast to 640,
			// giving a 640x640 square.
			double retio = dm.widthPixels * 0.11;
			ViewWidth = (int) (dm.widthPixels - retio);
			ViewHeight = ViewWidth;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewWidth, ViewHeight, Gravity.CENTER);
		layout.setLayoutParams(params);
	}

	protected void goToFirstMenu() {
		// Pops every back-stack entry, then puts the first fragment the manager lists back into
		// the container; with an empty back stack nothing happens.
		int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
		if(count > 0) {
			// popBackStack only enqueues each pop, so the loop runs a fixed count times rather
			// than until the count drops, and getFragments below still reflects the state before
			// the pops run.
			for(int i=0; i<count; i++) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
			getActivity().getSupportFragmentManager().beginTransaction().replace(S.getIdsId(getActivity(), "palmple_container"),
					fragments.get(0)).commit();
		}
	}

	protected void removeBeforeFragments() {
		// The same queued pops as goToFirstMenu without restoring a fragment; they run after this
		// method returns.
		int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
		if(count > 0) {
			for(int i=0; i<count; i++) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void finish() {
		// Guards calls made after detach, when getActivity() returns null.
		if(getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Both calls are static and take no fragment argument; they end any load still running
		// through LoadManager and remove a progress bar a request may have left showing before
		// super.onDestroy.
		LoadManager.cancel();
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
