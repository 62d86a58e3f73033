/*
 * Builds a sign-up screen in code with an email field, a password field and a password-confirm
 * field, then asks a server whether the account can be created. On a yes it moves on to a terms
 * screen, and otherwise it offers the login screen or shows an error. onCreateView reads a request
 * id from the activity intent and calls layoutInit, which draws the landscape or portrait layout
 * and wires the focus and click listeners. editTextCallback enables the confirm button only while
 * all three fields report checked. clickListener sends the JSON request, and its response listener
 * chooses a dialog or the next fragment. The view fields are reassigned on every layoutInit, so
 * listeners and callbacks always act on the views currently on screen.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.ValidAccountEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment for the join form. Its widget fields are created in drawLandscapeLayout or
 * drawPortraitLayout rather than inflated, and are created again on each orientation change.
 */
public class JoinFragment extends StoveCoreFragment {
    private final String TAG = "JoinFragment";

    /**
     * Read from the activity intent in onCreateView and forwarded unchanged in the terms bundle.
     * It stays null when the intent has no such extra.
     */
    private String requestId;
    /**
     * Replaced by new instances each time layoutInit runs, so text typed before a rotation is not
     * carried into the rebuilt fields.
     */
    private StoveEditText etId, etPw, etConfirmPw;
    private TextView tvGuide, tvBack;
    private Button btConfirm;
    private RequestQueue mQueue;
    /**
     * flagEmail turns true the first time the email field gains focus and is never reset, even
     * when the views are rebuilt, so the email guide appears once per fragment instance.
     */
    private boolean flagEmail, flagPassword;

    public JoinFragment() {
    }

