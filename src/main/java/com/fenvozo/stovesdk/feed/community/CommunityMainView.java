/*
 * Shows a full-screen translucent window that either opens community web content or uploads the
 * caller's media files and then opens the content for the resulting card. The constructor parses a
 * JSON parameter string into mRequestId, mUiId and a CommunityParam, and init then adds the view
 * to the window manager and asks CommunityNetwork for an access token. Results come back through
 * the ResFromNet callbacks. In upload mode each token or upload reply starts the next single-file
 * upload, chaining mUploadIndex and mTempCardNo until the last file is sent. Error paths report a
 * code through StoveNotifier.notifyLaunchUI and remove the view from the window.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityMainView extends RelativeLayout implements FeedViewListener, ResFromNet {

	private static final String TAG = CommunityMainView.class.getSimpleName();

	private Context mContext;

	private RelativeLayout layoutProgressBar;
	private RelativeLayout layoutRoot;
	private ProgressBar progressBar;
	private FeedViewCloseListener viewCloseListener;

	private LinearLayout contentLayout;
	private CommunityContentView contentView;
	/**
	 * Temp card number returned by the previous upload and sent with the next one as temp_card_no;
	 * empty for the first item and cleared again once the content view loads the card.
	 */
	private String mTempCardNo = "";
	/**
	 * Quality passed to QosFeedUtils.compressImageFile for IMAGE items only.
	 */
	private int mQuality = 70;
	/**
	 * Index into mCommunityParam.getMedia() of the item being uploaded; onResponse advances it and
	 * resets it to 0 after the last item.
	 */
	private int mUploadIndex = 0;

	/**
	 * Cached by addViewToWindow, and removeViewFromWindow uses it without a null check.
	 */
	private WindowManager mWindowManager;
	private CommunityNetwork mCommunityNetwork;
	private ProgressBarDialog mProgressBarDialog;

	private String mRequestId;
	/**
	 * Stays 0 when params lack ui_num; QosFeedUtils.isCommunityMode(mUiId) chooses between content
	 * mode and upload mode throughout the class.
	 */
	private int mUiId;
	private CommunityParam mCommunityParam;

	/**
	 * constructor communityMainView
	 * 
	 * @param context
	 * @param isFullscreen
	 * @param viewCloseListener is callback to close main view
	 */
	public CommunityMainView(Context context, boolean isFullscreen, String params,
	        FeedViewCloseListener viewCloseListener) {
		super(context);
		mContext = context;
		this.viewCloseListener = viewCloseListener;

		if (QosFeedUtils.isNotEmptyOrNullString(params)) {
			StoveLogger.d(TAG, "params: " + params);
			try {
				JSONObject json = new JSONObject(params);
				if (json.has("requestId"))
					mRequestId = json.getString("requestId");
				if (json.has("ui_num"))
					mUiId = json.getInt("ui_num");

				// optString gives an empty string for a missing key, so setCommunityUrl is still
				// called when the key is absent.
				QosFeedUtils.setCommunityUrl(json.optString("commnunity_url"));

				Gson gson = new Gson();
				// Gson maps the whole parameter object onto CommunityParam, so the media list and
				// board key come from the same JSON; a failure here leaves mCommunityParam null,
				// which hasMediaFile treats as no media.
				mCommunityParam = gson.fromJson(json.toString(), CommunityParam.class);
				StoveLogger.d(TAG + "_parameter", "getBoardKey : " + mCommunityParam.getBoardKey());

			} catch (Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}

		// Must come after parsing, because init branches on mUiId and checks mCommunityParam.
		init();
	}

	public CommunityMainView(Context context, String params, FeedViewCloseListener viewCloseListener) {
		this(context, false, params, viewCloseListener);
	}

	private void init() {

		setClipChildren(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setLayerType(View.LAYER_TYPE_HARDWARE, null);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(S.getLayoutId(this.getContext(), "relative_layout_community_main"), this);
		layoutRoot = (RelativeLayout) findViewById(S.getIdsId(getContext(), "layout_community_main_root"));
		contentLayout = (LinearLayout) findViewById(S.getIdsId(getContext(), "layout_content"));

		// Adds this view as its own window and caches mWindowManager, which every later
		// removeViewFromWindow call needs.
		addViewToWindow(this, null);

		// Passing this as ResFromNet routes token and upload results back to onResponse,
		// onErrorResponse and onCommonError.
		mCommunityNetwork = new CommunityNetwork(mContext, this);

		// Community mode always fetches a token, while upload mode first requires every media path
		// to exist on disk.
		if (QosFeedUtils.isCommunityMode(mUiId)) {
			mCommunityNetwork.getOnlineAccessToken();
		} else {
			if (hasMediaFile()) {
				mCommunityNetwork.getOnlineAccessToken();
			} else {
				// Notify Error
				int errorCode = 39002;
				String errorMsg = S.getString(mContext, "community_alert_error_not_found_file");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, 200));

				// Close
				post(new Runnable() {
					@Override
					public void run() {
						removeViewFromWindow(CommunityMainView.this);
					}
				});
			}
		}
	}

	/**
	 * Returns false for params that did not parse, a null or empty media list, or at the first
	 * path that does not exist.
	 */
	private boolean hasMediaFile() {

		boolean bResult = true;

		if (mCommunityParam == null || mCommunityParam.getMedia() == null || mCommunityParam.getMedia().size() == 0) {
			bResult = false;
		} else {
			for (int i = 0; i < mCommunityParam.getMedia().size(); i++) {
				File file = new File(mCommunityParam.getMedia().get(i).getPath());
				if (!file.exists()) {
					bResult = false;
					break;
				}
			}
		}

		return bResult;
	}

	/**
	 * Runs on the view's queue: it stops any playing video, shows the message as a toast, then
	 * closes through closeContentView, which reports code 0.
	 */
	private void closeWithError(final String message) {
		post(new Runnable() {

			@Override
			public void run() {

				if (contentView != null) {
					contentView.ifPlayingYoutubeThenStop();
				}

				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

				// Close
				closeContentView();
			}
		});
	}

	/**
	 * Reports success with mUiId as the last argument, whereas the error paths in this class pass
	 * 200 there.
	 */
	private void closeView() {

		if (contentView != null) {
			contentView.ifPlayingYoutubeThenStop();
		}

		StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Success", mUiId));

		removeViewFromWindow(this);
	}

	/**
	 * The listener is told before the window is removed, so it still receives an attached view.
	 */
	public void destroy() {
		if (viewCloseListener != null) {
			viewCloseListener.onClose(this);
		}

		closeView();
	}

	/**
	 * Default params give a full-screen translucent application window. mWindowManager is cached
	 * here, and removeViewFromWindow relies on this running first.
	 */
	private void addViewToWindow(ViewGroup view, WindowManager.LayoutParams params) {
		if (view != null) {
			if (params == null) {
				params = new WindowManager.LayoutParams(
				        LayoutParams.MATCH_PARENT,
				        LayoutParams.MATCH_PARENT,
				        WindowManager.LayoutParams.TYPE_APPLICATION,
				        WindowManager.LayoutParams.FLAG_FULLSCREEN,
				        PixelFormat.TRANSLUCENT
						);
			}

			if (mWindowManager == null) {
				mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			}

			// A view that already has a window token is not added again, so a repeated call does
			// not add the same view twice.
			if (view != null && view.getWindowToken() == null && params != null) {
				mWindowManager.addView(view, params);
			}
			StoveLogger.d(TAG, "add view: " + view.getClass().getSimpleName());
		}
	}

	private void removeViewFromWindow(ViewGroup view) {

		// Only an attached view is removed, so close paths that run more than once act just on the
		// first call.
		if (view != null && view.getWindowToken() != null) {
			mWindowManager.removeView(view);
		}
	}

	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		super.dispatchConfigurationChanged(newConfig);

		// layoutChange sets the view's current layout params again, which requests a new layout
		// pass after the configuration changes.
		layoutChange(newConfig.orientation);
	}

	private void layoutChange(int orientation) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		setLayoutParams(params);
	}

	@Override
	public void closeContentView() {
		StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Success", mUiId));

		removeViewFromWindow(this);
	}

	@Override
	public void enableBackButton(boolean enable) {

	}

	@Override
	public void enableToggleButton(boolean enable) {

	}

	@Override
	public void resetHeightRuler() {

	}

	@Override
	public void showProgressBar() {
		// The dimmed full-size overlay with its centred large spinner is built on the first call
		// and reused afterwards.
		if (layoutProgressBar == null) {
			LayoutParams layoutParamsMatchParent = new LayoutParams(LayoutParams.MATCH_PARENT,
			        LayoutParams.MATCH_PARENT);
			layoutParamsMatchParent.addRule(RelativeLayout.CENTER_IN_PARENT);

			layoutProgressBar = new RelativeLayout(getContext());
			layoutProgressBar.setLayoutParams(layoutParamsMatchParent);
			layoutProgressBar.setBackgroundResource(S.getDrawableId(getContext(), "dimmed_80_black"));

			LayoutParams layoutParamsWrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
			layoutParamsWrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);

			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
			progressBar.setLayoutParams(layoutParamsWrapContent);
			layoutProgressBar.addView(progressBar);
		}

		progressBar.setProgress(0);
		// Calls must alternate with hideProgressBar, because the same overlay is added here each
		// time and a view that already has a parent cannot be added again.
		layoutRoot.addView(layoutProgressBar);
	}

	@Override
	public void hideProgressBar() {
		// Before the first showProgressBar, progressBar is null, so hiding does nothing.
		if (layoutRoot != null && progressBar != null) {
			layoutRoot.removeView(layoutProgressBar);
			progressBar.setProgress(100);
		}
	}

	@Override
	public void openImageViewer(FeedImageList imageList) {

	}

	@Override
	protected void onDetachedFromWindow() {
		StoveLogger.d(TAG, "remove mainView");
		// Clears the inflated layout and any content view when the window is removed.
		removeAllViews();

		super.onDetachedFromWindow();
	}

	/**
	 * Token response: community mode creates the content view once, and later tokens reload it.
	 * Upload mode starts uploading at mUploadIndex.
	 */
	@Override
	public void onResponse(int reqID, Object object) {
		StoveLogger.i(TAG, "onResponse reqID : " + reqID);

		if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
			if (QosFeedUtils.isCommunityMode(mUiId)) {
				// The first token creates the content view, and any later token reply only reloads
				// its web view.
				if (contentView == null) {
					contentView = new CommunityContentView(getContext(), mUiId, mCommunityParam, this);
					contentLayout.setBackgroundColor(Color.TRANSPARENT);
					contentLayout.addView(contentView);
				} else {
					contentView.loadWebView();
				}
			} else {
				uploadMedia();
			}
		} else if (reqID == CommunityNetwork.CREATE_FEED_MEDIA) {
			StoveLogger.i(TAG, "CREATE_FEED_MEDIA mUploadIndex : " + mUploadIndex + "  mTempCardNo : "
			        + (String) object);

			// IMAGE items were sent as a compressed temporary file by uploadMedia, so that file is
			// deleted after each image reply.
			if (mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
				QosFeedUtils.deleteTempImageFile();
			}

			// With three items: the reply for index 0 stores the card number and uploads index 1,
			// the reply for index 1 uploads index 2, and the reply for index 2 matches size minus
			// 1, so it loads the card and resets the index.
			if (mUploadIndex == (mCommunityParam.getMedia().size() - 1)) {
				mTempCardNo = (String) object;
				mUploadIndex = 0;

				if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
					mProgressBarDialog.dismiss();
				}

				if (contentView == null) {
					contentView = new CommunityContentView(getContext(), mUiId, mCommunityParam, this);
					contentLayout.addView(contentView);
					contentView.loadWebView(mTempCardNo);
				} else {
					contentView.loadWebView(mTempCardNo);
				}

				// Cleared so that a later batch starts without a card number.
				mTempCardNo = "";
			} else {
				mUploadIndex++;
				mTempCardNo = (String) object;

				uploadMedia();
			}
		}
	}

	@Override
	public void onErrorResponse(int reqID, Object object) {
		StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);

		if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
			if (QosFeedUtils.isCommunityMode(mUiId)) {
				// In community mode a token error still opens or reloads the content, exactly as a
				// successful token reply does.
				if (contentView == null) {
					contentView = new CommunityContentView(getContext(), mUiId, mCommunityParam, this);
					contentLayout.setBackgroundColor(Color.TRANSPARENT);
					contentLayout.addView(contentView);
				} else {
					contentView.loadWebView();
				}
			} else {
				try {

					// The try keeps a failed message lookup, or an object that is not a String,
					// from skipping the notify and close below.
					String message = S.getString(mContext, "community_alert_error_upload_media", (String) object);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
				}

				int errorCode = 39001;
				String errorMsg = "Network Error";
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, 200));

				removeViewFromWindow(this);
			}
		} else if (CommunityNetwork.CREATE_FEED_MEDIA == reqID) {
			if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
				mProgressBarDialog.dismiss();
			}
			// The temp file from image compression is deleted as on success.
			QosFeedUtils.deleteTempImageFile();
			try {

				String message = S.getString(mContext, "community_alert_error_upload_media", (String) object);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.printStackTrace();
			}

			int errorCode = 39001;
			String errorMsg = "Network Error";
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, 200));

			removeViewFromWindow(this);
		}
	}

	@Override
	public void onCommonError(int reqID, Object object) {

		if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
			mProgressBarDialog.dismiss();
		}

		int errorCode = 39001;
		String errorMsg = "Network Error";
		StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, 200));

		removeViewFromWindow(this);
	}

	/**
	 * Uploads the single item at mUploadIndex. The next item is started from onResponse.
	 */
	private void uploadMedia() {

		// 업로드 시작이라는 의미이므로, ProgressBar를 띄워줌
		post(new Runnable() {

			@Override
			public void run() {

				// One dialog is created and reused for every item in a batch, and it is shown only
				// if it is not already showing.
				if (mProgressBarDialog == null) {
					mProgressBarDialog = new ProgressBarDialog(mContext);
				}

				if (!mProgressBarDialog.isShowing()) {
					mProgressBarDialog.show();
				}
			}
		});

		File file = null;

		// IMAGE items are compressed at mQuality before sending, and other types are sent as the
		// file at their path.
		if (mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
			file = QosFeedUtils.compressImageFile(mContext, mCommunityParam.getMedia().get(mUploadIndex).getPath(),
			        mQuality);
		} else {
			String filePath = mCommunityParam.getMedia().get(mUploadIndex).getPath();
			StoveLogger.d(TAG, "filePath : " + filePath);
			file = new File(filePath);
		}

		StoveLogger.d(TAG, "file.exists() : " + file.exists());
		StoveLogger.d(TAG, "file.length() : " + file.length());

		Gson gson = new Gson();
		// The item's meta content is sent as JSON text, falling back to an empty string when
		// serialization returns null.
		String json = gson.toJson(mCommunityParam.getMedia().get(mUploadIndex).getMetaContent());
		if (json == null) {
			json = "";
		}

		StoveLogger.d(TAG, "getExtraData  json : " + json);

		// Reads the token that CommunityNetwork.getOnlineAccessToken stored before the first
		// upload began.
		String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
		QosFeedPreference.getFeedAccessToken(getContext());

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", accessToken);
		param.put("card_no", "");
		param.put("media_type", mCommunityParam.getMedia().get(mUploadIndex).getType());
		param.put("media_file_size", String.valueOf(file.length()));
		// Carrying the previous reply's card number here links each upload after the first to the
		// same temp card.
		param.put("temp_card_no", mTempCardNo);
		param.put("game_no", QosFeedUtils.getGameNo());
		param.put("reg_type", "USER");
		param.put("meta_content", json);

		// The reply arrives in onResponse under CREATE_FEED_MEDIA with the next temp card number,
		// which drives the following step.
		mCommunityNetwork.createFeedMedia(param, file);
	}

}
