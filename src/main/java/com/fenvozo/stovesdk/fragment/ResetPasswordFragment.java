/*
 * Runs a two-step password change screen built entirely in code. The user types the current
 * password, which CheckPasswordLoader verifies; on success a second panel replaces the first, and
 * SetUserInfoLoader submits the new password. A header bar and both panels are created once in
 * onCreateView and stacked in one RelativeLayout, and displayConfirmPassword and
 * displayBeforePassword switch between the panels by visibility. Each confirm button stays
 * disabled at 0.2 alpha until its StoveEditText callback reports checked input. A return code of
 * 90001 refreshes the access token and repeats the same request, and the isBack flag records
 * whether a confirmed exit is under way.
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
import android.text.method.PasswordTransformationMethod;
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
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetUserInfoLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class ResetPasswordFragment extends StoveCoreFragment {
    private final String TAG = "ResetPasswordFragment";
    /**
     * Kept only to be handed unchanged to FindPasswordFragment when the find-password link is
     * tapped; nothing else here reads it.
     */
    private String middleCode;

    /**
     * Set in onAttach and used to construct every view, so onAttach must run before onCreateView
     * builds the layout; onDestroy sets it back to null.
     */
    private Context mContext;
    private View vBack;
    private View vClose;
    private ScalableLayout slBeforePassword;
    private ScalableLayout slConfirmPassword; //  confirm, reset layout
    private Button btBeforeConfirm;
    private Button btConfirm;
    private TextView btFindPassword;
    private TextView tvTitle;
    private StoveEditText etAfterPassword;
    private StoveEditText etAfterPasswordConfirm;
    private StoveEditText etBeforePassword;
    /**
     * Registered on etBeforePassword in drawBeforePassword and invoked by it when its check state
     * changes. It copies isChecked() onto btBeforeConfirm: full alpha and enabled when checked,
     * 0.2 alpha and disabled otherwise. The null guard covers calls made while btBeforeConfirm is
     * not yet created (the field is built before the button) or after onDestroy has cleared both.
     */
    private StoveEditText.StoveEditTextCallback beforePasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etBeforePassword != null && btBeforeConfirm != null) {
                if (etBeforePassword.isChecked()) {
                    StoveUtils.setAlpha(btBeforeConfirm, 1.0F);
                    btBeforeConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btBeforeConfirm, 0.2F);
                    btBeforeConfirm.setEnabled(false);
                }
            }
        }
    };
    /**
     * Shared by both new-password fields, so a change in either one re-evaluates the button.
     * btConfirm is enabled only when both fields report checked; if either is unchecked it drops
     * back to 0.2 alpha and disabled. The guard tests etAfterPassword and btConfirm only.
     */
    private StoveEditText.StoveEditTextCallback afterPasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etAfterPassword != null && btConfirm != null) {
                if (etAfterPassword.isChecked() && etAfterPasswordConfirm.isChecked()) {
                    StoveUtils.setAlpha(btConfirm, 1.0F);
                    btConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btConfirm, 0.2F);
                    btConfirm.setEnabled(false);
                }
            }
        }
    };
    /**
     * False by default. It becomes true immediately before every confirmed exit that calls the
     * activity's onBackPressed, and false whenever the user cancels the leave dialog. Read and
     * written from outside through isBack() and setBack().
     */
    private boolean isBack = false;
    /**
     * One listener serves the back area, the close area, both confirm buttons and the
     * find-password link, and dispatches by comparing the clicked view's identity.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                // While the current-password panel is visible, nothing new has been typed yet, so
                // the back arrow leaves at once. On the new-password panel it first asks through a
                // dialog that cannot be cancelled by tapping outside.
                if (slBeforePassword.isShown()) { // 기존 비밀번호 입력 화면일 때
                    isBack = true;
                    // The flag is set before the call, so it already reads true while the activity
                    // handles the back press.
                    getActivity().onBackPressed();
                } else {
                    isBack = false;

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setMessage(S.getString(getActivity(),"passwordreset_alert_notice_backkey"));
                    ad.setCancelable(false);
                    ad.setPositiveButton(S.getStringId(getActivity(),"passwordreset_alert_notice_backkey_button_out"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isBack = true;
                                    getActivity().onBackPressed();
                                }
                            }).setNegativeButton(S.getStringId(getActivity(),"passwordreset_alert_notice_backkey_button_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isBack = false;
                                    dialog.dismiss();
                                }
                            });
                    ad.show();
                }

            } else if (v == vClose) {
                finish();
            } else if (v == btBeforeConfirm) {
                checkPassword();
            } else if (v == btConfirm) {
                resetPassword();
            } else if (v == btFindPassword) {
                // Opens FindPasswordFragment in the view with id "palmple_container", passing true
                // and middleCode, and uses this class's name as the tag.
                addFragment(S.getIdsId(getActivity(), "palmple_container"), new FindPasswordFragment(true, middleCode), ResetPasswordFragment.class.getName());
            }
        }
    };


    public ResetPasswordFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "ResetPasswordFragment onCreate()");
        // Plain root container; the entire screen comes from drawLayout, added through layoutInit.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);
        return flBaseLayout;
    }


    /**
     * Builds the header strip in a 660 by 82 ScalableLayout. The back and close icons are 30 by
     * 30, and each has an invisible 110 by 75 clickable View laid over it, so taps around the icon
     * also count. For example, the back view covers 0 to 110 horizontally while its icon sits at
     * 25. The title spans 100 to 560, is a single centered line, and ends with an ellipsis when
     * too long. A 2-unit orange line at y=80 closes the 82-unit strip.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 82);
        {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            slBody.addView(ivBack, 25, 22, 30, 30);

            vBack = new View(mContext);
            vBack.setClickable(true);
            slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(onClickListener);

            ImageView ivClose = new ImageView(mContext);
            ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
            slBody.addView(ivClose, 605, 22, 30, 30);

            vClose = new View(mContext);
            vClose.setClickable(true);
            slBody.addView(vClose, 550, 0, 110, 75);
            vClose.setOnClickListener(onClickListener);

            tvTitle = new TextView(mContext);
            tvTitle.setText(S.getString(mContext, "accountpassword_ui_label_pagetitle"));
            tvTitle.setMaxLines(1);
            tvTitle.setSingleLine(true);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
            tvTitle.setGravity(Gravity.CENTER);
            slBody.addView(tvTitle, 100, 0, 460, 75);
            slBody.setScale_TextSize(tvTitle, 32);

            View vLine = new View(mContext);
            vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
            slBody.addView(vLine, 0, 80, 660.0f, 2f);
        }

        // Both panels must exist before they are added to rlBackground below; only the
        // current-password panel starts visible.
        drawBeforePassword(); //  비밀번호 입력
        drawConfirmPassword(); // 비밀번호 재 설정

        rlBackground.addView(slBody);
        rlBackground.addView(slBeforePassword);
        rlBackground.addView(slConfirmPassword);
        return rlBackground;
    }

    /**
     * 기존 비밀번호 입력
     */
    private void drawBeforePassword() {
        // Current-password panel on a 660 by 660 grid. It is visible from the start, and its
        // confirm button is created disabled at 0.2 alpha so that it cannot be pressed before
        // beforePasswordCallback reports valid input.
        slBeforePassword = new ScalableLayout(mContext, 660, 660);
        {
            ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_11"));
            slBeforePassword.addView(ivMail, 290, 140, 80.0f, 80.0f);

            TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(S.getStringId(mContext, "accountpassword_ui_label_desc"));
            tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
            tvSub1.setGravity(Gravity.CENTER);
            slBeforePassword.addView(tvSub1, 50, 240, 560, 50);
            slBeforePassword.setScale_TextSize(tvSub1, 37);

            etBeforePassword = new StoveEditText(mContext);
            // Registers the type and beforePasswordCallback, which is the only thing here that
            // enables btBeforeConfirm after creation.
            etBeforePassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, beforePasswordCallback);
            etBeforePassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
            etBeforePassword.setGravity(Gravity.CENTER_VERTICAL);
            etBeforePassword.setPadding(40, 0, 40, 0);
            etBeforePassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etBeforePassword.setHint(S.getStringId(mContext, "passwordreset_ui_input_password"));
            etBeforePassword.setTextColor(Color.parseColor("#2e2e2e"));
            etBeforePassword.setSingleLine(true);
            // The input type carries only the no-suggestions flag and the URI variation; the
            // characters are masked by the PasswordTransformationMethod on the next line, not by
            // the input type.
            etBeforePassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
            etBeforePassword.setTransformationMethod(new PasswordTransformationMethod());
            slBeforePassword.addView(etBeforePassword, 50, 310.0f, 560, 90.0f);
            slBeforePassword.setScale_TextSize(etBeforePassword, 33);

            btBeforeConfirm = new Button(mContext);
            btBeforeConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
            btBeforeConfirm.setText(S.getStringId(mContext, "accountpassword_ui_button_confirm"));
            btBeforeConfirm.setGravity(Gravity.CENTER);
            btBeforeConfirm.setTextColor(Color.WHITE);
            StoveUtils.setAlpha(btBeforeConfirm, 0.2F);
            btBeforeConfirm.setEnabled(false);
            btBeforeConfirm.setOnClickListener(onClickListener);
            slBeforePassword.addView(btBeforeConfirm, 50, 410, 560, 100);
            slBeforePassword.setScale_TextSize(btBeforeConfirm, 35);

            // A clickable TextView that acts as a link. Its color comes from a state list, so it
            // can change when pressed.
            btFindPassword = new TextView(mContext); //  비밀번호 찾기
            btFindPassword.setClickable(true);
            btFindPassword.setText(S.getStringId(getActivity(), "accountpassword_ui_button_passwordreset"));
            btFindPassword.setGravity(Gravity.CENTER);
            btFindPassword.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            btFindPassword.setIncludeFontPadding(false);
            btFindPassword.setOnClickListener(onClickListener);
            slBeforePassword.addView(btFindPassword, 50, 550, 560, 70.0f);
            slBeforePassword.setScale_TextSize(btFindPassword, 35);
        }
    }

    /**
     * 새 비밀번호 입력
     */
    private void drawConfirmPassword() {
        // New-password panel, built with the same grid size as the first one. It starts GONE and
        // becomes visible only through displayConfirmPassword after the current password is
        // accepted.
        slConfirmPassword = new ScalableLayout(mContext, 660, 660);
        {
            slConfirmPassword.setVisibility(View.GONE);

            ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_11"));
            slConfirmPassword.addView(ivMail, 290, 115, 80.0f, 80.0f);

            TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(S.getStringId(mContext, "passwordreset_ui_label_desc"));
            tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
            tvSub1.setGravity(Gravity.CENTER);
            slConfirmPassword.addView(tvSub1, 50, 190, 560, 100);
            slConfirmPassword.setScale_TextSize(tvSub1, 26);


            {
                //  인스턴스 초기화. 순서 중요함. 비밀번호 변경용
                etAfterPasswordConfirm = new StoveEditText(mContext);
                // etAfterPasswordConfirm was constructed just above, so that it already exists
                // when it is passed here as this field's partner. Each field is given the other in
                // setCallbackAndPassword, and both report to afterPasswordCallback.
                etAfterPassword = new StoveEditText(mContext); //  비밀번호 변경용
                etAfterPassword.setCallbackAndPassword(3, afterPasswordCallback, etAfterPasswordConfirm);
                etAfterPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
                etAfterPassword.setGravity(Gravity.CENTER_VERTICAL);
                etAfterPassword.setPadding(40, 0, 40, 0);
                etAfterPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                etAfterPassword.setHint(S.getStringId(mContext, "passwordreset_ui_input_password"));
                etAfterPassword.setTextColor(Color.parseColor("#2e2e2e"));
                etAfterPassword.setSingleLine(true);
                etAfterPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
                etAfterPassword.setTransformationMethod(new PasswordTransformationMethod());
                slConfirmPassword.addView(etAfterPassword, 50, 310.0f, 560, 90.0f);
                slConfirmPassword.setScale_TextSize(etAfterPassword, 33);


                // Mirror of the pairing above, with this field's partner set to etAfterPassword,
                // so the two fields refer to each other.
                etAfterPasswordConfirm.setCallbackAndPassword(2, afterPasswordCallback, etAfterPassword);
                etAfterPasswordConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
                etAfterPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
                etAfterPasswordConfirm.setPadding(40, 0, 40, 0);
                etAfterPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                etAfterPasswordConfirm.setHint(S.getStringId(mContext, "passwordreset_ui_input_passwordretype"));
                etAfterPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
                etAfterPasswordConfirm.setSingleLine(true);
                etAfterPasswordConfirm.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
                etAfterPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
                slConfirmPassword.addView(etAfterPasswordConfirm, 50, 410.0f, 560, 90.0f);
                slConfirmPassword.setScale_TextSize(etAfterPasswordConfirm, 33);

                btConfirm = new Button(mContext); // confirm button
                btConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
                btConfirm.setText(S.getStringId(mContext, "passwordreset_ui_button_confirm"));
                btConfirm.setGravity(Gravity.CENTER);
                btConfirm.setTextColor(Color.WHITE);
                StoveUtils.setAlpha(btConfirm, 0.2F);
                // Starts disabled like btBeforeConfirm; only afterPasswordCallback enables it,
                // once both fields are checked.
                btConfirm.setEnabled(false);
                btConfirm.setOnClickListener(onClickListener);
                slConfirmPassword.addView(btConfirm, 50, 510, 560, 100.0f);
                slConfirmPassword.setScale_TextSize(btConfirm, 35);
            }


        }
    }

    private void layoutInit(FrameLayout flBaseLayout) {
        flBaseLayout.addView(drawLayout());
    }


    public void setBack(boolean isBack) {
        this.isBack = isBack;
    }

    public boolean isBack() {
        return isBack;
    }

    /**
     * Not an override; it shows the same non-cancelable leave dialog as the back arrow on the
     * new-password panel, but it does not check which panel is shown. Out sets isBack to true and
     * then forwards the back press to the activity. Cancel sets it to false and only dismisses the
     * dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(S.getString(getActivity(), "passwordreset_alert_notice_backkey"));
        ad.setCancelable(false);
        ad.setPositiveButton(S.getStringId(getActivity(), "passwordreset_alert_notice_backkey_button_out"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isBack = true;
                        getActivity().onBackPressed();
                    }
                }).setNegativeButton(S.getStringId(getActivity(), "passwordreset_alert_notice_backkey_button_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isBack = false;
                        dialog.dismiss();
                    }
                });
        ad.show();
    }


    /**
     * 새 비밀번호 설정
     */
    private void resetPassword() {
        StoveProgress.createProgressBar(mContext, true);
        LoadManager.startLoad(new SetUserInfoLoader(getActivity(), 2, etAfterPassword.getText().toString(),
                new LoadTask.OnLoadListener<BaseResult>() {
                    @Override
                    public void onLoadSuccess(BaseResult baseResult) {
                        StoveProgress.destroyProgressBar();
                        // A null result counts as a network failure and is reported with a dev
                        // toast, code 39001. The screen stays on the new-password panel, so the
                        // user can press confirm again.
                        if (baseResult == null) {
                            StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
                        } else {
                            // Code 0: shows a non-cancelable success dialog whose button sets
                            // isBack and leaves through the activity's back press.
                            if (baseResult.getReturn_code() == 0) { //  reset Password Success (성공)
                                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                ad.setMessage(S.getString(getActivity(), "passwordreset_alert_notice_changepassword"));
                                ad.setCancelable(false);
                                ad.setPositiveButton(S.getStringId(getActivity(), "passwordreset_alert_notice_changepassword_button_confirm"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                isBack = true;
                                                getActivity().onBackPressed();
                                            }
                                        });
                                ad.show();
                            } else if (baseResult.getReturn_code() == 90001) {
                                // Code 90001: refreshes the access token. On return code 0 with a
                                // non-null token, resetPassword runs again from the start, reading
                                // the field and showing a new progress bar. Otherwise it shows a
                                // dev toast with 40000 and finishes the fragment.
                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String token) {
                                        if (returnCode == 0 && !StoveUtils.isNull(token)) { //  성공(요청성공)
                                            resetPassword();
                                        } else {
                                            StoveToast.showDevToast(getActivity(), "ResetPassword", 40000, "Session Error. Check Platform Server.");
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // Any other code shows the server's own return message in a dialog
                                // with a single dismiss button, and the user stays on the panel.
                                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                ad.setMessage(baseResult.getReturn_message());
                                ad.setCancelable(false);
                                ad.setPositiveButton(S.getStringId(getActivity(), "passwordreset_alert_notice_changepassword_button_confirm"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                ad.show();
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int errorCode, String errorMessage) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "Set Nickname : " + errorCode + " " + errorMessage);
                    }
                }));
    }

    /**
     * 기존 비밀번호 체크
     */
    private void checkPassword() {
        StoveProgress.createProgressBar(mContext, true);
        LoadManager.startLoad(new CheckPasswordLoader(getActivity(), etBeforePassword.getText().toString(),
                new LoadTask.OnLoadListener<BaseResult>() {
                    @Override
                    public void onLoadSuccess(BaseResult baseResult) {
                        StoveProgress.destroyProgressBar();
                        if (baseResult == null) {
                            StoveToast.showDevToast(mContext, "CheckPassword", 39001, "Network Error");
                        } else {
                            if (baseResult.getReturn_code() == 0) { //  성공 ---> reset password view
                                displayConfirmPassword();
                            } else if (baseResult.getReturn_code() == 10101) { //    비밀번호 틀림
                                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                ad.setMessage(S.getString(getActivity(), "passwordreset_alert_error_passwordmismatch"));
                                ad.setCancelable(false);
                                ad.setPositiveButton(S.getStringId(getActivity(), "passwordreset_alert_error_passwordmismatch_button_confirm"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                ad.show();
                            } else if (baseResult.getReturn_code() == 90001) {

                                // A successful refresh re-reads etBeforePassword and sends it
                                // again. A failed refresh reports 40000 and closes the fragment,
                                // because the request cannot be made without a session.
                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String token) {
                                        if (returnCode == 0 && !StoveUtils.isNull(token)) { //  성공(요청성공)
                                            checkPassword();
                                        } else {
                                            StoveToast.showDevToast(getActivity(), "CheckPassword", 40000, "Session Error. Check Platform Server.");
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                StoveToast.showDevToast(getActivity(), "CheckPassword", baseResult.getReturn_code(), baseResult.getReturn_message());
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int errorCode, String errorMessage) {
                        StoveProgress.destroyProgressBar();
                        StoveToast.showDevToast(getActivity(), "CheckPassword", errorCode, errorMessage);
                    }
                }));
    }


    /**
     * 비밀번호 올바를때, 비밀번호 재설정 화면 표시
     */
    public void displayConfirmPassword() {
        tvTitle.setText(S.getString(getActivity(), "passwordreset_ui_label_pagetitle"));
        slBeforePassword.setVisibility(View.GONE);
        slConfirmPassword.setVisibility(View.VISIBLE);
    }

    /**
     * 기존 비밀번호 입력 화면 표시
     */
    public void displayBeforePassword() {
        tvTitle.setText(S.getString(getActivity(), "accountpassword_ui_label_pagetitle"));
        slBeforePassword.setVisibility(View.VISIBLE);
        slConfirmPassword.setVisibility(View.GONE);
    }

    //  비밀번호 재설정 화면 표시 여부
    public boolean isConfirmView() {
        return slConfirmPassword.isShown();
    }


    @Override
    public void onDestroy() {
        // Must run while etBeforePassword is still set, because the field is cleared a few lines
        // below.
        StoveUtils.hideKeyboard(getActivity(), etBeforePassword);
        StoveProgress.destroyProgressBar();
        mContext = null;

        // Dropping the view references means the null guards in the two edit-text callbacks make
        // any late callback a no-op rather than touching destroyed views.
        vBack = null;
        vClose = null;
        slBeforePassword = null;
        slConfirmPassword = null;
        btBeforeConfirm = null;
        btConfirm = null;
        btFindPassword = null;
        tvTitle = null;
        etAfterPassword = null;
        etAfterPasswordConfirm = null;
        etBeforePassword = null;

        super.onDestroy();
    }
}
