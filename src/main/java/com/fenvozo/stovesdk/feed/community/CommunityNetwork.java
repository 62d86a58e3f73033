/*
 * Wraps CommunityNetworkManager calls and turns their replies into callbacks on one ResFromNet,
 * tagged with a request id so the receiver can tell them apart. getOnlineAccessToken either hands
 * back a stored token at once or fetches one, checks its fields, stores it, and then reports it.
 * Transport failures go to onCommonError, while replies that parse but carry a failure code or
 * lack fields go to onErrorResponse.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenResponse;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNetwork {
	private static final String TAG = "CommunutyNetwork";

	private CommunityNetworkManager mCommunityNetworkManager;
	private Context mContext;
	private ResFromNet mResFromNet;

	// Community Request ID
	public static final int NET_GET_ONLINE_ACCESS_TOKEN_REQ = 1;
	public static final int CREATE_FEED_MEDIA = 2;
	public static final int MEDIA_PREVIEW = 3;

	public CommunityNetwork(Context context, ResFromNet resFromNet) {
		mContext = context;
		mResFromNet = resFromNet;

		mCommunityNetworkManager = new CommunityNetworkManager();
	}

	public void getOnlineAccessToken() {

		// With no network the method only logs, and no callback is made.
		if (!StoveUtils.isAvailableNetwork(mContext)) {
			StoveLogger.e(TAG, "Not connect network !!");
		} else {

			StoveLogger.i(TAG, "needGetOnlineAccessToken : " + CommunityAccessTokenManager.needGetOnlineAccessToken(mContext));

			// When a stored token is still usable, onResponse runs synchronously before this
			// method returns; for CommunityMainView that happens inside init, during construction.
			if (!CommunityAccessTokenManager.needGetOnlineAccessToken(mContext)) {

				String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);

				mResFromNet.onResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, accessToken);

			} else {
				mCommunityNetworkManager.getOnlineAccessToken(mContext, new CommunityNetworkManager.CommunityNetworkManagerListener() {

					@Override
					public void onResponse(Object response) {
						JSONObject jsonObject = (JSONObject) response;

						if (QosFeedUtils.isEmptyOrNullString(response.toString())) {
							mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_EMPTY_RESPONSE);

						} else {
							Gson gson = new Gson();

							FeedAccessTokenResponse feedAccessTokenResponse = gson.fromJson(jsonObject.toString(), FeedAccessTokenResponse.class);

							if (feedAccessTokenResponse == null) {
								mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_INVALID_RESPONSE);
							} else {

								// Checks run in order: code 0, then a non-null context, access
								// token, refresh token and a non-negative expire_in. The first
								// check that fails picks the error sent, and a non-zero code
								// forwards the server's message.
								if (feedAccessTokenResponse.getCode() == 0) {

									FeedAccessTokenContext context = feedAccessTokenResponse.getContext();

									if (context == null) {
										mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_INVALID_RESPONSE);

									} else if (QosFeedUtils.isEmptyOrNullString(context.getAccess_token())) {
										mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_EMPTY_ACCESS_TOKEN);

									} else if (QosFeedUtils.isEmptyOrNullString(context.getRefresh_token())) {
										mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_EMPTY_REFRESH_TOKEN);

									} else if (context.getExpire_in() < 0) {
										mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_NEGATIVE_TIME);

									} else {
										// An expire_in of 0 passes the check above; the value is
										// converted by QosFeedUtils.afterSeconds and stored on the
										// context as a string.
										String expire = QosFeedUtils.afterSeconds(context.getExpire_in());

										StoveLogger.d(TAG, "expire : " + expire);

										context.setExpireToDateString(expire);

										// The token is saved in both stores, with its receipt
										// time, before onResponse fires, so uploadMedia can read
										// it back from CommunityAccessTokenManager.
										QosFeedPreference.setFeedAccessToken(mContext, context);

										CommunityAccessTokenManager.setOnlineAccessToken(mContext, context);
										CommunityAccessTokenManager.setReceivedOnlineAccessTokenTime(mContext);

										// return context.getAccess_token()
										mResFromNet.onResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, context.getAccess_token());
									}
								} else {
									mResFromNet.onErrorResponse(NET_GET_ONLINE_ACCESS_TOKEN_REQ, feedAccessTokenResponse.getMessage());
								}
							}
						}
					}

					@Override
					public void onErrorResponse(Object object) {
						// Failures at the manager level are reported as common errors rather than
						// error responses.
						mResFromNet.onCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, object);
					}
				});
			}
		}
	}

	/**
	 * returnCode 0 passes context.temp_card_no to onResponse; any other code passes returnMessage
	 * to onErrorResponse, and a reply that lacks these fields passes CommunityServer.ERROR_INVALID_RESPONSE.
	 */
	public void createFeedMedia(HashMap<String, String> param, File file) {
		mCommunityNetworkManager.createFeedMedia(mContext, param, file, new CommunityNetworkManager.CommunityNetworkManagerListener() {

			@Override
			public void onResponse(Object object) {

				try {
					// This reply is read as a String of JSON, unlike the token reply, which is
					// cast to JSONObject.
					JSONObject jsonObject = new JSONObject((String) object);

					int returnCode = jsonObject.getInt("returnCode");

					if (returnCode == 0) {
						JSONObject contextObject = jsonObject.getJSONObject("context");

						String temp_card_no = contextObject.getString("temp_card_no");

						mResFromNet.onResponse(CREATE_FEED_MEDIA, temp_card_no);
					} else {

						String returnMessage = jsonObject.getString("returnMessage");
						mResFromNet.onErrorResponse(CREATE_FEED_MEDIA, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mResFromNet.onErrorResponse(CREATE_FEED_MEDIA, CommunityServer.ERROR_INVALID_RESPONSE);
				}

			}

			@Override
			public void onErrorResponse(Object object) {
				mResFromNet.onCommonError(CREATE_FEED_MEDIA, object);
			}
		});
	}

	/**
	 * The raw response is forwarded unparsed under MEDIA_PREVIEW, and failures go to
	 * onCommonError.
	 */
	public void mediaPreview(HashMap<String, String> param) {

		mCommunityNetworkManager.mediaPreview(mContext, param, new CommunityNetworkManager.CommunityNetworkManagerListener() {

			@Override
			public void onResponse(Object response) {
				StoveLogger.i(TAG, "mediaPreview onResponse : " + response);
				mResFromNet.onResponse(MEDIA_PREVIEW, response);
			}

			@Override
			public void onErrorResponse(Object object) {
				mResFromNet.onCommonError(MEDIA_PREVIEW, object);
			}
		});
	}

	/**
	 * Reports under the CREATE_FEED_MEDIA id, so CommunityMainView treats the result as an upload
	 * step and casts it to a String card number.
	 */
	public void uploadImage(HashMap<String, String> param, File file) {

		// The raw response is forwarded unparsed, and failures go to onErrorResponse instead of
		// onCommonError.
		mCommunityNetworkManager.uploadImage(mContext, param, file, new CommunityNetworkManager.CommunityNetworkManagerListener() {

			@Override
			public void onResponse(Object response) {
				mResFromNet.onResponse(CREATE_FEED_MEDIA, response);
			}

			@Override
			public void onErrorResponse(Object response) {

				mResFromNet.onErrorResponse(CREATE_FEED_MEDIA, response);
			}
		});
	}

}
