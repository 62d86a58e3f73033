/*
 * Shows an SMS-consent popup during login, then either sends the user on to the login screens or
 * tries automatic login with a stored refresh token. onCreateView reads the request id from the
 * host intent and builds a FrameLayout holding a single landscape or portrait card. The agree
 * button stays disabled until the checkbox is ticked and, on API 23 and above, phone-state
 * permission is held; SmsAgeeMentPermissionResult takes the outcome of that permission request.
 * Agree (after a confirm dialog) or later stores a Y or N choice, and then clickButton picks the
 * next screen. The isCheck field keeps the tick across orientation rebuilds, which replace every
 * view field.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsAgreeFragment extends StoveCoreFragment {
    private final String TAG = "SmsAgreeFragment";
    private ToggleButton mCheck;
    private Button mBtAgree;
    private Button mBtLater;
    private TextView mTvDetail;
    /**
     * Taken from the "palmple_requestid" intent extra; it stays null when the activity has no
     * intent, and it is passed to every listener.onReceive, notifyLogin and requestEasyLogin call.
     */
    private String requestId;
    /**
     * Mirrors the checkbox state so layoutInit can restore it on the new ToggleButton after a
     * rotation rebuilds the views.
     */
    private boolean isCheck;
    /**
     * Request code passed to ActivityCompat.requestPermissions when the checkbox is ticked without
     * READ_PHONE_STATE granted.
     */
    public static final int REQUEST_PERMISSION_READ_PHONESTATE = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }

        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        layoutInit(flBaseLayout);

        // Funnel event with sub-codes "08","00" marks that the popup was shown; "01" and "02" are
        // sent later for agree and later.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "00"), AnalysisWrapper.ResultCode.Success);
        return flBaseLayout;
    }

    /**
     * Sizes the card to 90% of the screen's short side and derives the other side from a fixed
     * ratio. For example, a 1920x1080 landscape screen gives height 1080-108=972 and width
     * (int)(972*1.1)=1069. A 1080x1920 portrait screen gives width 972 and height
     * (int)(972*1.3)=1263. These match the ScalableLayout design sizes used below.
     */
    private void setLayoutSize(RelativeLayout rlBackground, boolean isLandscape) {
        FrameLayout.LayoutParams llParams;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (isLandscape) {
            height = (int) (height - height * 0.1);
            width = (int) (height * 1.1);
        } else {
            width = (int) (width - width * 0.1);
            height = (int) (width * 1.3);
        }

        llParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        rlBackground.setLayoutParams(llParams);
    }

    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // Design canvas of 1069x972 units; every addView position below is in these units and is
        // scaled to the real card size.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 1069, 972);

        ImageView ivLogo;
        ivLogo = new ImageView(getActivity());
        Glide.with(this).load(Stove.getCompanyImageUrl()).into(ivLogo);
        slBody.addView(ivLogo, 330, 60, 379, 300);
        rlBackground.addView(slBody);

        mCheck = new ToggleButton(getActivity());
        mCheck.setTextOn("");
        mCheck.setTextOff("");
        mCheck.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
        mCheck.setOnCheckedChangeListener(checkChangeListener);
        // The checkbox is created unchecked, so layoutInit's later setChecked(true) counts as a
        // change and fires checkChangeListener.
        slBody.addView(mCheck, 130, 410, 65, 65);

        TextView tvContent = new TextView(getActivity());
        tvContent.setText(String.format(S.getString(getActivity(), "smsagree_ui_label_content"), Stove.getCompanyName()));
        tvContent.setTextColor(Color.BLACK);
        tvContent.setGravity(Gravity.LEFT);
        slBody.addView(tvContent, 210, 390, 729, 150);
        slBody.setScale_TextSize(tvContent, 32);

        mTvDetail = new TextView(getActivity());
        mTvDetail.setClickable(true);
        mTvDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
        mTvDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
        mTvDetail.setIncludeFontPadding(false);
        mTvDetail.setGravity(Gravity.CENTER);
        slBody.addView(mTvDetail, 300, 550, 469, 70);
        slBody.setScale_TextSize(mTvDetail, 45);
        mTvDetail.setOnClickListener(onClickListener);

        mBtAgree = new Button(getActivity());
        mBtAgree.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtAgree.setText(S.getStringId(getActivity(), "useragree_ui_button_agree"));
        mBtAgree.setGravity(Gravity.CENTER);
        mBtAgree.setTextColor(Color.WHITE);
        // Starts dimmed and disabled; only checkChangeListener or SmsAgeeMentPermissionResult
        // turns it back on.
        StoveUtils.setAlpha(mBtAgree, 0.2f);
        mBtAgree.setEnabled(false);
        slBody.addView(mBtAgree, 100, 660, 869, 130);
        slBody.setScale_TextSize(mBtAgree, 46);
        mBtAgree.setOnClickListener(onClickListener);

        mBtLater = new Button(getActivity());
        mBtLater.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtLater.setText(S.getStringId(getActivity(), "smsagree_ui_button_later"));
        mBtLater.setGravity(Gravity.CENTER);
        mBtLater.setTextColor(Color.WHITE);
        slBody.addView(mBtLater, 100, 800, 869, 130);
        slBody.setScale_TextSize(mBtLater, 46);
        mBtLater.setOnClickListener(onClickListener);

        return rlBackground;
    }

    /**
     * Shared by mBtAgree, mTvDetail and mBtLater. Any view other than the first two falls into the
     * final branch, which handles mBtLater.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtAgree) {
                Date now = new Date();
                // Date pattern for year, month and day, prefixed to the dialog message so the
                // consent date is shown to the user.
                SimpleDateFormat simpID = new SimpleDateFormat("yyyy년 MM월 dd일 ");

                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                alert_confirm.setTitle(S.getStringId(getActivity(), "smsagree_ui_dialog_title"));

                StringBuilder sb = new StringBuilder();
                sb.append(simpID.format(now));
                sb.append(S.getString(getActivity(), "smsagree_ui_dialog_message"));
                alert_confirm.setMessage(sb.toString());
                // The confirm dialog has only a positive button and cannot be cancelled. Consent
                // is recorded only when OK is pressed.
                alert_confirm.setCancelable(false);
                alert_confirm.setPositiveButton(S.getStringId(getActivity(), "smsagree_ui_dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The choice is stored before analytics and navigation, so the next screen
                        // already sees "Y".
                        StoveShare.setSmsYn(getContext(), "Y");
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "01"), AnalysisWrapper.ResultCode.Success);
                        clickButton();
                    }
                });
                alert_confirm.show();
            } else if (v == mTvDetail) {
                // Opens the consent detail page in the same container. The URL is built by putting
                // the company id into the STOVE_SERVER_URL_SDKWEB_SMS_AGREE format string.
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new TermsDetailFragment(S.getString(getActivity(), "smsagree_ui_detail_label_content"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_SMS_AGREE, Stove.getCompanyId()), true), TermsFragment.class.getName());
            } else {
                // The later path needs no dialog: it stores "N", logs sub-code "02" and moves on
                // at once.
                StoveShare.setSmsYn(getContext(), "N");
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "02"), AnalysisWrapper.ResultCode.Success);
                clickButton();
            }
        }
    };

    /**
     * Ticking the box enables the agree button right away before API 23, or on API 23 and above
     * when READ_PHONE_STATE is already granted. In that granted case, the phone number is also
     * read and stored. Without the permission, the request is sent and the button stays disabled
     * until SmsAgeeMentPermissionResult reports the result. Unticking always disables and dims the
     * button.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isCheck = isChecked;
            if(isChecked){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermission) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONESTATE);
                        } else {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONESTATE);
                        }
                    } else {
                        // The phone number is read only after the permission check passes.
                        StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));
                        mBtAgree.setEnabled(true);
                        StoveUtils.setAlpha(mBtAgree, 1f);
                    }
                } else {
                    mBtAgree.setEnabled(true);
                    StoveUtils.setAlpha(mBtAgree, 1f);
                }
            }else{
                mBtAgree.setEnabled(false);
                StoveUtils.setAlpha(mBtAgree, 0.2f);
            }
        }
    };

    // Without a stored refresh token, or once auto login was already done, fall back to the login screens
    private void clickButton() {
        // The stored refresh token is read twice, once here and once when passed to
        // requestEasyLogin. A recent-login list with at least one entry leads to
        // EasyLoginFragment; a null or empty list leads to StartFragment.
        if(StoveUtils.isNull(StoveShare.getLoginRefreshToken(getActivity()))||StoveShare.getSmsAutoLoginFlag(getActivity())){
            ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
            list = StoveFile.getRecentLoginInfo();
            if (list != null && (list.size() > 0)) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new EasyLoginFragment(list));
            } else {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
            }
        }else{
            requestEasyLogin(getActivity(), requestId, StoveShare.getLoginRefreshToken(getActivity()),
                    new LoadTask.OnLoadListener<AutoLoginResult>() {

                @Override
                public void onLoadSuccess(AutoLoginResult data) {
                    // The progress bar is dismissed first on both success and failure. A null
                    // result then does nothing further.
                    StoveProgress.destroyProgressBar();

                    if (data != null) {
                        final int return_code = data.getReturn_code();
                        final String return_message = data.getReturn_message();
                        if (return_code == 0) {
                            NoticeInfo noticeInfo = data.getNotice_info();
                            UpdateInfo updateInfo = data.getUpdate_info();

                            // A notice takes priority over an update, and an update over login.
                            // Java binds && tighter than ||, so update code 2 always sends UPDATE,
                            // while code 1 does so only when Stove.getUpdateCancelState() is
                            // false.
                            if (noticeInfo != null) {
                                StoveLogger.d(TAG, "NoticeMessage!!");
                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                            } else if (updateInfo != null
                                    && (updateInfo.getUpdate_code() == 2 || updateInfo.getUpdate_code() == 1
                                    && !Stove.getUpdateCancelState())) {
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                            } else {
                                AccountInfo accInfo = data.getAccount_info();
                                if (accInfo != null) {
                                    // Setting the SMS auto-login flag means a later clickButton
                                    // call takes the fallback branch instead of requesting auto
                                    // login again. When the account info is null, nothing is
                                    // stored and no login is reported.
                                    StoveShare.setSmsAutoLoginFlag(getActivity(),true);
                                    Stove.setAccountInfo(accInfo);
                                    Stove.setAccessToken(getActivity(), data.getAccess_token());
                                    Stove.setExpiresIn(Long.valueOf(data.getExpires_in()));
                                    Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

                                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                        // The heartbeat interval is half the expiry, using integer
                                        // division; for example, an expires_in of 3600 gives 1800.
                                        // It is skipped when the heartbeat test flag is on.
                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(data.getExpires_in()) / 2;
                                    }
                                    notifyLogin(getActivity(), requestId, return_code, return_message, accInfo);
                                }
                            }
                        } else if (return_code == 11239) {
                            AccountInfo accInfo = data.getAccount_info();
                            if (accInfo != null) {
                                Stove.setAccountInfo(accInfo);
                            }
                            StoveUtils.showSleepAccountAlert(getActivity(), false, return_message, new StoveUtils.OnSleepAccountListener() {
                                @Override
                                public void onAwake(boolean isAwake) {
                                    if(isAwake){
                                        clickButton();
                                    }
                                }
                            });
                        } else if (return_code == 10172) {
                            Stove.setAccessToken(getActivity(), data.getAccess_token());
                            String withdrawalDate = data.getWithdrawal_dt();
                            StoveUtils.showUnregisterAccountAlert(getActivity(), requestId, withdrawalDate, new StoveUtils.OnUnregistAccountListener() {
                                @Override
                                public void onUnregistCancel(boolean isCancel) {
                                    if(isCancel){
                                        clickButton();
                                    }
                                }

                                @Override
                                public void onUnregistCancelByUser() {

                                }
                            });
                        } else if (return_code == 10122) {
                            NoticeInfo banInfo = data.getNotice_info();
                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(banInfo));
                        } else if (return_code == 11235) {
                            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                            alert_confirm.setMessage(S.getStringId(getActivity(), "simplelogin_alert_notice_tokenerror"));
                            alert_confirm.setCancelable(false);
                            alert_confirm.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
                                    dialog.dismiss();
                                }
                            });
                            alert_confirm.show();
                        } else {
                            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                            alert_confirm.setMessage(return_message);
                            alert_confirm.setCancelable(false);
                            alert_confirm.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert_confirm.show();
                        }
                    }
                }

                @Override
                public void onLoadFail(int error, String message) {
                    StoveProgress.destroyProgressBar();

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                    alert_confirm.setMessage(message);
                    alert_confirm.setCancelable(false);
                    alert_confirm.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert_confirm.show();
                }
            });
        }
    }

    /**
     * Takes the outcome of the READ_PHONE_STATE request. If granted, it stores the phone number
     * and enables the agree button, as the granted path of checkChangeListener does. If denied, it
     * unticks the checkbox; that fires checkChangeListener, which clears isCheck and keeps the
     * button disabled.
     */
    public void SmsAgeeMentPermissionResult(boolean isGranted) {
        if (isGranted) {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT has permission");
            StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));
            mBtAgree.setEnabled(true);
            StoveUtils.setAlpha(mBtAgree, 1f);
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
            mCheck.setChecked(false);
        }
    }

    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // Portrait design canvas of 972x1263 units, matching the ratio setLayoutSize gives in
        // portrait.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 972, 1263);

        ImageView ivLogo;
        ivLogo = new ImageView(getActivity());
        Glide.with(this).load(Stove.getCompanyImageUrl()).into(ivLogo);
        // Centred horizontally: (972-379)/2 = 296.5.
        slBody.addView(ivLogo, 296.5f, 130, 379, 300);

        mCheck = new ToggleButton(getActivity());
        mCheck.setTextOn("");
        mCheck.setTextOff("");
        mCheck.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
        mCheck.setOnCheckedChangeListener(checkChangeListener);
        slBody.addView(mCheck, 90, 480, 65, 65);

        TextView tvContent = new TextView(getActivity());
        tvContent.setText(String.format(S.getString(getActivity(), "smsagree_ui_label_content"), Stove.getCompanyName()));
        tvContent.setTextColor(Color.BLACK);
        tvContent.setGravity(Gravity.LEFT);
        slBody.addView(tvContent, 170, 460, 740, 150);
        slBody.setScale_TextSize(tvContent, 32);

        mTvDetail = new TextView(getActivity());
        mTvDetail.setClickable(true);
        mTvDetail.setText(S.getStringId(getActivity(), "useragree_ui_button_agreedetail"));
        mTvDetail.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
        mTvDetail.setIncludeFontPadding(false);
        mTvDetail.setGravity(Gravity.CENTER);
        slBody.addView(mTvDetail, 270, 650, 432, 70);
        slBody.setScale_TextSize(mTvDetail, 46);
        mTvDetail.setOnClickListener(onClickListener);

        mBtAgree = new Button(getActivity());
        mBtAgree.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtAgree.setText(S.getStringId(getActivity(), "useragree_ui_button_agree"));
        mBtAgree.setGravity(Gravity.CENTER);
        mBtAgree.setTextColor(Color.WHITE);
        StoveUtils.setAlpha(mBtAgree, 0.2f);
        mBtAgree.setEnabled(false);
        slBody.addView(mBtAgree, 50, 780, 872, 150);
        slBody.setScale_TextSize(mBtAgree, 48);
        mBtAgree.setOnClickListener(onClickListener);

        mBtLater = new Button(getActivity());
        mBtLater.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtLater.setText(S.getStringId(getActivity(), "smsagree_ui_button_later"));
        mBtLater.setGravity(Gravity.CENTER);
        mBtLater.setTextColor(Color.WHITE);
        slBody.addView(mBtLater, 50, 950, 872, 150);
        slBody.setScale_TextSize(mBtLater, 48);
        mBtLater.setOnClickListener(onClickListener);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Chooses the layout from the current orientation, then restores the checkbox state. Each call
     * replaces mCheck, mTvDetail, mBtAgree and mBtLater with new views.
     */
    private void layoutInit(FrameLayout v) {
        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());
        } else {
            v.addView(drawPortraitLayout());
        }
        // Must run after the views are built, since it uses the new mCheck. Restoring true fires
        // checkChangeListener, so the agree button is re-enabled, or permission is requested
        // again.
        mCheck.setChecked(isCheck);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cast holds because onCreateView returns a FrameLayout as this fragment's view.
        populateViewForOrientation((FrameLayout) this.getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Old children are removed first so that only the card for the new orientation remains in
        // the frame.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        // Removes any progress bar still showing if the fragment is destroyed while a request is
        // running.
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
