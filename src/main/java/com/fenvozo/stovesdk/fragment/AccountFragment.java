/*
 * Builds the account screen entirely in code. onCreateView wraps the tree from drawLayout in a
 * FrameLayout. drawLayout stacks a header, a my-info row with the member id, and two rows made by
 * makeNode inside a scroll view. The caption of the e-mail row is chosen from the three values
 * given at construction. A single click listener serves all four clickable views by comparing the
 * clicked view with the stored fields, and onDestroy clears those fields along with the context.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * STOVE account management, opened from SettingFragment (account type 1) once CertifiedEmailLoader
 * has told whether the member's e-mail is certified. It shows the member id and two rows: e-mail
 * verification (VerifyEmailFragment) and password change (ResetPasswordFragment). Both screens go
 * on the back stack under this class's name; ResetPasswordFragment is also tagged with its class
 * name, which is how StoveActivity.onBackPressed finds it to let its second page handle Back.
 */
public class AccountFragment extends StoveCoreFragment {
    private final String TAG = "AccountFragment";

    // Layout
    private View vClose, vBack;
    /**
     * These rows are compared by identity in onClickListener to decide which screen to open.
     */
    private ScalableLayout slVerifyEmail, slResetPassword;

    // Context
    private Context mContext;

    /**
     * Chooses the caption of the e-mail row and is handed on to VerifyEmailFragment.
     */
    private boolean isCertifiedEmail = false;
    /**
     * Until when the verification mail already sent can still be used, as the server gives it. It is
     * shown only while isValidDate is true.
     */
    private String expiresIn = null;
    /**
     * When false, the not-certified caption is shown even if expiresIn is set.
     */
    private boolean isValidDate = false;

    /**
     * Passed on unchanged to the screens opened from here.
     */
    private String middleCode = null;

    /**
     * The values are read once, when drawLayout builds the rows, so changing them later would not
     * update the screen.
     */
    public AccountFragment(boolean isCertifiedEmail, String expiresIn, boolean isValidDate, String middleCode) {
        this.isCertifiedEmail = isCertifiedEmail;
        this.expiresIn = expiresIn;
        this.isValidDate = isValidDate;
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is set here, before onCreateView runs, and every inner view that drawLayout
        // builds uses it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "AccountFragment onCreate()");
        // getActivity is used for the outer views and mContext for the inner ones; both refer to
        // the same activity while the fragment is attached.
        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Same 660 x 660 frame and header as SettingFragment.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        // ScalableLayout positions are x, y, width and height in the 660-unit frame. The 30x30
        // icon sits inside the 110x75 touch area that is added next.
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(mContext);
        vBack.setClickable(true);
        // This invisible view is added after the icon, so it lies above it and takes the taps.
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        // The close touch area spans 550 + 110 = 660, so it reaches the right edge and covers the
        // icon at 605.
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext, "setting_ui_button_account"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // The title spans 100 to 560, between the two touch areas, so it does not overlap either
        // of them.
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // The orange rule occupies 80 to 82 and separates the header from the body.
        slBody.addView(vLine, 0, 80, 660, 2);

        ScrollView svBody = new ScrollView(mContext);
        svBody.setVerticalScrollBarEnabled(false);
        // The body starts at 82, below the rule, and its height of 578 brings its bottom to 660,
        // the frame's height.
        slBody.addView(svBody, 0, 82, 660, 580 - 2);

        LinearLayout llBody = new LinearLayout(mContext);
        llBody.setOrientation(LinearLayout.VERTICAL);

        {
            // The info row is 90 units tall. Its bottom line starts at 87 and is 3 units thick, so
            // it ends exactly at 90.
            ScalableLayout slMyInfo = new ScalableLayout(mContext, 660, 90);

            TextView tvMyInfo = new TextView(mContext);
            tvMyInfo.setText(S.getStringId(mContext, "setting_ui_label_subtitle_myinfo"));
            tvMyInfo.setTextColor(Color.parseColor("#999999"));
            tvMyInfo.setGravity(Gravity.CENTER_VERTICAL);
            slMyInfo.addView(tvMyInfo, 50, 0, 200, 90);
            slMyInfo.setScale_TextSize(tvMyInfo, 22);

            TextView tvMemberId = new TextView(mContext);
            tvMemberId.setText(Stove.getMemberId());
            tvMemberId.setSingleLine(true);
            tvMemberId.setEllipsize(TextUtils.TruncateAt.END);
            tvMemberId.setTextColor(Color.parseColor("#999999"));
            tvMemberId.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // The id is right-aligned and ends at 610, matching the 50-unit margin on the left. A
            // long id is cut with an ellipsis at its end.
            slMyInfo.addView(tvMemberId, 200, 0, 410, 90);
            slMyInfo.setScale_TextSize(tvMemberId, 22);

            View vMyInfoLine = new View(mContext);
            vMyInfoLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
            slMyInfo.addView(vMyInfoLine, 0, 90 - 3, 660, 3);

            llBody.addView(slMyInfo);
        }

        // 이메일 인증: the row tells the state of the member's e-mail under its title.
        String emailState;
        // A certified e-mail takes precedence over a pending mail. The "sent" caption formats
        // expiresIn into its string, so it needs both a valid date and a non-empty expiresIn;
        // otherwise the not-certified caption is used.
        if (isCertifiedEmail) {
            emailState = S.getString(mContext, "account_ui_label_emailcertified");
        } else if (isValidDate && !StoveUtils.isNull(expiresIn)) {
            emailState = S.getString(mContext, "account_ui_label_emailsent", expiresIn);
        } else {
            emailState = S.getString(mContext, "account_ui_label_emailnotcertified");
        }
        slVerifyEmail = makeNode(S.getString(mContext, "accountemail_ui_label_pagetitle"), emailState);
        slVerifyEmail.setOnClickListener(onClickListener);
        llBody.addView(slVerifyEmail);

        // 비밀번호 변경
        slResetPassword = makeNode(S.getString(mContext, "accountpassword_ui_label_pagetitle"), null);
        // With no message, this row stays 90 units tall.
        slResetPassword.setOnClickListener(onClickListener);
        llBody.addView(slResetPassword);

        svBody.addView(llBody);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * A clickable row with an arrow, as SettingFragment draws them. A message, when given, is shown
     * in a box under the title and makes the row 80 units taller.
     */
    private ScalableLayout makeNode(String title, String msg) {
        // margin is the extra height for the message box: 0 when msg is null or empty, 80
        // otherwise. For example, the e-mail row is 170 units tall and the password row 90.
        int margin = 0;
        if (!TextUtils.isEmpty(msg)) {
            margin = 80;
        }

        ScalableLayout sl = new ScalableLayout(mContext, 660, margin + 90);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        sl.addView(tvTitle, 50, 0, 400, 90);
        sl.setScale_TextSize(tvTitle, 27);

        ImageView ivArrow = new ImageView(mContext);
        ivArrow.setImageResource(S.getDrawableId(mContext, "arrow_icon_gray"));
        // The 12x24 arrow at y 33 is centred in the 90-unit title band, since 33 + 24/2 = 45.
        sl.addView(ivArrow, 598, 33, 12, 24);

        sl.setClickable(true);
        sl.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));

