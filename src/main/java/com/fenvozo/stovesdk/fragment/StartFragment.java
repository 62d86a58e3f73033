/*
 * Shows the start screen where the user picks one of four sign-in paths (Stove account, Facebook,
 * Google or guest) and drives each path up to the inherited requestLogin, requestEasyLogin or
 * displayPalmpleUI calls. The screen is built in code for landscape or portrait and rebuilt on
 * orientation changes, and each rebuild reassigns the button fields that the click listener
 * compares against. The Facebook and Google paths write the id, password and name into shared
 * fields before calling requestLogin, and both pass the Facebook business-id list. The Google path
 * needs a fixed order: the GET_ACCOUNTS runtime permission, then connect, then an optional
 * resolution activity, and finally a reconnect from onActivityResult. Facebook results only reach
 * the LoginManager callback registered in onCreate because onActivityResult forwards them to
 * mCallbackManager.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends StoveCoreFragment {
    private final String TAG = StartFragment.class.getSimpleName();

    /**
     * These views are created anew by each draw*Layout call, and clickListener matches clicks by
     * reference against them, so they must always hold the views currently on screen.
     */
    private RelativeLayout rlBackground, rlStove, rlGoogle;
    private LoginButton btnFacebook;
    private TextView tvGuest;
    private boolean isFirstTryLogin = false;
    private CallbackManager mCallbackManager;
    /**
     * Request code passed to startResolutionForResult. onActivityResult treats a result with this
     * code as the end of a Google sign-in resolution.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Request code for the GET_ACCOUNTS runtime permission, matched in onRequestPermissionsResult.
     * It is public so it can also be matched outside this class.
     */
    public static final int REQUEST_PERMISSION_GET_ACCOUNT = 103;

    /**
     * Read from the activity intent in onCreateView and passed on every login call and listener
     * event. It stays null if the intent has no "palmple_requestid" extra.
     */
    private String requestId;

    /* Facebook */
    private String mEmail;

    /**
     * Shared by the Google and Facebook paths. Google stores the account name here, and Facebook
     * stores the Graph "id". Each path overwrites it just before calling requestLogin.
     */
    private String mMemberId;
    /**
     * Only the Facebook path sets this, to the current access token string. The Google path passes
     * mMemberId as the password instead.
     */
    private String mPassword;
    private String mAccountName;
    /**
     * Filled from the Facebook "/me/ids_for_business" response with one entry per app (its id and
     * app id). It is passed to requestLogin by both the Facebook and the Google paths, so a Google
     * login carries whatever entries the last Facebook login left, or an empty list.
     */
    private List<FbAccountInfo> mFbAccountList = new ArrayList<>();

    /**
     * Single click handler for the Stove, Google and guest buttons. The Facebook LoginButton is
     * not routed here; it starts its own login, whose result comes back through the LoginManager
     * callback registered in onCreate.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == rlStove) {
                // The Stove path swaps in LoginFragment inside the "palmple_container" view and
                // tags the transaction with this class name.
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new LoginFragment(), StartFragment.class.getName());
            } else if (view == rlGoogle) {
                // GoogleApiClient.connect does nothing on a client that is already connected.
                // Disconnecting first makes the later connect produce a fresh onConnected or
                // onConnectionFailed, so a second tap logs in again.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                // On API 23 and later, GET_ACCOUNTS must be granted at runtime. If it is missing,
                // the permission is requested and login resumes from onRequestPermissionsResult
                // (or startPermissionResult). Both rationale branches issue the same request and
                // differ only in the log line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = PackageManager.PERMISSION_GRANTED;
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        permissionCheck = PackageManager.PERMISSION_GRANTED;
                    } else {
                        permissionCheck = PackageManager.PERMISSION_DENIED;
                    }

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS) == false) {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNT);
                        } else {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNT);
                        }
                    } else {
                        googleReqeustLogin();
                    }
                } else {
                    // Below API 23 the permission is granted at install time, so login starts at
                    // once.
                    googleReqeustLogin();
                }
            } else if (view == tvGuest) {
                // The guest path first shows a non-cancelable notice. Only the confirm button
                // continues, and the cancel button just dismisses the dialog.
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
                ad.setMessage(S.getString(getActivity(), "main_alert_notice_guest_aos"));
                ad.setCancelable(false);
                ad.setPositiveButton(S.getStringId(getActivity(), "main_alert_notice_guest_aos_button_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // A stored guest record means an earlier guest account exists. It is
                        // resumed with its saved refresh token instead of showing the terms screen
                        // again.
                        if (StoveFile.existGuestInfo()) {
                            StoveLogger.i(TAG, "Exist GuestInfo");

                            requestEasyLogin(getActivity(), requestId, StoveFile.getGuestRefreshToken(), new LoadTask.OnLoadListener<AutoLoginResult>() {
                                @Override
                                public void onLoadSuccess(AutoLoginResult result) {
                                    // Destory Progress Bar
                                    StoveProgress.destroyProgressBar();

                                    // Both callbacks remove the progress bar first. A null result
                                    // then ends the flow silently, with no dialog and no event
                                    // sent to the listener.
                                    if (result != null) {
                                        int returnCode = result.getReturn_code();
                                        String returnMessage = result.getReturn_message();

                                        // Return code 0 is success. Non-zero codes either raise
                                        // the BAN action or show the server's return_message in a
                                        // dialog.
                                        if (returnCode == 0) {
                                            NoticeInfo noticeInfo = result.getNotice_info();
                                            UpdateInfo updateInfo = result.getUpdate_info();

                                            // Precedence on success is notice, then update, then
                                            // account. In the update condition && binds tighter
                                            // than ||, so update code 2 always reports, while code
                                            // 1 reports only when Stove.getUpdateCancelState() is
                                            // false. For example, with code 1 and a cancelled
                                            // update, the flow falls through to the account
                                            // branch.
                                            if (noticeInfo != null) {
                                                StoveLogger.d(TAG, "NoticeMessage!!");
                                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                            } else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                                                StoveLogger.d(TAG, "UpdateMessage!!");
                                                listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                            } else {
                                                AccountInfo accInfo = result.getAccount_info();

                                                // Without account info a successful result sends no
                                                // event at all. Otherwise the account, access token
                                                // and expiry are stored in Stove before the listener
                                                // hears anything.
                                                if (accInfo != null) {
                                                    Stove.setAccountInfo(accInfo);
                                                    Stove.setAccessToken(getActivity(), result.getAccess_token());
                                                    Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                                    Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

                                                    // Outside heartbeat-test mode the heartbeat interval
                                                    // is half the token lifetime, using integer
                                                    // division. For example, expires_in "3600" gives
                                                    // 1800 and "7" gives 3. In test mode HEART_BEAT_TIME
                                                    // is left untouched, and a first play ("Y") raises
                                                    // the TERMS action instead.
                                                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                                                    } else {
                                                        if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                                            listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                                                        }
                                                    }

                                                    // This check runs in both modes after the heartbeat
                                                    // step. In test mode a first-play user with no
                                                    // policy agreement therefore gets both the TERMS and
                                                    // the TERMS_GUEST events, and notifyLogin is only
                                                    // reached once the policy flag is not "N".
                                                    if ("N".equals(accInfo.getPolicy_agreement_yn())) {
                                                        listener.onReceive(requestId, "com.palmple.action.TERMS_GUEST", null);
                                                    } else {
                                                        notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
                                                    }
                                                }
                                            }
                                        } else if (returnCode == 10122) {
                                            // For this return code the notice info is forwarded
                                            // with the BAN action instead of being shown here. It
                                            // may be null, and it is serialized as given.
                                            NoticeInfo noticeInfo = result.getNotice_info();

                                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                        } else {
                                            // Any other non-zero code shows the server message in
                                            // a dialog that can only be closed with the confirm
                                            // button.
                                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                            ad.setMessage(returnMessage);
                                            ad.setCancelable(false);
                                            ad.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            ad.show();
                                        }
                                    }
                                }

                                @Override
                                public void onLoadFail(int returnCode, String returnMessage) {
                                    // Destory Progress Bar
                                    StoveProgress.destroyProgressBar();

                                    // A transport or load failure is shown with the same
                                    // confirm-only dialog, using the message the loader supplied.
                                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                    ad.setMessage(returnMessage);
                                    ad.setCancelable(false);
                                    ad.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ad.show();
                                }
                            });
                        } else {
                            StoveLogger.i(TAG, "Not Exist GuestInfo");
                            // With no stored guest record, the guest terms screen is opened
                            // directly through displayPalmpleUI rather than through the listener.
                            displayPalmpleUI(requestId, "com.palmple.action.TERMS_GUEST", null);
                        }
                    }
                }).setNegativeButton(S.getStringId(getActivity(), "main_alert_notice_guest_aos_button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialogInterface.dismiss();
                    }
                });
                ad.show();
            }
        }
    };

    /**
     * Google+ Setting
     */
    private boolean mIsResolving = false;
    /**
     * mShouldResolve is true only between a user-started Google login and its first success, so
     * connection failures outside that window are just logged. mIsResolving is true while a
     * resolution activity is open, which stops a second resolution from starting until
     * onActivityResult clears it.
     */
    private boolean mShouldResolve = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Success handler for the Google client. It sends the Google account to requestLogin with
     * login type 9.
     */
    private GoogleApiClient.ConnectionCallbacks onConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int cause) {
            StoveLogger.d(TAG, "onConnectionSuspended " + cause);
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // The account name becomes both the member id and the password in the requestLogin
            // call below.
            mMemberId = Plus.AccountApi.getAccountName(mGoogleApiClient);

            StoveLogger.d(TAG, "onConnected mMemberId:" + mMemberId);

            // If the current person is unavailable, mAccountName keeps whatever value it held
            // before, which may be null or a name from an earlier Facebook login.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                mAccountName = person.getDisplayName();
                StoveLogger.d(TAG, "onConnected:" + mAccountName);
            }

            // Cleared so that a later connection failure on this client does not open the
            // resolution UI again.
            mShouldResolve = false;

            // login type 9: Google
            requestLogin(getActivity(), requestId, 9, mMemberId, mMemberId, new UserInfo(mMemberId, mAccountName), mFbAccountList);
        }
    };
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            StoveLogger.d(TAG, "onConnectionFailed:" + result);

            // A resolution is attempted only while a user-started login is pending and no
            // resolution activity is already open. In every other case the failure is only logged.
            if (!mIsResolving && mShouldResolve) {
                if (result.hasResolution()) {
                    try {
                        StoveLogger.d(TAG, "Show RC_SIGN_IN");
                        StoveProgress.destroyProgressBar();
                        // The progress bar is removed before the sign-in activity covers the
                        // screen. The outcome returns through onActivityResult with RC_SIGN_IN,
                        // which reconnects.
                        result.startResolutionForResult(getActivity(), RC_SIGN_IN);
                        mIsResolving = true;
                    } catch (IntentSender.SendIntentException e) {
                        // If the resolution intent cannot be sent, the flag is cleared and connect
                        // is retried at once. A repeat failure comes back through this same
                        // handler.
                        StoveLogger.e(TAG, "Could not resolve ConnectionResult.");
                        mIsResolving = false;
                        mGoogleApiClient.connect();
                    }
                } else {
                    StoveLogger.d(TAG, "Show Error Dialog");
                }
            } else {
                StoveLogger.d(TAG, "Show Sign out UI");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");

        // The Google client is built once per fragment instance with the Plus API and the profile
        // scope. It is only connected on demand by googleReqeustLogin and onActivityResult.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(onConnectionCallback).addOnConnectionFailedListener(onConnectionFailedListener).addApi(Plus.API).addScope(new Scope(Scopes.PROFILE)).build();

        FacebookSdk.sdkInitialize(getContext().getApplicationContext());

        LoginManager loginManager = LoginManager.getInstance();

        // Any Facebook session left from before is logged out, so each login here starts fresh and
        // AccessToken.getCurrentAccessToken refers to the new login.
        if (loginManager != null) {
            loginManager.logOut();
        }

        // mCallbackManager only delivers results to this callback if onActivityResult forwards
        // them, which it does as its first step.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                StoveLogger.i(TAG, "Facebook Logged in");

                // Two Graph calls are chained: the business-id request finishes first, then its
                // callback starts the "me" request. This keeps mFbAccountList filled before
                // requestLogin reads it.
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonRes = response.getJSONObject();

                        if (jsonRes != null && jsonRes.has("data")) {
                            try {
                                JSONArray data = jsonRes.getJSONArray("data");

                                // The list is cleared only when a "data" array is present. Without
                                // one, entries from an earlier login stay in the list. A parse
                                // error part-way through keeps the entries added before it.
                                mFbAccountList.clear();

                                // Each entry is expected to have "id" and "app.id". A missing key
                                // throws, which ends the loop and is caught below.
                                for (int i = 0; i < data.length(); i++) {
                                    FbAccountInfo accInfo = new FbAccountInfo();
                                    JSONObject tmp = data.getJSONObject(i);
                                    accInfo.setFbId(tmp.getString("id"));
                                    accInfo.setAppId(tmp.getJSONObject("app").getString("id"));

                                    mFbAccountList.add(accInfo);
                                }
                            } catch (Exception e) {
                                StoveLogger.e(TAG, "", e);
                            }
                        }

                        // The "me" request runs whether or not the business-id step succeeded, so
                        // login continues even with an empty or stale list.
                        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    if (object != null) {

                                        // Email is optional in the Graph response and becomes an
                                        // empty string when it is absent. "id" and "name" are
                                        // required, and a missing one throws JSONException, which
                                        // ends in the retry toast.
                                        if (object.has("email")) {
                                            mEmail = object.getString("email");
                                        } else {
                                            mEmail = "";
                                        }

                                        mMemberId = object.getString("id");
                                        // The Facebook access token string is sent as the password
                                        // for login type 2.
                                        mPassword = AccessToken.getCurrentAccessToken().getToken();
                                        mAccountName = object.getString("name");

                                        // login type 2: Facebook
                                        requestLogin(getContext(), requestId, 2, mMemberId, mPassword, new UserInfo(mEmail, mAccountName), mFbAccountList);
                                        // Returning here skips the retry toast. The toast is
                                        // reached only when the user object is null or parsing
                                        // failed.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    StoveLogger.e(TAG, "Facebook MeRequest Parse Error.");
                                }

                                StoveToast.showToast(getActivity(), "Facebook UserInfo is Null. Retry facebook login");
                            }
                        }).executeAsync();
                    }
                }).executeAsync();
            }

            @Override
            public void onError(FacebookException e) {
                // On error, any partial session is logged out so the next attempt starts clean.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

                StoveToast.showToast(getActivity(), "Facebook UserInfo is Null. Retry facebook login");
            }

            @Override
            public void onCancel() {
                StoveToast.showToast(getActivity(), "Facebook login canceled.");
            }
        });

        super.onCreate(savedInstanceState);
    }

    /**
     * Sizes the popup from the screen's pixel metrics, which gives a square in portrait and a
     * slightly wider box in landscape. For example, landscape at 1080 px tall gives height 1080 -
     * 162 = 918 and width (int)(918 * 1.1) = 1009. Portrait at 1080 px wide gives width 1080 - 108
     * = 972 and height 972.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int width = 0;
        int height = 0;

        /* setting padding */
        if (isLandscape) {
            height = (int) (matrix.heightPixels - matrix.heightPixels * 0.15);
            width = (int) (((double) height) * 1.1);
        } else {
            width = (int) (matrix.widthPixels - (double) matrix.widthPixels * 0.1);
            height = width * 1;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Builds the landscape popup and assigns rlBackground, rlStove, btnFacebook, rlGoogle and
     * tvGuest, which layoutInit and clickListener use afterwards.
     */
    private RelativeLayout drawLandscapeLayout() {
        rlBackground = new RelativeLayout(getActivity());

        /* setting padding */
        setLayoutSize(rlBackground, true);

        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        int width = 550;
        int height = 500;

        // Every addView position below is in the 550 x 500 units given to this ScalableLayout, not
        // in pixels.
        ScalableLayout slBody = new ScalableLayout(getActivity(), width, height);

        int prevWidth = 0;

        /* TITLE - MEMBER ICON */
        {
            int titleSize = 97;

            ImageView ivTitle = new ImageView(getActivity());
            ivTitle.setBackgroundResource(S.getDrawableId(getActivity(), "icon_member"));

            slBody.addView(ivTitle, 225, 40, titleSize, 99);
        }

        /* TITLE - TEXT */
        {
            int titleHeight = 60;

            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(S.getStringId(getActivity(), "main_ui_label_selectstart"));
            tvTitle.setTextColor(Color.parseColor("#ec6e19"));
            tvTitle.setGravity(Gravity.CENTER);

            slBody.addView(tvTitle, 0, 135, width, titleHeight);
            slBody.setScale_TextSize(tvTitle, 35);
        }

        // The three 155-unit buttons share row y=220. Each x advances by 122 + 40 = 162, giving
        // 40, 202 and 364. The last button ends at 519, inside the 550-unit width, and each icon
        // sits 27 units in from its button's corner.
        int x = 40;
        int y = 220;

        /* BUTTON - STOVE */
        {
            int size = 155;
            ImageView ivLogin;

            rlStove = new RelativeLayout(getActivity());
            rlStove.setClickable(true);
            rlStove.setPadding(0, 0, 0, 0);
            rlStove.setBackgroundResource(S.getDrawableId(getActivity(), "btn_stove_normal"));
            slBody.addView(rlStove, x, y, size, size);

            ivLogin = new ImageView(getActivity());
            ivLogin.setImageResource(S.getDrawableId(getActivity(), "icon_stove_temp"));
            slBody.addView(ivLogin, x + 27, y + 27, 100, 100);

            prevWidth = x;
        }

        /* BUTTON - FACEBOOK */
        {
            // prevWidth holds the Stove button's x, not a width, so the Facebook button starts 162
            // units after it.
            x = prevWidth + 122 + 40;

            ImageView ivFacebook;

            btnFacebook = new LoginButton(getActivity(), true);
            btnFacebook.setPadding(0, 0, 0, 0);
            btnFacebook.setBackgroundResource(S.getDrawableId(getActivity(), "btn_facebook_normal"));
            btnFacebook.setCompoundDrawables(null, null, null, null);
            slBody.addView(btnFacebook, x, y, 155, 155);

            ivFacebook = new ImageView(getActivity());
            ivFacebook.setImageResource(S.getDrawableId(getActivity(), "icon_facebook_temp"));
            slBody.addView(ivFacebook, x + 27, y + 27, 100, 100);
        }

        /* BUTTON - GOOGLE */
        {
            x = x + 122 + 40;

            ImageView ivGooglePlus;

            rlGoogle = new RelativeLayout(getActivity());
            rlGoogle.setClickable(true);
            rlGoogle.setPadding(0, 0, 0, 0);
            rlGoogle.setBackgroundResource(S.getDrawableId(getActivity(), "btn_google_dark_normal"));
            slBody.addView(rlGoogle, x, y, 155, 155);

            ivGooglePlus = new ImageView(getActivity());
            ivGooglePlus.setImageResource(S.getDrawableId(getActivity(), "icon_google_temp"));
            slBody.addView(ivGooglePlus, x + 27, y + 27, 100, 100);
        }

        /* BUTTON - GUEST */
        {
            int textViewWidth = 400;
            int textViewHeight = 50;

            tvGuest = new TextView(getActivity());
            tvGuest.setClickable(true);
            tvGuest.setText(S.getStringId(getActivity(), "main_ui_button_guestlogin"));
            tvGuest.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            tvGuest.setGravity(Gravity.CENTER);

            // The guest link sits at a fixed x of 77 in the 550-unit width, below the button row.
            slBody.addView(tvGuest, 77, 410, textViewWidth, textViewHeight);
            slBody.setScale_TextSize(tvGuest, 27);
        }

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Portrait version of drawLandscapeLayout on a square 500 x 500 body. It assigns the same
     * fields, with smaller buttons and spacing.
     */
    private RelativeLayout drawPortraitLayout() {
        rlBackground = new RelativeLayout(getActivity());

        /* setting padding */
        setLayoutSize(rlBackground, false);

        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        int width = 500;
        int height = 500;

        ScalableLayout slBody = new ScalableLayout(getActivity(), width, height);

        int prevWidth = 0;

        /* TITLE - MEMBER ICON */
        {
            int titleSize = 97;

            ImageView ivTitle = new ImageView(getActivity());
            ivTitle.setBackgroundResource(S.getDrawableId(getActivity(), "icon_member"));

            slBody.addView(ivTitle, 200, 40, titleSize, 99);
        }

        /* TITLE - TEXT */
        {
            int titleHeight = 60;

            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(S.getStringId(getActivity(), "main_ui_label_selectstart"));
            tvTitle.setTextColor(Color.parseColor("#ec6e19"));
            tvTitle.setGravity(Gravity.CENTER);

            slBody.addView(tvTitle, 0, 135, width, titleHeight);
            slBody.setScale_TextSize(tvTitle, 33);
        }

        // The three 150-unit buttons start at x=22 and step by 135 + 22 = 157, giving 22, 179 and
        // 336. The last one ends at 486 of 500, and each icon is inset 25 units so its 100-unit
        // image is centred.
        int x = 22;
        int y = 220;

        /* BUTTON - STOVE */
        {
            int size = 150;
            ImageView ivLogin;

            rlStove = new RelativeLayout(getActivity());
            rlStove.setClickable(true);
            rlStove.setBackgroundResource(S.getDrawableId(getActivity(), "btn_stove_normal"));
            slBody.addView(rlStove, x, y, size, size);

            ivLogin = new ImageView(getActivity());
            ivLogin.setScaleType(ImageView.ScaleType.FIT_XY);
            ivLogin.setImageResource(S.getDrawableId(getActivity(), "icon_stove_temp"));
            slBody.addView(ivLogin, x + 25, y + 25, 100, 100);

            prevWidth = x;
        }

        /* BUTTON - FACEBOOK */
        {
            x = prevWidth + 135 + 22;

            ImageView ivFacebook;

            btnFacebook = new LoginButton(getActivity(), true);
            btnFacebook.setBackgroundResource(S.getDrawableId(getActivity(), "btn_facebook_normal"));
            btnFacebook.setCompoundDrawables(null, null, null, null);
            slBody.addView(btnFacebook, x, y, 150, 150);

            ivFacebook = new ImageView(getActivity());
            ivFacebook.setScaleType(ImageView.ScaleType.FIT_XY);
            ivFacebook.setImageResource(S.getDrawableId(getActivity(), "icon_facebook_temp"));
            slBody.addView(ivFacebook, x + 25, y + 25, 100, 100);
        }

        /* BUTTON - GOOGLE */
        {
            x = x + 135 + 22;

            ImageView ivGooglePlus;

            rlGoogle = new RelativeLayout(getActivity());
            rlGoogle.setClickable(true);
            rlGoogle.setBackgroundResource(S.getDrawableId(getActivity(), "btn_google_dark_normal"));
            slBody.addView(rlGoogle, x, y, 150, 150);

            ivGooglePlus = new ImageView(getActivity());
            ivGooglePlus.setScaleType(ImageView.ScaleType.FIT_XY);
            ivGooglePlus.setImageResource(S.getDrawableId(getActivity(), "icon_google_temp"));
            slBody.addView(ivGooglePlus, x + 25, y + 25, 100, 100);
        }

        /* BUTTON - GUEST */
        {
            int textViewWidth = 400;
            int textViewHeight = 50;

            tvGuest = new TextView(getActivity());
            tvGuest.setClickable(true);
            tvGuest.setText(S.getStringId(getActivity(), "main_ui_button_guestlogin"));
            tvGuest.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            tvGuest.setGravity(Gravity.CENTER);

            // Centred horizontally: 500/2 - 400/2 = 50.
            slBody.addView(tvGuest, (width / 2) - (textViewWidth / 2), 410, textViewWidth, textViewHeight);
            slBody.setScale_TextSize(tvGuest, 25);
        }

        rlBackground.addView(slBody);

        return rlBackground;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestId comes from the hosting activity's intent on every view creation. If the intent
        // is missing, requestId keeps its earlier value.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");

            StoveLogger.i(TAG, requestId);
        }

        // The root is a plain FrameLayout so onConfigurationChanged can cast getView() to
        // FrameLayout and rebuild its children.
        FrameLayout inflateView = new FrameLayout(getActivity());
        layoutInit(inflateView);

        return inflateView;
    }

    /**
     * Draws the layout that fits the current orientation and then attaches the handlers. It must
     * run after drawing, because drawing replaces the button fields with new views that have no
     * listeners.
     */
    private void layoutInit(FrameLayout v) {
        /* orietation 확인 */
        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());
        } else {
            v.addView(drawPortraitLayout());
        }

        /* 버튼 리스너 설정 */
        rlStove.setOnClickListener(clickListener);
        rlGoogle.setOnClickListener(clickListener);
        tvGuest.setOnClickListener(clickListener);

        // Facebook 설정
        btnFacebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * Lets code outside this fragment report the GET_ACCOUNTS outcome. A grant starts Google
     * login, and a denial does nothing here.
     */
    public void startPermissionResult(boolean result) {
        if (result) {
            googleReqeustLogin();
        }
    }

    /**
     * Only called when the activity handles configuration changes itself. The whole popup is then
     * rebuilt for the new orientation instead of the fragment being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        populateViewForOrientation((FrameLayout) getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // permissions and grantResults are parallel arrays. A denied GET_ACCOUNTS shows the
        // need-permission dialog and a grant starts Google login. An empty result, as when the
        // request is interrupted, does neither.
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_ACCOUNT:
                for (int i = 0; i < grantResults.length; i++) {
                    if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        StoveSdk.getInstance().showNeedPermissionDialog(getActivity(), null);
                    } else if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        googleReqeustLogin();
                    }
                }
                break;
        }
    }

    /**
     * Drops the old views and builds the new ones. The button fields and rlBackground then point
     * at the new views, and the old ones are no longer referenced.
     */
    private void populateViewForOrientation(FrameLayout viewGroup) {
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Forwarded first and for every request code, so Facebook LoginButton results reach the
        // callback registered in onCreate.
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);

        // Return from the Google resolution started in onConnectionFailed. If the user completed
        // it, a progress bar covers the reconnect. If they cancelled, mShouldResolve is cleared,
        // so the failure from the reconnect is only logged and no resolution is shown again.
        if (requestCode == RC_SIGN_IN) {
            if (Activity.RESULT_OK == responseCode) {
                /*Create Progress Bar*/
                StoveProgress.createProgressBar(getActivity(), false);
            } else {
                mShouldResolve = false;
            }
            // In both cases the resolution is over, and the reconnect reports back through
            // onConnected or onConnectionFailed.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }

        super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Removes any progress bar still showing so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        // Destory Progress Bar
        StoveProgress.destroyProgressBar();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // rlBackground is null until onCreateView has built a layout, hence the check. The popup
        // is hidden while paused and shown again in onResume.
        if (rlBackground != null)
            rlBackground.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (rlBackground != null)
            rlBackground.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks this connect as user-started so that a failure may open the resolution UI. Results
     * arrive in onConnectionCallback or onConnectionFailedListener.
     */
    private void googleReqeustLogin() {
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }
}
