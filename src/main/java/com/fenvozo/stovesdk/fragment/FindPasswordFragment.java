/*
 * Builds an email-based password reset screen entirely in code and sends the reset request. The
 * layout uses a 660 by 660 ScalableLayout and has two modes chosen by isSettingCall. Settings mode
 * shows an icon back button and locks the email field. The normal mode shows a text back button at
 * the bottom and lets the user type the address. The email field's validation callback enables the
 * confirm button. Confirm calls requestFindPassword, and onSendEmailLoadListener reacts to each
 * return code with a dialog, a token refresh and retry, or a toast. When the user is logged in,
 * the field is prefilled with the member id unless the "is_visible_email" argument is false.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;

/**
 * Find Password Fragment
 */
public class FindPasswordFragment extends StoveCoreFragment {

    private final String TAG = FindPasswordFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDestroy; onCreateView and drawLayout rely on onAttach
     * having run first.
     */
    private Context mContext;

    /**
     * Selects the layout mode and whether the email field can be edited; false unless the
     * two-argument constructor sets it.
     */
    private boolean isSettingCall;

    private View vBack;
    private TextView btnBack;
    private Button btnConfirm;
    private StoveEditText etEmail;
    /**
     * Defaults to "10"; the two-argument constructor replaces it with whatever it is given, null
     * included.
     */
    private String middleCode = "10";

    /**
     * Leaves normal (non-settings) mode and middleCode "10". Values given to the other constructor
     * are not saved in the arguments bundle, so an instance the system recreates through this
     * constructor falls back to these defaults.
     */
    public FindPasswordFragment() {

    }

    public FindPasswordFragment(boolean isSetting, String middleCode) {
        this.isSettingCall = isSetting;
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // drawLayout's RelativeLayout is wrapped in this FrameLayout by layoutInit.
        FrameLayout flBaseLayout = new FrameLayout(mContext);

        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Positions and text sizes passed to slBody below are given in the units of this 660 by
        // 660 layout.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        if (isSettingCall) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            slBody.addView(ivBack, 25, 22, 30, 30);

            // Transparent clickable area of 110 by 75 placed over the 30 by 30 icon at (25, 22),
            // giving the back icon a larger touch target.
            vBack = new View(mContext);
            vBack.setClickable(true);
            slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            // In normal mode the back action is a text button near the bottom, below the confirm
            // button at y 460 with height 100.
            btnBack = new TextView(mContext);
            btnBack.setClickable(true);
            btnBack.setText(S.getStringId(getActivity(), "findpassword_ui_button_backpage"));
            btnBack.setGravity(Gravity.CENTER);
            btnBack.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            btnBack.setIncludeFontPadding(false);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            slBody.addView(btnBack, 50, 573, 560, 70);
            slBody.setScale_TextSize(btnBack, 32);
        }
        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext, "findpassword_ui_label_title"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        ImageView ivMail = new ImageView(mContext);
        ivMail.setBackgroundResource(S.getDrawableId(mContext, "img_email"));
        slBody.addView(ivMail, 270, 115, 120, 75);

        TextView tvSub1 = new TextView(mContext);
        tvSub1.setText(S.getStringId(mContext, "findpassword_ui_label_info"));
        tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
        tvSub1.setGravity(Gravity.CENTER);
        slBody.addView(tvSub1, 50, 205, 560, 50);
        slBody.setScale_TextSize(tvSub1, 40);

        TextView tvSub2 = new TextView(mContext);
        tvSub2.setText(S.getStringId(mContext, "findpassword_ui_label_info_sub"));
        tvSub2.setTextColor(Color.parseColor("#ec6e19"));
        tvSub2.setGravity(Gravity.CENTER);
        slBody.addView(tvSub2, 50, 250, 560, 100);
        slBody.setScale_TextSize(tvSub2, 27);

        etEmail = new StoveEditText(mContext);
        etEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setPadding(40, 0, 40, 0);
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setHint(S.getStringId(mContext, "findpassword_ui_input_email"));
        etEmail.setTextColor(Color.parseColor("#2e2e2e"));
        etEmail.setSingleLine(true);

        // In settings mode the address cannot be edited; it comes only from the prefill in
        // layoutInit.
        if (isSettingCall) {
            etEmail.setEnabled(false);
        } else {
            etEmail.setEnabled(true);
        }

        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        slBody.addView(etEmail, 50, 360, 560, 90);
        slBody.setScale_TextSize(etEmail, 33);

