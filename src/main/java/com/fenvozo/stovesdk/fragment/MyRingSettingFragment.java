/*
 * Lets the member change the main profile image, nickname and status message. layoutInit fills two
 * frames of the inflated layout with views built in code, routes every tappable view to one click
 * listener, and loads the current image. A gallery pick passes through the storage permission
 * check, then a load task scales and uploads the image. Nickname and status message are saved one
 * request at a time, and each success calls saveUserInfo again until nothing differs. Both the
 * upload and the saves refresh the access token and resend on return codes 90001 and 11236.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetUserInfoLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * MyRing profile settings: the main profile image (picked from the gallery and uploaded), the
 * nickname and the status message. Opened by MyRingFragment with the tag of this class and the
 * back stack name of MyRingFragment, so StoveActivity.onBackPressed asks this screen first
 * (onBackPressed) until isBack is set, and hands an uploaded image on to MyRingFragment
 * (isChangedProfileImg) before popping.
 */
public class MyRingSettingFragment extends StoveCoreFragment {
	private final String TAG = "MyRingSettingFragment";

	/** Storage permission request; StoveActivity answers it through myRingPermissionResult. */
	private static final int REQUEST_PERMISSION_STORAGE = 202;
	/**
	 * onActivityResult acts only on this request code.
	 */
	private static final int REQUEST_PICK_IMAGE = 2021;

	/** SetUserInfoLoader types; 2 is the password (ResetPasswordFragment). */
	private static final int USER_INFO_TYPE_NICKNAME = 0;
	private static final int USER_INFO_TYPE_STATUS_MESSAGE = 1;

	/** Longest side, in pixels, of the image that is uploaded. */
	private static final int UPLOAD_IMAGE_MAX_SIZE = 640;

	/**
	 * Set in onAttach; every view and dialog string is built against it.
	 */
	private Context mContext;

	/**
	 * The image shown by loadProfileImage; after a successful upload it is replaced by the new big
	 * image URL.
	 */
	private String imageUrl;
	/**
	 * nickname and statusMessage hold the last saved values; saveUserInfo and isChangedUserInfo
	 * compare the trimmed field text against them, and each successful save updates the matching
	 * one.
	 */
	private String nickname;
	private String statusMessage;

	/**
	 * Set true just before this screen calls the activity's onBackPressed, so that second pass
	 * pops the screen instead of asking here again.
	 */
	private boolean isBack = false;
	/**
	 * Set only when an upload returns code 0.
	 */
	private boolean isChangedProfileImg = false;

	// for layout
	private LinearLayout rlBackground;
	/**
	 * Kept so onDestroyView can unbind their drawables.
	 */
	private RelativeLayout llFrameTop, llFrameBody;

	private View vBack;
	private View vClose;
	private ImageView ivProfile;
	private TextView tvChangeImage;
	private EditText etNickName;
	private EditText etStatusMessage;
	private Button btSave;

	/**
	 * @param imageUrl the big main profile image
	 * @param nickname the nickname as MyRing shows it
	 * @param statusMessage the status message as MyRing shows it
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다 (this screen sends no Analysis step).
	 */
	public MyRingSettingFragment(String imageUrl, String nickname, String statusMessage, String middleCode) {
		this.imageUrl = imageUrl;
		this.nickname = nickname;
		this.statusMessage = statusMessage;
	}