        if (!TextUtils.isEmpty(msg)) {
            TextView tvMsg = new TextView(mContext);
            tvMsg.setTextColor(Color.parseColor("#AFAFAF"));
            tvMsg.setText(msg);
            tvMsg.setBackgroundColor(Color.parseColor("#F9F9F9"));
            tvMsg.setPadding(5, 5, 5, 5);

            // The box starts at 89, one unit into the title band, and is margin - 10 = 70 units
            // tall, which leaves 10 units above the bottom line.
            sl.addView(tvMsg, 50, 90 - 1, 550, margin - 10);
            sl.setScale_TextSize(tvMsg, 15);
        }

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // The divider sits on the last unit of the row: at 89 without a message and at 169 with
        // one.
        sl.addView(vLine, 0, 90 - 1 + margin, 660, 1);

        return sl;
    }

    private void layoutInit(FrameLayout v) {
        RelativeLayout rlMain = drawLayout();
        v.addView(rlMain);
    }

    /**
     * Views are matched by identity with the fields set in drawLayout. Once onDestroy clears those
     * fields, no branch matches.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // The header's back button acts like the device Back key.
                getActivity().onBackPressed();
            } else if (v == slVerifyEmail) {
                // VerifyEmailFragment also receives the certified flag, which reflects the e-mail
                // state read before this screen opened.
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                        new VerifyEmailFragment(middleCode, isCertifiedEmail),
                        AccountFragment.class.getName());
            } else if (v == slResetPassword) {
                // Tagged with its class name: StoveActivity.onBackPressed looks it up by that tag
                // while the top back-stack entry is named after this class.
                getFragmentManager().beginTransaction().replace(
                        S.getIdsId(getActivity(), "palmple_container"),
                        new ResetPasswordFragment(middleCode),
                        ResetPasswordFragment.class.getName()).addToBackStack(AccountFragment.class.getName()).commit();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The context and views are dropped so the destroyed fragment keeps no references to them.
        mContext = null;

        vBack = null;
        vClose = null;
        slVerifyEmail = null;
        slResetPassword = null;

        super.onDestroy();
    }
}
