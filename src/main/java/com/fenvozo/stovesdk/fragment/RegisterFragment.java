/*
 * Builds an email sign-up form entirely in code: an email field, a password field, a
 * password-confirm field, a confirm button and a floating guide text, all placed on a 660 by 660
 * ScalableLayout. The three StoveEditText fields share one callback, which enables the confirm
 * button only while all three report checked. The two password fields are linked to each other.
 * Confirm passes the email, password, request id, account type and middle code to requestRegister.
 * A back control is added only when the request id is null. mContext is captured in onAttach and
 * cleared in onDestroy, so the views must be built between those two calls.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class RegisterFragment extends StoveCoreFragment {
    public static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * The attached activity; the back handler casts it to Activity.
     */
    private Context mContext;
    private View vBack, vClose;
    /**
     * Never assigned in this class.
     */
    private ScrollView svOtherGame;

    /**
     * Set the first time the email field gains focus, so the email guide is shown at most once per
     * fragment instance.
     */
    private boolean flagEmail;
    private TextView tvGuide;
    /**
     * Posted 2000 ms after the email guide appears; a password field gaining focus cancels it, so
     * the password guide stays until the fields check out.
     */
    private Runnable mDismissGuide = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    private Button btConfirm;
    private StoveEditText etEmail, etPassword, etPasswordConfirm;
    /**
     * Run by each field when its checked state may change, so the guide and the button always
     * reflect all three fields.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // The password guide goes away as soon as both password fields pass, without waiting
            // for a focus change.
            if (etPassword != null && etPasswordConfirm != null)
                if (etPassword.isChecked() && etPasswordConfirm.isChecked())
                    tvGuide.setVisibility(View.GONE);

            if (btConfirm != null && etEmail != null && etPassword != null && etPasswordConfirm != null) {
                // Example: the email and password are checked but the confirm field is not, so the
                // button stays at alpha .2 and disabled.
                if (etEmail.isChecked() && etPassword.isChecked() && etPasswordConfirm.isChecked()) {
                    StoveUtils.setAlpha(btConfirm, 1f);
                    btConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btConfirm, .2f);
                    btConfirm.setEnabled(false);
                }
            }
        }
    };

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Back goes through the activity's own back handling, not by finishing this fragment.
            if (v == vBack) {
                ((Activity) mContext).onBackPressed();
            } else if (v == vClose) {
                finish();
            } else if (v == btConfirm) {
                // The fixed value 1 and the constructor's requestId and middleCode are passed
                // through as they are; requestId is null when the one-argument constructor was
                // used.
                requestRegister(mContext, requestId, Stove.getAccountType(), 1, etEmail.getText().toString(), etPassword.getText().toString(), middleCode);
            }
        }
    };

    private String middleCode;
    private String requestId;

    public RegisterFragment(String requestId, String middleCode) {
        this.middleCode = middleCode;
        this.requestId = requestId;
    }

    /**
     * Leaves requestId null, which makes drawLayout add the back control.
     */
    public RegisterFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    // Called to have the fragment instantiate its user interface view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "RegisterFragment onCreate()");
        // There is no layout resource; the whole form is built by drawLayout inside this
        // FrameLayout.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        // The clickable background catches taps outside the fields and hides the keyboard.
        rlBackground.setClickable(true);
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(mContext, v);
            }
        });
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Each addView below takes four numbers in this 660-unit space; for example, the close tap
        // area at 550 with width 110 ends exactly at the right edge, 660.
        ScalableLayout slBody = new ScalableLayout(mContext, 660f, 660f);

        // A back control is added only when StoveUtils.isNull reports the request id as null.
        if (StoveUtils.isNull(requestId)) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            slBody.addView(ivBack, 25, 22, 30, 30);

            // An invisible 110 by 75 view over the 30 by 30 icon gives a larger tap target; the
            // close control below uses the same pattern.
            vBack = new View(mContext);
            vBack.setClickable(true);
            slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(onClickListener);

        }

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);

        // The title depends on whether the app is in guest-start mode.
        if (!Stove.isGuestStartMode()) {
            tvTitle.setText(S.getString(mContext, "settingswitchregular_ui_label_pagetitle"));
        } else {
            tvTitle.setText(S.getString(mContext, "setting_ui_button_stoveconnect"));
        }

        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // An orange line at 80 sits just under the 75-unit title bar.
        slBody.addView(vLine, 0, 80, 660, 2);

        etEmail = new StoveEditText(mContext);
        // Registers the shared callback, so email validation takes part in enabling the button.
        etEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setPadding(40, 0, 40, 0);
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_email"));
        etEmail.setTextColor(Color.parseColor("#2e2e2e"));
        etEmail.setSingleLine(true);
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!flagEmail && hasFocus) {
                    flagEmail = true;
                    tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_email"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mDismissGuide, 2000);
                }
            }
        });
        slBody.addView(etEmail, 50, 120, 560, 100);
        slBody.setScale_TextSize(etEmail, 31);


        etPassword = new StoveEditText(mContext);
        etPasswordConfirm = new StoveEditText(mContext);
        // The two password fields are linked to each other here and again at
        // setCallbackAndPassword on the confirm field, with 3 and 2 passed as given.
        etPassword.setCallbackAndPassword(3, editTextCallback, etPasswordConfirm);
        etPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etPassword.setGravity(Gravity.CENTER_VERTICAL);
        etPassword.setPadding(40, 0, 40, 0);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPassword.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_password"));
        etPassword.setTextColor(Color.parseColor("#2e2e2e"));
        etPassword.setSingleLine(true);
        etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus: it either hides the guide or shows the
                // password hint and cancels any pending email-guide timeout.
                if (etPassword.isChecked() && etPasswordConfirm.isChecked())
                    tvGuide.setVisibility(View.GONE);
                else {

                    tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_password"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        slBody.addView(etPassword, 50, 230, 560, 100);
        slBody.setScale_TextSize(etPassword, 31);


        etPasswordConfirm.setCallbackAndPassword(2, editTextCallback, etPassword);
        etPasswordConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
        etPasswordConfirm.setPadding(40, 0, 40, 0);
        etPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPasswordConfirm.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_passwordretype"));
        etPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
        etPasswordConfirm.setSingleLine(true);
        etPasswordConfirm.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        etPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        etPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the password field, so whichever of the two has focus shows the
                // same hint.
                if (etPassword.isChecked() && etPasswordConfirm.isChecked())
                    tvGuide.setVisibility(View.GONE);
                else {

                    tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_password"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        slBody.addView(etPasswordConfirm, 50, 340, 560, 100);
        slBody.setScale_TextSize(etPasswordConfirm, 31);


        btConfirm = new Button(mContext);
        btConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btConfirm.setText(S.getStringId(mContext, "settingswitchregular_ui_button_confirm"));
        btConfirm.setGravity(Gravity.CENTER);
        btConfirm.setTextColor(Color.WHITE);
        // The button starts dimmed and disabled until the callback sees all three fields checked.
        StoveUtils.setAlpha(btConfirm, .2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(onClickListener);
        slBody.addView(btConfirm, 50, 450, 560, 100);
        slBody.setScale_TextSize(btConfirm, 34);

        // The guide is added last, so it draws over the 100-unit title area it shares at 0,0.
        tvGuide = new TextView(getActivity());
        tvGuide.setPadding(45, 15, 45, 15);
        tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
        tvGuide.setTextColor(Color.WHITE);
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setVisibility(View.GONE);
        slBody.addView(tvGuide, 0, 0, 660, 100);
        slBody.setScale_TextSize(tvGuide, 25);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());
    }

    public boolean isShownOtherGameView() {
        // This form builds no other-game view, so it is never shown.
        return svOtherGame != null && svOtherGame.isShown();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while mContext is still set, because the call needs it; only
        // after that is the context cleared.
        StoveUtils.hideKeyboard(mContext, etEmail);
        mContext = null;

        super.onDestroy();
    }
}