        btnConfirm = new Button(mContext);
        btnConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btnConfirm.setText(S.getStringId(mContext, "accountpassword_ui_button_confirm"));
        btnConfirm.setGravity(Gravity.CENTER);
        btnConfirm.setTextColor(Color.WHITE);
        // Confirm starts dimmed and disabled; only editTextCallback turns it on once the field
        // reports a valid email.
        StoveUtils.setAlpha(btnConfirm, 0.2f);
        btnConfirm.setEnabled(false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field text as it is at click time; the same listener handles every
                // reply.
                requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
            }
        });
        slBody.addView(btnConfirm, 50, 460, 560, 100);
        slBody.setScale_TextSize(btnConfirm, 35);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * drawLayout must run first because it creates etEmail. A missing "is_visible_email" key
     * counts as true, so the field is prefilled whenever the user is logged in. With the key set
     * to false in settings mode, the field stays empty and disabled.
     */
    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());

        boolean isVisibleEmail = true;

        if (getArguments() != null && getArguments().containsKey("is_visible_email")) {
            isVisibleEmail = getArguments().getBoolean("is_visible_email");
        }
        if (Stove.isLogin() && isVisibleEmail) {
            etEmail.setText(Stove.getMemberId());
        }
    }

    /**
     * The null guard matters because setTypeAndCallback is attached before btnConfirm is created,
     * and because onDestroy clears both fields; a callback arriving in either gap just returns.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etEmail == null || btnConfirm == null)
                return;
            if (etEmail.isChecked()) {
                StoveUtils.setAlpha(btnConfirm, 1f);
                btnConfirm.setEnabled(true);
            } else {
                StoveUtils.setAlpha(btnConfirm, 0.2f);
                btnConfirm.setEnabled(false);
            }
        }
    };

    /**
     * Both callbacks dismiss the progress bar before doing anything else.
     */
    private LoadTask.OnLoadListener<BaseResult> onSendEmailLoadListener = new LoadTask.OnLoadListener<BaseResult>() {
        @Override
        public void onLoadSuccess(BaseResult baseResult) {
            StoveProgress.destroyProgressBar();

            // A null result is shown only as a developer toast with code 39001, and the screen
            // stays open.
            if (baseResult == null) {
                StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
                return;
            }

            int returnCode = baseResult.getReturn_code();

            if (returnCode == 0) {
                // Return code 0: a dialog that cannot be cancelled confirms the email was sent,
                // and its button leaves the screen through onBackPressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                builder.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
                builder.setMessage(S.getString(getActivity(), "findpassword_alert_notice_emailsend"));
                builder.setPositiveButton(S.getString(getActivity(), "findpassword_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        getActivity().onBackPressed();
                    }
                });
                builder.show();

            } else if (returnCode == 10102) {
                // Return code 10102 shows the email-not-found message and puts focus back on the
                // field so the user can correct it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                builder.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
                builder.setMessage(S.getString(getActivity(), "findpassword_alert_error_emailnotexist"));
                builder.setPositiveButton(S.getString(getActivity(), "findpassword_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etEmail.requestFocus();
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (returnCode == 90001) {
                // Access token expired: refresh it and retry once
                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                            requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
                        } else {
                            StoveToast.showDevToast(getActivity(), "ResetPassword", 40000, "Session Error. Check Platform Server.");
                            finish();
                        }
                    }
                });

            } else {
                // Any other return code shows the server's own return message in the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                builder.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
                builder.setMessage(baseResult.getReturn_message());
                builder.setPositiveButton(S.getString(getActivity(), "findpassword_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
            builder.setCancelable(false);

            builder.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
            builder.setMessage(returnMessage);
            builder.setPositiveButton(S.getString(getActivity(), "findpassword_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    };

    @Override
    public void onDestroy() {
        // The keyboard is hidden before etEmail is set to null, because hideKeyboard needs the
        // field.
        StoveProgress.destroyProgressBar();
        StoveUtils.hideKeyboard(getActivity(), etEmail);

        // Clearing these references is what the null checks in editTextCallback guard against.
        mContext = null;

        btnBack = null;
        btnConfirm = null;
        etEmail = null;

        super.onDestroy();
    }
}
