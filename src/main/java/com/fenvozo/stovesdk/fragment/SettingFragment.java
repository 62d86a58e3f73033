/*
 * Builds a settings screen in code, loads the member's push-notification flags from the server,
 * and sends each menu tap to another fragment, a dialog or a browser. onCreateView first draws the
 * whole tree through drawLayout and makeNode. When game push is enabled in OnlineSetting, it then
 * sends a GET whose callback sets the two toggles and only afterwards attaches
 * toggleButtonListener. Toggle changes go out as a PUT through requestGamePushSetting, and the
 * reply is written back into mPushYn, mNightYn and the toggles. Both Volley requests carry TAG so
 * onDestroy can cancel them, and all clickable rows share one listener that tells them apart by
 * object identity.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation from this screen replaces the view resolved from the id name palmple_container, so
 * the hosting activity's layout must contain that container.
 */
public class SettingFragment extends StoveCoreFragment {
    /**
     * Also used as the Volley request tag, so cancelAll(TAG) in onDestroy drops only this screen's
     * pending push requests.
     */
    private final String TAG = "SettingFragment";

    // Layout
    private View vClose, vBack;
    /**
     * Row views compared by identity in onClickListener; a row that drawLayout does not create
     * stays null and its branch is simply never matched.
     */
    private ScalableLayout slAccountManagement, slTermsOfUse, slInquiry, slLogout, slUnreigster;

    // Context
    private Context mContext;

    /**
     * Forwarded unchanged to the register, load, account and terms fragments and to the logout and
     * unregister requests.
     */
    private String middleCode = null;

    private ScalableLayout mSlCreateAccount;
    private ScalableLayout mSlLoadAccount;
    private ScalableLayout mSlWithDraw;

    /**
     * Each toggle is looked up by the shared id_toggle inside its own row, and both use
     * toggleButtonListener once the first server answer has arrived.
     */
    private ToggleButton mTbPushAgree;
    private ToggleButton mTbNightPushAgree;

    /**
     * Last push flags from the server as Y or N strings; null until a response arrives, and only
     * overwritten by non-null fields, so a failed request leaves the previous values in place for
     * rollback.
     */
    private String mPushYn;
    private String mNightYn;

    private RequestQueue mQueue;
    /**
     * Built in onCreateView from a localized pattern resource and used only to stamp the current
     * time into the consent alert.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * True while a consent alert is showing, so another toggle reply does not stack a second
     * dialog on top.
     */
    private boolean isTermAlertShow = false;

    /**
     * Callback for both push requests: isSuccess is true only when return_code is 0, and each flag
     * is then true only for the value Y.
     */
    private interface OnPushinfoListener {
        void onPushInfo(boolean isSuccess, boolean isPush, boolean isNightPush);
    }


    public SettingFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because drawLayout and makeNode build most views from this context rather than from
        // getActivity().
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SettingFragment onCreate()");
        // The FrameLayout only holds the RelativeLayout that drawLayout returns; no XML layout is
        // inflated.
        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        // The layout must exist before the push request goes out, because its callback looks up
        // mTbPushAgree and mTbNightPushAgree; the null checks cover the night row, which is drawn
        // only when night push is also enabled.
        layoutInit(flBaseLayout);
        // Shared queue from RequestManager; both push requests are added to it and onDestroy
        // cancels them by TAG.
        mQueue = RequestManager.getInstance(getContext()).getRequestQueue();
        mDateFormat = new SimpleDateFormat(getString(S.getStringId(getContext(), "useragree_date_format")));
        // Push state is fetched only when the push rows were drawn, matching the same
        // OnlineSetting check in drawLayout.
        if(OnlineSetting.getInstance().isGamePush()) {
            requestGamePushCheck(new OnPushinfoListener() {
                @Override
                public void onPushInfo(boolean isSuccess, boolean isPush, boolean isNightPush) {
                    // On success the night toggle is enabled only while push is on; for example
                    // push Y and night N leaves push checked and night enabled but unchecked.
                    if (isSuccess) {
                        if(mTbPushAgree != null)
                            mTbPushAgree.setChecked(isPush);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setEnabled(isPush);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setChecked(isNightPush);
                    } else {
                        if(mTbPushAgree != null)
                            mTbPushAgree.setChecked(false);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setEnabled(false);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setChecked(false);
                    }
                    // Listeners are attached only after the setChecked calls above, so syncing
                    // from the server does not itself send a PUT.
                    if(mTbPushAgree != null)
                        mTbPushAgree.setOnCheckedChangeListener(toggleButtonListener);

                    if(mTbNightPushAgree != null)
                        mTbNightPushAgree.setOnCheckedChangeListener(toggleButtonListener);
                }
            });
        }