    /**
     * Sizes the popup box from the display metrics and centers it in the parent FrameLayout. For
     * example, a landscape height of 1080 px gives h = 1080 - 216 = 864 and w = (int)(864 * 1.8) =
     * 1555. A portrait width of 1080 px gives w = 1080 - 108 = 972 and h = (int)(972 * 1.4) =
     * 1360.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        int w, h;
        if(isLandscape) {
            h = (int)(matrix.heightPixels - (matrix.heightPixels * 0.2));   //80%
            w = (int)(h * 1.8);     //9:5 가로세로 비율
        }
        else {
            w = (int)(matrix.widthPixels - (matrix.widthPixels * 0.1));     //90%
            h = (int)(w * 1.4);     //5:7 가로세로 비율
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Lays out the landscape box with the icon and title on the left half and the fields and
     * buttons on the right, where every x starts at 480 or more. Unlike the portrait layout, it
     * does not create tvGuide, because layoutInit puts that guide in a separate overlay.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // The 990 by 550 canvas has the same 1.8 ratio as the box sized by setLayoutSize (990 /
        // 550 = 1.8).
        ScalableLayout slBody = new ScalableLayout(getActivity(), 990.0f, 550.0f);

        {
            ImageView ivCheck = new ImageView(getActivity());
            ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_reg_icon"));
            slBody.addView(ivCheck, 192.5f, 140.0f, 110.0f, 90.0f);
        }
        {
            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(S.getStringId(getActivity(), "register_ui_label_main"));
            tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setIncludeFontPadding(false);
            slBody.addView(tvTitle, 45.0f, 250.0f, 400.0f, 140.0f);
            slBody.setScale_TextSize(tvTitle,50.0f);
        }
        {
            ImageView ivIdIcon = new ImageView(getActivity());
            ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
            slBody.addView(ivIdIcon, 531.0f, 65.0f, 33.0f, 33.0f);

            etId = new StoveEditText(getActivity());
            // Removes the default field background. The separate input_line views added under each
            // field draw the underline instead.
            etId.setBackgroundResource(0);
            etId.setCompoundDrawablePadding(10);
            etId.setSingleLine(true);
            etId.setHint(S.getStringId(getActivity(), "register_ui_input_email"));
            etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etId.setTextColor(Color.BLACK);
            etId.setPadding(20,0,0,0);
            etId.setMaxLines(1);
            etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
            slBody.addView(etId, 565.0f, 48.0f, 353.0f, 70.0f);
            slBody.setScale_TextSize(etId, 27.0f);

            View vIdBar = new View(getActivity());
            vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vIdBar, 520.0f, 120.0f, 400.0f, 2.5f);
        }
        {
            ImageView ivPwIcon = new ImageView(getActivity());
            ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(),"pw_icon"));
            slBody.addView(ivPwIcon, 533.0f, 157.0f, 25.0f, 36.0f);

            etPw = new StoveEditText(getActivity());
            // The confirm field is created before etPw is configured because
            // etPw.setCallbackAndPassword needs it as its partner. Each password field is given
            // the other one.
            etConfirmPw = new StoveEditText(getActivity());
            etConfirmPw.setBackgroundResource(0);
            etConfirmPw.setCompoundDrawablePadding(10);
            etConfirmPw.setHint(S.getStringId(getActivity(), "register_ui_input_passwordretype"));
            etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etConfirmPw.setSingleLine(true);
            etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
            etConfirmPw.setTextColor(Color.BLACK);
            etConfirmPw.setMaxLines(1);
            etConfirmPw.setPadding(20,0,0,0);

            etPw.setBackgroundResource(0);
            etPw.setSingleLine(true);
            etPw.setCompoundDrawablePadding(10);
            etPw.setHint(S.getStringId(getActivity(), "register_ui_input_password"));
            etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPw.setTransformationMethod(new PasswordTransformationMethod());
            etPw.setTextColor(Color.BLACK);
            etPw.setPadding(20,0,0,0);
            etPw.setMaxLines(1);
            etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
            etPw.setPrivateImeOptions("defaultInputmode=english;");
            slBody.addView(etPw, 565.0f, 140.0f, 353.0f, 70.0f);
            slBody.setScale_TextSize(etPw, 27.0f);

            // The confirm field is linked back to etPw only after etPw exists and is set up, so
            // each side holds a reference to the other.
            etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
            etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");
            slBody.addView(etConfirmPw, 565.0f, 232.0f, 353.0f, 70.0f);
            slBody.setScale_TextSize(etConfirmPw, 27.0f);

            View vPwBar = new View(getActivity());
            vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vPwBar, 520.0f, 213.0f, 400.0f, 2.5f);

            View vPwConfirmBar = new View(getActivity());
            vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vPwConfirmBar, 520.0f, 307.0f, 400.0f, 2.5f);
        }
        {
            btConfirm = new Button(getActivity());
            btConfirm.setText(S.getStringId(getActivity(), "register_ui_button_confirm"));
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
            // The button starts disabled and faded to 0.2 alpha. editTextCallback is the only
            // place that enables it and sets it back to full opacity.
            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
            slBody.addView(btConfirm, 495.0f, 355.0f, 450.0f, 90.0f);
            slBody.setScale_TextSize(btConfirm, 35.0f);

            tvBack = new TextView(getActivity());
            tvBack.setText(S.getStringId(getActivity(), "register_ui_button_backpage"));
            tvBack.setGravity(Gravity.CENTER);
            tvBack.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            tvBack.setIncludeFontPadding(false);
            // tvBack takes its color from a state list, so its text color follows its pressed
            // state, while the title uses a fixed color.
            slBody.addView(tvBack, 480.0f, 460.0f, 495.0f, 70.0f);
            slBody.setScale_TextSize(tvBack, 30.0f);
        }
        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Draws the portrait box on a 500 by 700 canvas, which matches the 5:7 ratio (1.4) set by
     * setLayoutSize. The same widgets are placed in a single column, and tvGuide is created inside
     * the body at the top.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 500.0f, 700.0f);

        {
            ImageView ivCheck = new ImageView(getActivity());
            ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_reg_icon"));
            slBody.addView(ivCheck, 205.0f, 55.0f, 90.0f, 70.0f);
        }
        {
            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(S.getStringId(getActivity(), "register_ui_label_main"));
            tvTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setIncludeFontPadding(false);
            slBody.addView(tvTitle, 0f, 120.0f, 500.0f, 120.0f);
            slBody.setScale_TextSize(tvTitle,37.0f);
        }
        {
            ImageView ivIdIcon = new ImageView(getActivity());
            ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
            slBody.addView(ivIdIcon, 75.0f, 270.0f, 30.0f, 30.0f);

            etId = new StoveEditText(getActivity());
            etId.setBackgroundResource(0);
            etId.setSingleLine(true);
            etId.setCompoundDrawablePadding(10);
            etId.setHint(S.getStringId(getActivity(), "register_ui_input_email"));
            etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etId.setTextColor(Color.BLACK);
            etId.setPadding(20,0,0,0);
            etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
            slBody.addView(etId, 110.0f, 257.0f, 315.0f, 60.0f);
            slBody.setScale_TextSize(etId, 24.0f);

            View vIdBar = new View(getActivity());
            vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vIdBar, 65.0f, 320.0f, 370.0f, 2.0f);
        }
        {
            ImageView ivPwIcon = new ImageView(getActivity());
            ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(),"pw_icon"));
            slBody.addView(ivPwIcon, 77.0f, 355.0f, 24.0f, 30.0f);

            // As in landscape, both password fields are created first so they can be passed to
            // each other.
            etPw = new StoveEditText(getActivity());
            etConfirmPw = new StoveEditText(getActivity());
            etConfirmPw.setBackgroundResource(0);
            etConfirmPw.setSingleLine(true);
            etConfirmPw.setCompoundDrawablePadding(10);
            etConfirmPw.setHint(S.getStringId(getActivity(), "register_ui_input_passwordretype"));
            etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
            etConfirmPw.setTextColor(Color.BLACK);
            etConfirmPw.setPadding(20,0,0,0);
            etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");

            etPw.setBackgroundResource(0);
            etPw.setSingleLine(true);
            etPw.setCompoundDrawablePadding(10);
            etPw.setHint(S.getStringId(getActivity(), "register_ui_input_password"));
            etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etPw.setTransformationMethod(new PasswordTransformationMethod());
            etPw.setTextColor(Color.BLACK);
            etPw.setPadding(20,0,0,0);

            etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
            etPw.setPrivateImeOptions("defaultInputmode=english;");
            slBody.addView(etPw, 110, 340f, 315.0f, 60.0f);
            slBody.setScale_TextSize(etPw, 24.0f);
            etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
            slBody.addView(etConfirmPw, 110, 420f, 315.0f, 60.0f);
            slBody.setScale_TextSize(etConfirmPw, 24.0f);

            View vPwBar = new View(getActivity());
            vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vPwBar, 65.0f, 400.0f, 370.0f, 2.0f);

            View vPwConfirmBar = new View(getActivity());
            vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
            slBody.addView(vPwConfirmBar, 65.0f, 480.0f, 370.0f, 2.2f);
        }
        {
            btConfirm = new Button(getActivity());
            btConfirm.setText(S.getStringId(getActivity(), "register_ui_button_confirm"));
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
            slBody.addView(btConfirm, 35.0f, 525.0f, 430.0f, 75.0f);
            slBody.setScale_TextSize(btConfirm, 30.0f);

            tvBack = new TextView(getActivity());
            tvBack.setText(S.getStringId(getActivity(), "register_ui_button_backpage"));
            tvBack.setGravity(Gravity.CENTER);
            tvBack.setTextColor(S.getColorStateList(getActivity(),"selector_text"));
            tvBack.setIncludeFontPadding(false);
            slBody.addView(tvBack, 0.0f, 620.0f, 500.0f, 50.0f);
            slBody.setScale_TextSize(tvBack, 24.0f);
        }
        {
            // In portrait the guide bubble sits inside the box above the title area. It starts
            // GONE and is shown only by the focus listeners.
            tvGuide = new TextView(getActivity());
            tvGuide.setPadding(45, 15, 45, 15);
            tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
            tvGuide.setTextColor(Color.WHITE);
            tvGuide.setGravity(Gravity.CENTER);
            tvGuide.setVisibility(View.GONE);
            slBody.addView(tvGuide, 10.0f, 50.0f, 480.0f, 100.0f);
            slBody.setScale_TextSize(tvGuide, 17.0f);
        }
        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Builds the whole screen into the given frame and attaches every listener. It runs once from
     * onCreateView and again after each orientation change, so all field references are refreshed
     * before the listeners below capture them.
     */
    private void layoutInit(FrameLayout v) {
        // The frame is made clickable so taps on empty space reach this listener and close the
        // soft keyboard.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());

            // In landscape the guide is an overlay with its own 990 by 550 canvas, added after the
            // box so it is drawn over the whole frame rather than inside the box.
            ScalableLayout slGuide = new ScalableLayout(getActivity(), 990.0f, 550.0f);
            {
                tvGuide = new TextView(getActivity());
                tvGuide.setPadding(45, 15, 45, 15);
                tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
                tvGuide.setTextColor(Color.WHITE);
                tvGuide.setGravity(Gravity.CENTER);
                tvGuide.setVisibility(View.GONE);
                slGuide.addView(tvGuide, 110.0f, 30.0f, 770.0f, 80.0f);
                slGuide.setScale_TextSize(tvGuide, 19.0f);
            }
            v.addView(slGuide);
        } else {
            v.addView(drawPortraitLayout());
        }