	public boolean isBack() {
		return isBack;
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public boolean isChangedProfileImg() {
		return isChangedProfileImg;
	}

	public void setChangedProfileImg(boolean isChangedProfileImg) {
		this.isChangedProfileImg = isChangedProfileImg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRingSetting onCreateView()");
		// The layout is found by resource name; layoutInit fills its empty frames.
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_myring_setting"), container, false);
		layoutInit(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		// ivProfile is cleared so a later loadProfileImage, such as one from an upload finishing
		// after the view is gone, returns early.
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		ivProfile = null;
		super.onDestroyView();
	}

	private void layoutInit(View v) {
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "myring_setting_background"));

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_setting_frame_top"));
		// Both frames must be drawn before the listeners are set below, since drawing creates
		// vBack, vClose, ivProfile, tvChangeImage and btSave.
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "myring_setting_frame_body"));
		llFrameBody.addView(drawFrameBody());

		vBack.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		ivProfile.setOnClickListener(onClickListener);
		tvChangeImage.setOnClickListener(onClickListener);
		btSave.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
		// Runs last, once ivProfile exists.
		loadProfileImage();
	}

	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);
		// Built with the same static helpers that MyRingContactFragment and MyRingFacebookFragment
		// call.
		vBack = MyRingSocialFragment.addBackButton(mContext, slTop);
		MyRingSocialFragment.addTitle(mContext, slTop, S.getString(mContext, "profilesetting_ui_label_title"));
		vClose = MyRingSocialFragment.addCloseButton(mContext, slTop);
		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		// A 660 by 585 body under the 75-unit header.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 585);

		// 프로필 이미지: 누르면 갤러리에서 새 이미지를 고른다.
		ivProfile = new ImageView(mContext);
		ivProfile.setClickable(true);
		ivProfile.setScaleType(ScaleType.FIT_XY);
		// A 200-unit square centered at 230 + 100 = 330; the change-image text sits just below it
		// at 228.
		slBody.addView(ivProfile, 230, 20, 200, 200);

		tvChangeImage = new TextView(mContext);
		tvChangeImage.setClickable(true);
		tvChangeImage.setText(S.getString(mContext, "profilesetting_ui_button_changeimage"));
		tvChangeImage.setTextColor(Color.parseColor("#ec6e19"));
		tvChangeImage.setGravity(Gravity.CENTER);
		tvChangeImage.setIncludeFontPadding(false);
		slBody.addView(tvChangeImage, 180, 228, 300, 34);
		slBody.setScale_TextSize(tvChangeImage, 24);

		// 닉네임
		etNickName = addLabeledField(slBody, S.getString(mContext, "profilesetting_ui_label_nickname"), nickname, 272);

		// 오늘의 한마디
		etStatusMessage = addLabeledField(slBody, S.getString(mContext, "profilesetting_ui_label_statusmessage"), statusMessage, 387);

		btSave = new Button(mContext);
		btSave.setText(S.getString(mContext, "profilesetting_ui_button_save"));
		btSave.setGravity(Gravity.CENTER);
		// The save button fills 502 to 577, inside the 585-unit body.
		slBody.addView(btSave, 50, 502, 560, 75);
		slBody.setScale_TextSize(btSave, 30);

		return slBody;
	}

	/**
	 * Adds a bold label at top and, under it, a one-line field holding text; returns the field.
	 */
	private EditText addLabeledField(ScalableLayout slBody, String label, String text, float top) {
		// The label is 32 units tall at top, and the field starts one unit below it. For the
		// nickname at 272, the label fills 272 to 304 and the field 305 to 375; for the status
		// message at 387, the label fills 387 to 419 and the field 420 to 490.
		TextView tvLabel = new TextView(mContext);
		tvLabel.setText(label);
		tvLabel.setTextColor(Color.parseColor("#2e2e2e"));
		tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
		tvLabel.setIncludeFontPadding(false);
		slBody.addView(tvLabel, 50, top, 560, 32);
		slBody.setScale_TextSize(tvLabel, 24);

		EditText etField = new EditText(mContext);
		etField.setText(text);
		etField.setSingleLine(true);
		etField.setTextColor(Color.parseColor("#2e2e2e"));
		etField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		slBody.addView(etField, 50, top + 33, 560, 70);
		slBody.setScale_TextSize(etField, 28);
		return etField;
	}

	private void loadProfileImage() {
		// Returns without loading once onDestroyView has cleared ivProfile.
		if (ivProfile == null) {
			return;
		}
		int blank = S.getDrawableId(mContext, "home_pic_blank");
		if (StoveUtils.isNull(imageUrl)) {
			ivProfile.setImageResource(blank);
		} else {
			// Volley's listener shows the blank picture while loading and again if the load fails.
			RequestManager.getInstance(mContext).getImageLoader().get(imageUrl, ImageLoader.getImageListener(ivProfile, blank, blank));
		}
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				// The back arrow goes through this screen's own onBackPressed, so unsaved edits
				// are asked about first.
				onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v == ivProfile || v == tvChangeImage) {
				// 저장소 권한이 있으면 바로 갤러리를 열고, 없으면 요청 결과(myRingPermissionResult)를 기다린다.
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					pickImage();
				} else {
					ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION_STORAGE);
				}
			} else if (v == btSave) {
				StoveUtils.hideKeyboard(mContext, v);
				// Only the nickname must be non-empty after trimming; an empty status message can
				// be saved.
				if (StoveUtils.isNull(etNickName.getText().toString().trim())) {
					S.showAlert(getActivity(), S.getString(mContext, "profilesetting_alert_error_emptynickname"));
				} else {
					saveUserInfo();
				}
			}
		}
	};

	/**
	 * Answer to the storage permission request (code 202), passed on by StoveActivity.
	 */
	public void myRingPermissionResult(boolean isGranted) {
		// On refusal the member is only told; the gallery opens again only after another tap and a
		// new grant.
		if (isGranted) {
			pickImage();
		} else {
			S.showAlert(getActivity(), S.getString(mContext, "profilesetting_alert_error_storagepermission"));
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			// The pick returns to this fragment's onActivityResult; with no app to handle the
			// intent, an alert is shown instead.
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			StoveLogger.e(TAG, "No gallery to pick an image from.");
			S.showAlert(getActivity(), S.getString(mContext, "profilesetting_alert_error_nogallery"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a data Uri are ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			uploadProfileImage(data.getData());
		}
	}

	/**
	 * The picked image, scaled down and saved as JPEG, goes up as one multipart file. The answer
	 * carries the four profile images with the new one first.
	 */
	private void uploadProfileImage(final Uri uri) {
		// The application context is captured before the task starts and is what onTask uses for
		// the cache file, the content resolver and the request.
		final Context appContext = mContext.getApplicationContext();
		// Every listener path below removes this progress bar first.
		StoveProgress.createProgressBar(mContext, false);
		LoadManager.startLoad(new LoadTask<SwitchProfileResult>(new LoadTask.OnLoadListener<SwitchProfileResult>() {
			@Override
			public void onLoadSuccess(SwitchProfileResult result) {
				StoveProgress.destroyProgressBar();

				// A null result, such as one from an empty response, is shown as a network-error
				// dev toast.
				if (result == null) {
					StoveToast.showDevToast(mContext, "UploadProfileImage", 39001, "Network Error");
				} else if (result.getReturn_code() == 0) {
					StoveToast.showDevToast(mContext, "UploadProfileImage", 0, "Success.");
					isChangedProfileImg = true;
					imageUrl = result.getProfile_img_url_first_b();
					loadProfileImage();
				} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
					// After the token refresh the whole upload runs again with the same uri,
					// rewriting and resending the file.
					MyRingSocialFragment.refreshAccessToken(mContext, "UploadProfileImage", new Runnable() {
						@Override
						public void run() {
							uploadProfileImage(uri);
						}
					});
				} else {
					// Any other code is shown to the member with the server's code and message.
					S.showErrorAlert(mContext, result.getReturn_code(), result.getReturn_message());
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				StoveToast.showDevToast(mContext, "UploadProfileImage", returnCode, returnMessage);
			}
		}) {
			@Override
			public SwitchProfileResult onTask() {
				// A single fixed file in the cache directory, overwritten by each upload and
				// deleted in finally.
				File file = new File(appContext.getCacheDir(), "stove_profile_upload.jpg");
				try {
					// Content that does not decode as an image fails with 39002 and sends nothing.
					if (!writeUploadImage(appContext, uri, file)) {
						loadFail(39002, "Invalid Image.");
						return null;
					}
					StoveHttpResponse response = new StoveUrlRequest().executeMultiPart(appContext,
							StoveURL.STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE + Stove.getMemberNo(), file);
					// No response, or an empty body, returns null, which onLoadSuccess reports as
					// a network error.
					if (response == null || StoveUtils.isNull(response.getReturnMessage())) {
						return null;
					}
					return StoveGson.gson.fromJson(response.getReturnMessage(), SwitchProfileResult.class);
				} catch (Exception e) {
					StoveLogger.e(TAG, "uploadProfileImage", e);
					loadFail(39001, "Network Error.");
					return null;
				} finally {
					// Runs on every path once the request call has returned or failed.
					file.delete();
				}
			}
		});
	}

	/**
	 * Decodes the image at uri at no more than UPLOAD_IMAGE_MAX_SIZE on its longest side and
	 * writes it to file as JPEG. False when uri holds no image.
	 */
	private static boolean writeUploadImage(Context context, Uri uri, File file) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, not the pixels.
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The first stream is used up, so a second one is opened for the real decode.
			in.close();
		}

		int sampleSize = 1;
		// Finds the power of two to use as inSampleSize. For example, with 4000 by 3000: 4000 / 2
		// = 2000 and 4000 / 4 = 1000 are both at least 640, but 4000 / 8 = 500 is not, so
		// sampleSize is 4 and the image decodes at about 1000 by 750. A longest side under 1280
		// keeps sampleSize 1, and failed bounds (-1) leave it at 1 as well.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= UPLOAD_IMAGE_MAX_SIZE) {
			sampleSize *= 2;
		}
		// New options, so inJustDecodeBounds is off for this decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// decodeStream gives null when the content is not a decodable image.
		if (bitmap == null) {
			return false;
		}

		FileOutputStream out = new FileOutputStream(file);
		try {
			// Written as JPEG at quality 90; the bitmap is recycled after the stream closes, even
			// if writing fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return true;
	}

	private boolean isChangedUserInfo() {
		// Compares trimmed field text against the last saved values; the profile image is not
		// counted because an upload is already saved.
		return !etNickName.getText().toString().trim().equals(nickname)
				|| !etStatusMessage.getText().toString().trim().equals(statusMessage);
	}

	/**
	 * Sends the nickname, then the status message, each only when it differs from the one last
	 * saved. When nothing is left to send, the screen says so and goes back to MyRing.
	 */
	private void saveUserInfo() {
		String newNickName = etNickName.getText().toString().trim();
		String newStatusMessage = etStatusMessage.getText().toString().trim();

		// The nickname goes first, and the status message only once the nickname matches. When
		// both changed, the nickname request succeeds and calls back here, the status request
		// follows, and the third call finds no difference and shows the saved notice.
		if (!newNickName.equals(nickname)) {
			setUserInfo(USER_INFO_TYPE_NICKNAME, newNickName);
		} else if (!newStatusMessage.equals(statusMessage)) {
			setUserInfo(USER_INFO_TYPE_STATUS_MESSAGE, newStatusMessage);
		} else {
			// Also shown when nothing was changed at all; it cannot be cancelled, and confirming
			// leaves the screen.
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setMessage(S.getString(mContext, "profilesetting_alert_notice_saved"));
			ad.setCancelable(false);
			ad.setPositiveButton(S.getStringId(mContext, "profilesetting_alert_button_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// isBack is set before the activity's back handling runs, so that pass pops
					// this screen.
					isBack = true;
					getActivity().onBackPressed();
				}
			});
			ad.show();
		}
	}

	private void setUserInfo(final int type, final String value) {
		StoveProgress.createProgressBar(mContext, false);
		LoadManager.startLoad(new SetUserInfoLoader(getActivity(), type, value, new LoadTask.OnLoadListener<BaseResult>() {
			@Override
			public void onLoadSuccess(BaseResult result) {
				StoveProgress.destroyProgressBar();

				// With no result, neither saved value changes and the chain stops.
				if (result == null) {
					StoveToast.showDevToast(mContext, "SetUserInfo", 39001, "Network Error");
				} else if (result.getReturn_code() == 0) {
					// The saved value is updated only on code 0, so the next saveUserInfo moves on
					// to the other field.
					if (type == USER_INFO_TYPE_NICKNAME) {
						nickname = value;
					} else {
						statusMessage = value;
					}
					saveUserInfo();
				} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
					// After the refresh, the same type and value are sent again.
					MyRingSocialFragment.refreshAccessToken(mContext, "SetUserInfo", new Runnable() {
						@Override
						public void run() {
							setUserInfo(type, value);
						}
					});
				} else {
					// An error alert ends the chain, so any remaining change is not sent.
					S.showErrorAlert(mContext, result.getReturn_code(), result.getReturn_message());
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				StoveToast.showDevToast(mContext, "SetUserInfo", returnCode, returnMessage);
			}
		}));
	}

	/**
	 * Called by StoveActivity while isBack is false, and by the back arrow. Without unsaved
	 * changes it leaves at once; otherwise it asks first. Leaving sets isBack and goes through the
	 * activity's back handling again.
	 */
	public void onBackPressed() {
		// With nothing unsaved, the screen leaves at once by the same path the dialog's out button
		// uses.
		if (!isChangedUserInfo()) {
			isBack = true;
			getActivity().onBackPressed();
			return;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setMessage(S.getString(mContext, "profilesetting_alert_notice_backkey"));
		// The dialog cannot be cancelled, so the member must pick one of the two buttons.
		ad.setCancelable(false);
		ad.setPositiveButton(S.getStringId(mContext, "profilesetting_alert_notice_backkey_button_out"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Leaving discards the unsaved edits.
				isBack = true;
				getActivity().onBackPressed();
			}
		}).setNegativeButton(S.getStringId(mContext, "profilesetting_alert_notice_backkey_button_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Staying keeps isBack false, so the next back press asks again.
				isBack = false;
				dialog.dismiss();
			}
		});
		ad.show();
	}
}
