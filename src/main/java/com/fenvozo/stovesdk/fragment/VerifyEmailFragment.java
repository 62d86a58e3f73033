/*
 * Builds an email verification screen entirely in code and sends the typed address to the server
 * for verification. drawLayout lays out a back area, title, icon, description, an email field and
 * a send button on a 660 by 660 ScalableLayout; onActivityCreated then fills the field with
 * Stove.getMemberId(). The field's callback enables the button only while the field reports itself
 * checked and the email is not already certified. A click on the button goes through
 * onClickListener to sendEmail, which runs VerifyEmailLoader and answers each return code with a
 * dialog, a token refresh and retry, or a developer toast. mContext is set in onAttach, used to
 * build every view, and cleared in onDestroy.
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
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class VerifyEmailFragment extends StoveCoreFragment {
	private final String TAG = "VerifyEmailFragment";
    /**
     * When true, the send button is held disabled and sendEmail does nothing; only the
     * two-argument constructor can set it, otherwise it stays false.
     */
    private boolean isCertifiedEmail = false;
	private String middleCode;
	/**
	 * Set in onAttach and nulled in onDestroy, so views can only be built between those two
	 * callbacks.
	 */
	private Context mContext;
	
	private StoveEditText etEmail;
	private Button btnSend;
	private View vBack;

	public VerifyEmailFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	public VerifyEmailFragment(String middleCode, boolean isCertifiedEmail) {
		this.middleCode = middleCode;
        this.isCertifiedEmail = isCertifiedEmail;
	}

	/**
	 * Stores the activity as the context that onCreateView and drawLayout need, so this must run
	 * before the view is created.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	/**
	 * No XML layout is used: the whole screen comes from drawLayout, wrapped in a FrameLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "VerifyEmailFragment onCreate()");

		FrameLayout flBaseLayout = new FrameLayout(mContext);
		layoutInit(flBaseLayout);
		return flBaseLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// etEmail exists here because onCreateView has already run, so the member id can be
		// written into the field.
		etEmail.setText(Stove.getMemberId());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Decides whether the send button may be used: certified emails always leave it faded to alpha
	 * 0.2 and disabled; otherwise it follows etEmail.isChecked(), alpha 1.0 and enabled when
	 * checked, 0.2 and disabled when not. The null check covers calls made before both views
	 * exist.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
            if( isCertifiedEmail ) {
                StoveUtils.setAlpha( btnSend, 0.2f );
                btnSend.setEnabled( false );
            } else {
			    if( etEmail != null && btnSend != null ) {
                    if (etEmail.isChecked()) {
					StoveUtils.setAlpha( btnSend, 1.0f );
					btnSend.setEnabled( true );
                    } else {
                        StoveUtils.setAlpha( btnSend, 0.2f );
                        btnSend.setEnabled( false );
                    }
                }
            }
		}
	};
	
	/**
	 * Each addView call places a view with four numbers inside the 660 by 660 space given to the
	 * ScalableLayout; for example, the orange divider is added at 0, 80 with 660 and 2, so it runs
	 * the full width.
	 */
	private RelativeLayout drawLayout() {
		final float WIDTH = 660;
		final float HEIGHT = 660;
		
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);
		ScalableLayout slBody = new ScalableLayout(mContext, WIDTH, HEIGHT);
		{
			ImageView ivBack = new ImageView(mContext);
			ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slBody.addView(ivBack, 25, 22, 30, 30);
			{
				// An invisible clickable view at 0, 0 sized 110 by 75 covers the 30 by 30 back
				// icon drawn at 25, 22, so taps near the icon also count as back.
				vBack = new View(mContext);
				vBack.setClickable(true);
				slBody.addView(vBack, 0, 0, 110, 75);
				vBack.setOnClickListener(onClickListener);
			}
			TextView tv_title = new TextView(mContext);
			tv_title.setText(S.getString(mContext, "accountemail_ui_label_pagetitle"));
			tv_title.setMaxLines(1);
			tv_title.setSingleLine(true);
			tv_title.setEllipsize(TextUtils.TruncateAt.END);
			tv_title.setTextColor(Color.parseColor("#2e2e2e"));
			tv_title.setGravity(Gravity.CENTER);
			slBody.addView(tv_title, 100, 0, 460, 75);
			slBody.setScale_TextSize(tv_title, 32);
			View vLine = new View(mContext);
			vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
			slBody.addView(vLine, 0, 80, 660, 2);
			
			ImageView ivMail = new ImageView(mContext);
			ivMail.setBackgroundResource(S.getDrawableId(mContext, "setting_icon_mail"));
			slBody.addView(ivMail, 290, 120, 80, 80);
			
			TextView tvSub1 = new TextView(mContext);
			tvSub1.setText(S.getStringId(mContext, "accountemail_ui_label_desc"));
			tvSub1.setTextColor( Color.parseColor( "#ec6e19" ) );
			tvSub1.setGravity(Gravity.CENTER);
			slBody.addView(tvSub1, 50, 220, 560, 100 );
			slBody.setScale_TextSize(tvSub1, 34);
			
			// The field is typed as email and wired to editTextCallback, which drives the send
			// button's state.
			etEmail = new StoveEditText(mContext);
			etEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
			etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
			etEmail.setGravity(Gravity.CENTER_VERTICAL);
			etEmail.setPadding( 40, 0, 40, 0);
			etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			etEmail.setHint(S.getStringId(mContext, "findpassword_ui_input_email"));
			etEmail.setTextColor(Color.parseColor( "#2e2e2e" ) );
			etEmail.setSingleLine(true);
			etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			slBody.addView( etEmail, 50, 400, 560, 100 );
			slBody.setScale_TextSize(etEmail, 31);
			
			// The button shares onClickListener with vBack and starts disabled and faded until the
			// field's callback enables it.
			btnSend = new Button(mContext);
			btnSend.setOnClickListener(onClickListener);
			btnSend.setText(S.getStringId(mContext, "accountemail_ui_button_send"));
			btnSend.setTextColor(Color.WHITE);
			btnSend.setGravity(Gravity.CENTER);
			slBody.addView(btnSend, 50, 510, 560, 100);
			slBody.setScale_TextSize(btnSend, 32);
			btnSend.setEnabled(false);
			StoveUtils.setAlpha(btnSend, 0.2f);
			btnSend.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));

            // When certified, the button stays disabled, as onChecked keeps it: sendEmail ignores
            // clicks then.
            if( isCertifiedEmail ) {
                btnSend.setEnabled(false);
                StoveUtils.setAlpha(btnSend, 0.2f);
            } else {
                btnSend.setEnabled(false);
                StoveUtils.setAlpha(btnSend, 0.2f);
            }

		}
		rlBackground.addView(slBody);
		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		v.addView(drawLayout());
	}

	/**
	 * Does nothing for a certified email. Otherwise shows a progress bar, sends the field's text
	 * through VerifyEmailLoader, and removes the progress bar first in both the success and the
	 * failure listener.
	 */
	private void sendEmail() {
        if( !isCertifiedEmail ) {
            StoveProgress.createProgressBar(getActivity(), false);
            LoadManager.startLoad(new VerifyEmailLoader(getActivity(), etEmail.getText().toString()
                , new LoadTask.OnLoadListener<BaseResult>() {
                    @Override
                    public void onLoadSuccess(BaseResult result) {
                        StoveProgress.destroyProgressBar();
                        // A null result is treated as a network failure and only produces a
                        // developer toast with code 39001.
                        if (result != null) {
                            // Code 0 gives a dialog that cannot be cancelled, whose confirm button
                            // dismisses it and then leaves the screen.
                            if (result.getReturn_code() == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setMessage(S.getString(getActivity(), "accountemail_alert_notice_emailsend"));
                                builder.setPositiveButton(S.getString(getActivity(), "accountemail_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The activity may have gone or be finishing by the time
                                        // the dialog is confirmed, so back is pressed only while
                                        // it is alive.
                                        if (VerifyEmailFragment.this.getActivity() != null && !VerifyEmailFragment.this.getActivity().isFinishing()) {
                                            VerifyEmailFragment.this.getActivity().onBackPressed();
                                        }
                                    }
                                });
                                builder.show();
                            } else if (result.getReturn_code() == 10102) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setMessage(S.getString(getActivity(), "resetpassword_alert_error_emailnotexist"));
                                builder.setPositiveButton(S.getString(getActivity(), "accountemail_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();

                            } else if (result.getReturn_code() == 90001) {
                                // Access token expired: refresh it and retry
                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                            sendEmail();
                                        } else {
                                            StoveToast.showDevToast(getActivity(), "VerifyEmail", 40000, "Session Error. Check Platform Server.");
                                            finish();
                                        }
                                    }
                                });
                            } else if (result.getReturn_code() == 10140) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setMessage(S.getString(getActivity(), "accountemail_alert_error_exist_email"));
                                builder.setPositiveButton(S.getString(getActivity(), "accountemail_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }  else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setMessage(result.getReturn_message());
                                builder.setPositiveButton(S.getString(getActivity(), "accountemail_alert_notice_emailsend_button_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            StoveToast.showDevToast(getActivity(), "VerifyEmail", 39001, "Network Error");
                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        StoveProgress.destroyProgressBar();

                        StoveToast.showDevToast(getActivity(), "VerifyEmail", returnCode, returnMessage);

                    }
                }));
            }

		}
	
	 /**
	  * Handles both clickable views by identity: vBack presses back on the activity, btnSend
	  * starts sendEmail.
	  */
	 private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (v == vBack) {
					getActivity().onBackPressed();
				} else if (v == btnSend) {
					sendEmail();
				}
			}
		};


	@Override
	public void onDestroy() {
		// The keyboard is hidden while etEmail and the activity are still available, before
		// mContext is dropped.
		StoveUtils.hideKeyboard(getActivity(), etEmail);
		mContext = null;
		super.onDestroy();
	}
}