        return flBaseLayout;
    }

    /**
     * Builds the full screen: a header with back, title and close, then a scrolling list whose
     * rows depend on account type, guest start mode and the OnlineSetting flags. Child rectangles
     * are given as x, y, width and height within the 660 by 660 size set on slBody.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        ImageView ivBack = new ImageView(getActivity());
        ivBack.setBackgroundResource(S.getDrawableId(getActivity(), "navi_back_def"));
        // The icon is only 30 by 30; vBack, added next, is a wider 110 by 75 transparent view over
        // the top-left corner that receives the click.
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(getActivity());
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        //Close Button
        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        // Close hit area spans x 550 to 660 and covers the close icon drawn at x 605 to 635.
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        // Title
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getString(getActivity(), "setting_ui_label_pagetitle"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        //Line
        View vLine = new View(getActivity());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // Divider starts at y 80 and is 2 high, so the content below begins at y 82.
        slBody.addView(vLine, 0, 80, 660, 2);

        // 메뉴 스크롤뷰
        ScrollView svBody = new ScrollView(mContext);
        svBody.setVerticalScrollBarEnabled(false);
        // Height 580 - 2 = 578 makes the scroll area end exactly at y 82 + 578 = 660, the bottom
        // of slBody.
        slBody.addView(svBody, 0, 82, 660, 580 - 2);

        LinearLayout llBody = new LinearLayout(mContext);
        llBody.setOrientation(LinearLayout.VERTICAL);

        {
            ScalableLayout slMyInfo = new ScalableLayout(mContext, 660, 90);

            TextView tvMyInfo = new TextView(mContext);
            tvMyInfo.setText(S.getStringId(mContext, "setting_ui_label_subtitle_myinfo"));
            tvMyInfo.setTextColor(Color.parseColor("#999999"));
            tvMyInfo.setGravity(Gravity.CENTER_VERTICAL);
            slMyInfo.addView(tvMyInfo, 50, 0, 200, 90);
            slMyInfo.setScale_TextSize(tvMyInfo, 22);

            TextView tvUserNum = new TextView(mContext);
            // The member number is read once, when the screen is drawn.
            tvUserNum.setText(S.getString(mContext, "setting_ui_label_memberno") + " " + Stove.getMemberNo());
            tvUserNum.setTextColor(Color.parseColor("#999999"));
            tvUserNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            slMyInfo.addView(tvUserNum, 200, 0, 410, 90);
            slMyInfo.setScale_TextSize(tvUserNum, 22);

            View vMyInfoLine = new View(mContext);
            vMyInfoLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
            // The 3-high divider sits at y 87, along the bottom edge of the 90-high header.
            slMyInfo.addView(vMyInfoLine, 0, 90 - 3, 660, 3);

            llBody.addView(slMyInfo);
        }

        // Account rows by case: type 0 in guest mode gets load and save rows, type 0 otherwise a
        // single switch row, type 1 a management row plus, in guest mode, load and a save row; any
        // other type gets none of these.
        if (Stove.getAccountType() == 0) {
            if (Stove.isGuestStartMode()) {
                // 게임 불러오기 버튼
                mSlLoadAccount = makeNode(S.getString(mContext, "setting_ui_button_gameload"), true, false, true, null);
                mSlLoadAccount.setOnClickListener(onClickListener);
                llBody.addView(mSlLoadAccount);

                // 게임 저장하기 버튼
                mSlCreateAccount = makeNode(S.getString(mContext, "setting_ui_button_gamesave"), true, false, true, null);
                mSlCreateAccount.setOnClickListener(onClickListener);
                llBody.addView(mSlCreateAccount);

            } else {
                // 스토브 회원 전환 버튼
                mSlCreateAccount = makeNode(S.getString(mContext, "setting_ui_button_switchregular"), true, false, true, null);
                mSlCreateAccount.setOnClickListener(onClickListener);
                llBody.addView(mSlCreateAccount);
            }

        } else if (Stove.getAccountType() == 1) {
            // 스토브 계정관리 버튼
            slAccountManagement = makeNode(S.getString(mContext, "setting_ui_button_account"), true, false, true, null);
            slAccountManagement.setOnClickListener(onClickListener);
            llBody.addView(slAccountManagement);

            if (Stove.isGuestStartMode()) {
                // 게임 불러오기 버튼
                mSlLoadAccount = makeNode(S.getString(mContext, "setting_ui_button_gameload"), true, false, true, null);
                mSlLoadAccount.setOnClickListener(onClickListener);
                llBody.addView(mSlLoadAccount);

                // 게임 저장하기 버튼
                mSlCreateAccount = makeNode(S.getString(mContext, "setting_ui_button_gamesave"), true, false, false, null);
                llBody.addView(mSlCreateAccount);
            }
        }



        // 메신저 알림 영역
        if (OnlineSetting.getInstance().isGamePush()) {
            ScalableLayout slSettingMessenger = new ScalableLayout(mContext, 660, 90);
            TextView tvSettingMessenger = new TextView(mContext);
            tvSettingMessenger.setText(S.getString(mContext, "setting_ui_label_subtitle_messengeralarm"));
            tvSettingMessenger.setTextColor(Color.parseColor("#999999"));
            tvSettingMessenger.setGravity(Gravity.CENTER_VERTICAL);
            slSettingMessenger.addView(tvSettingMessenger, 50, 0, 500, 90);
            slSettingMessenger.setScale_TextSize(tvSettingMessenger, 22);

            View vSettingMessengerLine = new View(mContext);
            vSettingMessengerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
            slSettingMessenger.addView(vSettingMessengerLine, 0, 90 - 3, 660, 3);

            llBody.addView(slSettingMessenger);
        }
        if (OnlineSetting.getInstance().isGamePush()) {
            // Toggle rows have no arrow, so the row itself is not clickable; only its ToggleButton
            // reacts.
            ScalableLayout slPushAgree = makeNode(S.getString(mContext, "settinagree_ui_button_gamepush"), false, true, true, null);

            mTbPushAgree = (ToggleButton) slPushAgree.findViewById(S.getIdsId(mContext, "id_toggle"));
            // The listener is cleared before setChecked so drawing does not trigger a PUT; on
            // first draw mPushYn is still null, so the toggle starts unchecked until the GET
            // answers.
            mTbPushAgree.setOnCheckedChangeListener(null);
            mTbPushAgree.setChecked("Y".equals(mPushYn) ? true : false);
            llBody.addView(slPushAgree);
        }

        // The night row needs both settings on, so mTbNightPushAgree can stay null, and every
        // later use checks for that.
        if (OnlineSetting.getInstance().isGamePush() && OnlineSetting.getInstance().isNightPush()) {
            ScalableLayout slGameAgree = makeNode(S.getString(mContext, "settinagree_ui_button_nightpush"), false, true, true, null);

            mTbNightPushAgree = (ToggleButton) slGameAgree.findViewById(S.getIdsId(mContext, "id_toggle"));
            mTbNightPushAgree.setOnCheckedChangeListener(null);
            mTbNightPushAgree.setChecked("Y".equals(mNightYn) ? true : false);
            llBody.addView(slGameAgree);
        }



        {
            ScalableLayout slCustomer = new ScalableLayout(mContext, 660, 90);

            TextView tvCustomer = new TextView(mContext);
            tvCustomer.setText(S.getString(mContext, "setting_ui_label_subtitle_customercenter"));
            tvCustomer.setTextColor(Color.parseColor("#999999"));
            tvCustomer.setGravity(Gravity.CENTER_VERTICAL);
            slCustomer.addView(tvCustomer, 50, 0, 500, 90);
            slCustomer.setScale_TextSize(tvCustomer, 22);

            View vCustomerLine = new View(mContext);
            vCustomerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
            slCustomer.addView(vCustomerLine, 0, 90 - 3, 660, 3);

            llBody.addView(slCustomer);

        }


        // 계정 관리
        {
            // 이용약관
            slTermsOfUse = makeNode(S.getString(mContext, "setting_ui_button_accessterms"), true, false, true, null);
            slTermsOfUse.setOnClickListener(onClickListener);
            llBody.addView(slTermsOfUse);

            // 로그아웃
            if (OnlineSetting.getInstance().isShowLogout() && !Stove.isGuestStartMode()) {
                slLogout = makeNode(S.getString(mContext, "setting_ui_button_logout"), true, false, true, null);
                slLogout.setOnClickListener(onClickListener);
                llBody.addView(slLogout);
            }

            if (OnlineSetting.getInstance().isShowUnregister()) {
                slUnreigster = makeNode(S.getString(mContext, "setting_ui_button_dropout"), true, false, true, null);
                slUnreigster.setOnClickListener(onClickListener);
                llBody.addView(slUnreigster);

            }

            // Withdraw requires a non-zero account type, so type 0 accounts do not see this row.
            if (OnlineSetting.getInstance().isShowWithDraw() && Stove.getAccountType() != 0) {
                mSlWithDraw = makeNode(S.getString(mContext, "setting_ui_button_unregister"), true, false, true, null);
                mSlWithDraw.setOnClickListener(onClickListener);
                llBody.addView(mSlWithDraw);
            }

            // sdk 버전
            ScalableLayout slSdkVersion = makeNode((S.getString(mContext, "setting_ui_label_sdkversion") + " " + "1.7.1"), false, false, true, null);
            llBody.addView(slSdkVersion);

            // app 버전
            ScalableLayout slGameVersion = makeNode((S.getString(mContext, "setting_ui_label_gameversion") + " " + StoveUtils.getAppVersion(mContext)), false, false, true, null);
            llBody.addView(slGameVersion);

        }

        // A ScrollView takes only one direct child, so every row goes into llBody first.
        svBody.addView(llBody);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Builds one menu row 660 wide, and the height grows by 80 when msg is non-empty. For example,
     * a null msg gives margin 0, a 90-high row and a divider at y 89; a non-empty msg gives a
     * 170-high row, a note box at y 89 that is 70 high, and the divider at y 169.
     */
    private ScalableLayout makeNode(String title, boolean isShowArrow, boolean isToggle, boolean isEnable, String msg) {
        int margin = 0;
        if (!TextUtils.isEmpty(msg)) {
            margin = 80;
        }

        ScalableLayout sl = new ScalableLayout(mContext, 660, margin + 90);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        // isEnable changes only the title color; clickability comes from isShowArrow and from any
        // listener the caller sets.
        tvTitle.setTextColor(isEnable ? Color.parseColor("#2e2e2e") : Color.parseColor("#d6d6d6"));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        sl.addView(tvTitle, 50, 0, 400, 90);
        sl.setScale_TextSize(tvTitle, 27);


        if (isShowArrow) {
            ImageView ivArrow = new ImageView(mContext);
            ivArrow.setImageResource(S.getDrawableId(mContext, "arrow_icon_gray"));
            sl.addView(ivArrow, 598, 33, 12, 24);

            // Only arrow rows are made clickable and given the pressed-state background, which
            // marks them as the rows meant to carry a click listener.
            sl.setClickable(true);
            sl.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
        }

        if (isToggle) {
            ToggleButton tbCheck = new ToggleButton(mContext);
            // Every toggle row reuses this id; callers call findViewById on the row itself, so the
            // search stays inside that row.
            tbCheck.setId(S.getIdsId(mContext, "id_toggle"));
            tbCheck.setTextOff("");
            tbCheck.setTextOn("");
            tbCheck.setBackgroundResource(S.getDrawableId(mContext, "selector_btn_toggle"));
            // The toggle is centred vertically in the 90-high row: 20.5 + 49 + 20.5 = 90.
            sl.addView(tbCheck, 525, 20.5f, 85, 49);
        }

        if (!TextUtils.isEmpty(msg)) {
            TextView tvMsg = new TextView(mContext);
            tvMsg.setTextColor(Color.parseColor("#AFAFAF"));
            tvMsg.setText(msg);
            tvMsg.setBackgroundColor(Color.parseColor("#F9F9F9"));
            tvMsg.setPadding(5, 5, 5, 5);

            sl.addView(tvMsg, 50, 90 - 1, 550, margin - 10);
            sl.setScale_TextSize(tvMsg, 15);
        }

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        sl.addView(vLine, 0, 90 - 1 + margin, 660, 1);

        return sl;
    }

    /**
     * Adds the finished tree from drawLayout to the holder, so onCreateView receives a complete
     * layout.
     */
    private void layoutInit(FrameLayout v) {
        RelativeLayout rlMain = drawLayout();
        v.addView(rlMain);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cleared so the fragment holds no activity context or row views after destruction.
        mContext = null;

        // Layout
        slAccountManagement = null;
        slInquiry = null;
        slLogout = null;
        slTermsOfUse = null;
        slUnreigster = null;

        // Cancels any push GET or PUT still queued or in flight, so Volley does not deliver their
        // callbacks to a destroyed fragment.
        mQueue.cancelAll(TAG);

        super.onDestroy();
    }

    /**
     * Sends a GET to the push-info URL while showing a progress bar, and reports the result
     * through listener; the success, server-error, parse-error and network-error paths each call
     * it.
     */
    private void requestGamePushCheck(final OnPushinfoListener listener) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;
        StoveProgress.createProgressBar(getActivity(), true);
        JsonRequest request = StoveUtils.newStoveRequest(getContext(), Request.Method.GET, requestGetPushinfoUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        try {
                            // return_code 0 means success; any other code reports failure with
                            // both flags false.
                            int resultCode = response.getInt("return_code");
                            if(resultCode == 0) {
                                JSONObject termsInfoList = response.getJSONObject("member_push_info");

                                // Each field is copied only when it is present and non-null, so a
                                // missing value keeps whatever was stored before.
                                if (!termsInfoList.isNull("game_service_push_yn")) {
                                    mPushYn = termsInfoList.getString("game_service_push_yn");
                                }

                                if (!termsInfoList.isNull("game_service_push_night_yn")) {
                                    mNightYn = termsInfoList.getString("game_service_push_night_yn");
                                }

                                // resultCode is 0 on this branch, so the listener gets isSuccess
                                // true and the flags decoded from Y.
                                listener.onPushInfo(resultCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
                            } else {
                                listener.onPushInfo(resultCode == 0, false, false);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            listener.onPushInfo(false, false, false);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        // The listener runs before the dialog is built, so the toggles are already
                        // reset to off when the error dialog appears.
                        listener.onPushInfo(false, false, false);
                        error.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(S.getStringId(getContext(), "common_ui_label_pagetitle"));
                        builder.setMessage(S.getStringId(getContext(), "profilesetting_ui_alert_error_networkerror"));
                        // The dialog cannot be cancelled by tapping outside; its OK button only
                        // dismisses it.
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }

        );
        request.setTag(TAG);
        mQueue.add(request);

    }


    /**
     * Sends a PUT whose body is, for example, {"type":2,"value":"N"} when the night toggle is
     * turned off. Term type 1 is push and 2 is night push, as chosen in toggleButtonListener. The
     * reply is parsed exactly like the GET and updates mPushYn and mNightYn the same way.
     */
    private void requestGamePushSetting(int termType, boolean isCheck, final OnPushinfoListener listener) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;
        JSONObject pushinfo = new JSONObject();

        try {
            pushinfo.put("type", termType);
            if (isCheck)
                pushinfo.put("value", "Y");
            else
                pushinfo.put("value", "N");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        StoveProgress.createProgressBar(getActivity(), true);
        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), Request.Method.PUT, requestGetPushinfoUrl, pushinfo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        try {
                            int resultCode = response.getInt("return_code");
                            // A non-zero code leaves mPushYn and mNightYn untouched, which
                            // toggleButtonListener relies on for its rollback.
                            if(resultCode == 0) {

                                JSONObject termsInfoList = response.getJSONObject("member_push_info");

                                if (!termsInfoList.isNull("game_service_push_yn")) {
                                    mPushYn = termsInfoList.getString("game_service_push_yn");
                                }

                                if (!termsInfoList.isNull("game_service_push_night_yn")) {
                                    mNightYn = termsInfoList.getString("game_service_push_night_yn");
                                }

                                listener.onPushInfo(resultCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
                            } else {
                                listener.onPushInfo(resultCode == 0, false, false);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            listener.onPushInfo(false, false, false);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        error.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(S.getStringId(getContext(), "common_ui_label_pagetitle"));
                        builder.setMessage(S.getStringId(getContext(), "profilesetting_ui_alert_error_networkerror"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }

        );

        request.setTag(TAG);
        mQueue.add(request);
    }

    /**
     * Shared by both toggles: it sends the new value, then sets both toggles from the server's
     * reply, or on failure rolls them back to the stored mPushYn and mNightYn.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Identity check: the push toggle maps to term type 1, and the night toggle or any
            // other button maps to 2.
            final int termType = buttonView == mTbPushAgree ? 1 : 2;
            requestGamePushSetting(termType, isChecked, new OnPushinfoListener() {
                @Override
                public void onPushInfo(boolean isSuccess, boolean isPush, boolean isNightPush) {
                    if (isSuccess) {
                        if(mTbPushAgree != null)
                            mTbPushAgree.setChecked(isPush);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setEnabled(isPush);

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setChecked(isNightPush);

                        // The alert text follows the value the user requested and which toggle
                        // changed, not the flags in the server's reply.
                        if (!isTermAlertShow)
                            showTermAgreeAlert(isChecked, buttonView.equals(mTbNightPushAgree));

                    } else {
                        // Rollback uses the last stored server values; a null value counts as off,
                        // as with the first draw.
                        if(mTbPushAgree != null)
                            mTbPushAgree.setChecked("Y".equals(mPushYn));

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setEnabled("Y".equals(mPushYn));

                        if(mTbNightPushAgree != null)
                            mTbNightPushAgree.setChecked("Y".equals(mNightYn));
                    }
                }
            });
        }
    };
    /**
     * Shows a consent confirmation stamped with the current time, only when the device language is
     * ko. The branches choose the message by toggle and direction; for example, turning night push
     * on uses nightpushagree_on.
     */
    private void showTermAgreeAlert(boolean isAgree, boolean isNightPush) {
        isTermAlertShow = true;
        String message;
        if ("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
            // The timestamp pattern comes from the localized resource loaded into mDateFormat.
            String nowDatetime = mDateFormat.format(new Date());

            if (isAgree && !isNightPush) {
                message = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);
            } else if (!isAgree && !isNightPush) {
                message = S.getString(getContext(), "useragree_alert_push_pushagree_off", nowDatetime);
            } else if (isAgree && isNightPush) {
                message = S.getString(getContext(), "useragree_alert_push_nightpushagree_on", nowDatetime);
            } else if (!isAgree && isNightPush) {
                message = S.getString(getContext(), "useragree_alert_push_nightpushagree_off", nowDatetime);
            } else {
                message = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            // The flag is cleared only through this button, because the dialog cannot be cancelled
            // any other way.
            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    isTermAlertShow = false;
                }
            });
            builder.show();
        }
    }

    /**
     * Routes each tap by comparing v with the stored view references; a field left null because
     * its row was not drawn never matches a real view.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // Back goes through the activity, so the fragment back stack returns to the
                // previous screen.
                getActivity().onBackPressed();
            }

            // 스토브 회원 전환
            else if (v == mSlCreateAccount) {
                // Handles both the switch row and the save row: registration opens only after the
                // notice is confirmed, and its back-stack entry returns here.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(S.getStringId(getActivity(), "settingswitchregular_alert_notice_allgame"));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentManager().beginTransaction().replace(
                                S.getIdsId(getActivity(), "palmple_container"),
                                new RegisterFragment(middleCode),
                                RegisterFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
                    }
                });
                builder.show();

            }
            // 스토브 계정 불러오기
            else if (v == mSlLoadAccount) {
                // Type 0 opens LoadAccountFragment; other types open LoadAccountLoginFragment
                // under the back-stack name SettingFragment, which matches TAG.
                if (Stove.getAccountType() == 0) {
                    getFragmentManager().beginTransaction().replace(
                            S.getIdsId(getActivity(), "palmple_container"),
                            new LoadAccountFragment(middleCode),
                            LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
                } else {
                    getFragmentManager().beginTransaction().replace(
                            S.getIdsId(getActivity(), "palmple_container"),
                            new LoadAccountLoginFragment(),
                            LoadAccountLoginFragment.TAG).addToBackStack("SettingFragment").commit();

                }
            }
            // 스토브 계정관리
            else if (v == slAccountManagement) {
                // The progress bar is shown with false, while the push requests pass true; both
                // the success and fail paths below remove it.
                StoveProgress.createProgressBar(getActivity(), false);

                LoadManager.startLoad(new CertifiedEmailLoader(getActivity(), new LoadTask.OnLoadListener<CertifiedEmailResult>() {

                    @Override
                    public void onLoadSuccess(CertifiedEmailResult result) {
                        StoveProgress.destroyProgressBar();
                        // The result is dropped if the fragment is no longer attached to an
                        // activity when the load finishes.
                        if (getActivity() != null) {
                            if (result != null) {
                                if (result.getReturn_code() == 0) {
                                    replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                                            new AccountFragment(result.isCertified_email(), result.getExpires_in(), result.isValid_date(), middleCode),
                                            SettingFragment.class.getName());

                                } else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
                                    // 토큰 갱신 후 다시 시도
                                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int returnCode, String returnMessage, String appToken) {
                                            if (returnCode == 0 && !StoveUtils.isNull(appToken)) {
                                                slAccountManagement.performClick();
                                            } else {
                                                StoveToast.showToast(getActivity(), "Session Error. Check Platform Server.");
                                            }

                                        }
                                    });

                                } else {
                                    StoveToast.showToast(getActivity(), result.getReturn_message());

                                }
                            } else {
                                StoveToast.showToast(getActivity(), "Error. Certified Email Server API");
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        // A failed load is only logged, and the screen stays as it was.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                    }
                }));

            }
            else if (v == slTermsOfUse) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                        new TermsInSettingFragment(middleCode),
                        SettingFragment.class.getName());
            }

            // 1:1문의
            else if (v == slInquiry) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                        new WebViewFragment(5, true),
                        SettingFragment.class.getName());

            }


            // 로그아웃
            else if (v == slLogout) {
                // Logout runs only after the confirm button; requestLogout receives the activity,
                // the action name logout and middleCode.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(S.getString(getActivity(), "setting_alert_notice_logout"));
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "setting_alert_notice_logout_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestLogout(getActivity(), "logout", middleCode);
                    }
                })
                        .setNegativeButton(S.getStringId(getActivity(), "setting_alert_notice_logout_button_cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

            //스토브 회원 탈퇴
            else if (v == mSlWithDraw) {
                // Order: notify closing, log out with heartbeat, open the unregister page in an
                // external viewer, then finish the hosting activity.
                StoveNotifier.notifyClose();
                Stove.logoutWithHeartBeat(getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoveURL.ONLINE_MEMBER_UNREGIST_URL));
                startActivity(intent);
                getActivity().finish();
            }

            else if (v == slUnreigster) {
                // Same confirm pattern as logout but calls requestUnregister; tapping outside the
                // dialog does not dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(S.getString(getActivity(), "setting_alert_notice_dropoutsecond"));
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "setting_alert_notice_dropoutsecond_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestUnregister(getActivity(), "unregister", middleCode);
                    }
                })
                        .setNegativeButton(S.getStringId(getActivity(), "setting_alert_notice_dropoutsecond_button_cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    };

}