        // Listeners are attached after either layout has run, because both layouts assign etId,
        // etPw, etConfirmPw, btConfirm and tvBack.
        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On first focus only, this shows the email guide and posts mGoneCallback to hide
                // it after 2000 ms.
                if(!flagEmail && hasFocus) {
                    flagEmail = true;
                    tvGuide.setText(S.getString(getActivity(), "settingswitchregular_ui_layer_email"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000);
                }
            }
        });
        // This runs on both gaining and losing focus. While either password field is unchecked it
        // shows the password guide and leaves it up.
        etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                }
                else {
                    // Removing any pending hide stops the earlier email timer from hiding the
                    // password guide that is about to be shown.
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(S.getString(getActivity(),"settingswitchregular_ui_layer_password"));
                    tvGuide.setVisibility(View.VISIBLE);
                }
            }
        });

        // One listener serves both views, and it tells them apart by identity against the current
        // fields.
        btConfirm.setOnClickListener(clickListener);
        tvBack.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The app-wide request queue. Requests on it are tagged with TAG so onDestroyView can
        // cancel them.
        mQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        // The request id is read only when an intent is present, so requestId stays null
        // otherwise.
        if(getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }
        FrameLayout fl = new FrameLayout(getActivity());
        layoutInit(fl);

        return fl;
    }

    @Override
    public void onDestroyView() {
        // Cancels only the requests tagged with TAG at send time, so their listeners are not
        // delivered after the view is gone.
        mQueue.cancelAll(TAG);
        super.onDestroyView();
    }

    /**
     * Shown when the server reports that the email already exists, and also when creation is not
     * possible. It cannot be cancelled, so the user must pick one of its two buttons.
     */
    private void responseAleadyExistMember() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(S.getString(getActivity(), "register_alert_error_emailexist"));
        builder.setCancelable(false);
        builder.setPositiveButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_login"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens LoginFragment with the typed email and an empty string as its two
                // arguments.
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new LoginFragment(etId.getText().toString(), ""), JoinFragment.class.getName());
                dialog.dismiss();
            }
        }).setNegativeButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_anotheremail"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Clears all three fields and puts focus back on the email field so a different
                // address can be entered.
                etId.setText("");
                etPw.setText("");
                etConfirmPw.setText("");
                etId.requestFocus();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Generic network-error dialog. It is used for transport failures, for unreadable responses
     * and when the request itself cannot be built.
     */
    private void responseJoinError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(S.getStringId(getContext(), "common_ui_label_networktitle"));
        builder.setMessage(S.getStringId(getContext(), "common_ui_label_networkcontents"));
        builder.setCancelable(false);
        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Android calls this only when the hosting activity handles orientation changes itself instead
     * of being recreated. The screen is therefore rebuilt by hand here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView is the FrameLayout returned from onCreateView, so the cast holds.
        populateViewForOrientation((FrameLayout)getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Clears the old views without requesting a layout. layoutInit then adds the new views,
        // and that triggers the layout.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        // Closes the keyboard using the current email field and removes any progress bar that is
        // still showing, for example when the fragment is destroyed while a request is pending.
        StoveUtils.hideKeyboard(getActivity(), etId);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    /**
     * Reads the tvGuide field when it runs, so after a rebuild it hides the guide that is
     * currently on screen.
     */
    private Runnable mGoneCallback = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    /**
     * Passed to all three fields. Each call recomputes the button state from all three isChecked
     * values, so the order in which fields become valid or invalid does not matter.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // Hides the password guide as soon as both password fields check out, without waiting
            // for a focus change.
            if(etPw.isChecked() && etConfirmPw.isChecked()){
                tvGuide.setVisibility(View.GONE);
            }
            if(etId.isChecked() && etPw.isChecked() && etConfirmPw.isChecked()) {
                btConfirm.setEnabled(true);
                StoveUtils.setAlpha(btConfirm, 1.0f);
            } else {
                btConfirm.setEnabled(false);
                StoveUtils.setAlpha(btConfirm, 0.2f);
            }
        }
    };

    /**
     * Handles the confirm button and the back text.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                // The progress bar is not cancelable. Both the response listener and the error
                // listener remove it before showing anything else.
                StoveProgress.createProgressBar(getActivity(), false);

                // The body holds the market game id, the typed email and password, a join type of
                // 1 and the device info. The same join type of 1 is later put in the terms bundle.
                ValidAccountEntity data = new ValidAccountEntity();
                data.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
                data.setMember_id(etId.getText().toString());
                data.setPassword(etPw.getText().toString());
                data.setJoin_type(1);
                data.setDevice_info(StoveUtils.getDeviceInfo(getActivity()));

                try {
                    // The entity is serialized to a JSON string and then parsed into a JSONObject.
                    // A parse failure throws before the request is queued and is handled by the
                    // outer catch.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, StoveURL.STOVE_SERVER_API_AUTH_VALID_ACCOUNT, new JSONObject(StoveGson.gson.toJson(data)),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    StoveProgress.destroyProgressBar();
                                    try {
                                        // getInt and getString throw when a key is missing, which
                                        // sends the flow to the catch and the network-error
                                        // dialog.
                                        int return_code = response.getInt("return_code");
                                        // With a return_code of 0, an account_exist of Y leads to
                                        // the existing-account dialog. Otherwise an
                                        // account_create_possible of Y leads to the terms screen,
                                        // and any other value also leads to the existing-account
                                        // dialog.
                                        if (return_code == 0) {
                                            String account_exist = response.getString("account_exist");
                                            if("Y".equals(account_exist)) {
                                                responseAleadyExistMember();
                                            } else {
                                                String account_create_possible = response.getString("account_create_possible");
                                                if("Y".equals(account_create_possible)) {

                                                    // The bundle carries the request id and the typed
                                                    // credentials, so the terms screen can continue the
                                                    // sign-up without reading this form again.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("uiID", StoveUI.SUI_TERMS_JOIN);
                                                    bundle.putString("stove_request_id", requestId);
                                                    bundle.putString("stove_member_id", etId.getText().toString());
                                                    bundle.putString("stove_password", etPw.getText().toString());
                                                    bundle.putInt("stove_join_type", 1);
                                                    bundle.putInt("stove_term_type", 1);

                                                    UserAgreeNewFragment fragment = new UserAgreeNewFragment(6);
                                                    fragment.setArguments(bundle);
                                                    replaceFragment(S.getIdsId(getActivity(),"palmple_container"), fragment, JoinFragment.class.getName());

                                                } else {
                                                    responseAleadyExistMember();
                                                }
                                            }
                                        } else if (return_code == 10124) {
                                            responseAleadyExistMember();
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(response.getString("return_message"));
                                            builder.setCancelable(false);
                                            // A null listener still gives the button the dialog's
                                            // default dismiss-on-click behavior.
                                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), null);
                                            builder.show();
                                        }
                                    } catch (Exception e) {
                                        responseJoinError();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport or HTTP failures from Volley arrive here. They remove the
                            // progress bar and show the generic network dialog.
                            StoveProgress.destroyProgressBar();
                            responseJoinError();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> header = new HashMap<>();
                            header.put("Authorization", Stove.getAccessToken(getActivity()));
                            return header;
                        }
                    };
                    // The tag lets onDestroyView cancel this request.
                    jsonRequest.setTag(TAG);
                    mQueue.add(jsonRequest);
                } catch (Exception e) {
                    responseJoinError();
                }
            }
            else if (v == tvBack) {//뒤로가기 버튼
                // Delegates to the activity's back handling, so the result is whatever that
                // activity does on back.
                getActivity().onBackPressed();
            }
        }
    };
}
