/*
 * Sends community feed requests over the app-wide Volley queue: it fetches an online access token,
 * uploads feed media and images, and fetches tag group info and a media preview URL. Each public
 * method works out an endpoint URL, prepares a JSON or multipart body with headers or a token,
 * wraps the caller's listener in Volley success and error callbacks, and adds the request to the
 * queue from RequestManager. The method returns at once, and results reach the caller only through
 * CommunityNetworkManagerListener. Tokens are read from CommunityAccessTokenManager or
 * QosFeedUtils when each request is built.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.JsonRequest;
import com.fenvozo.stovesdk.feed.network.MultipartRequest;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues the community API calls through Volley's app-wide queue and reports each result to the
 * listener passed with that call.
 */
public class CommunityNetworkManager extends CommunityServer {

	/**
	 * Log tag used by every StoveLogger call in this class.
	 */
	private static final String TAG = "CommunutyNetworkManager";

	/**
	 * The callback passed with each request: onResponse gets a JSONObject from
	 * getOnlineAccessToken and getTagGroupInfo, a raw String from createFeedMedia and uploadImage,
	 * and just the preview URL String from mediaPreview, while onErrorResponse always gets the
	 * VolleyError.
	 */
	public interface CommunityNetworkManagerListener {
		void onResponse(Object response);

		void onErrorResponse(Object error);
	}

	public interface MultipartProgressListener {
		void onTransferred(long transferred);
	}

	/**
	 * 온라인 액세스 토큰 요청
	 *
	 * @param context
	 * @param communityListener
	 */
	public void getOnlineAccessToken(Context context, final CommunityNetworkManagerListener communityListener) {

		/** CONTROL CONFIG [S] **/
		String url;

		// A non-empty COMMUNITY_API_ONLINE_ACCESSTOKEN_URL config value replaces the whole URL;
		// with no entry or an empty one the URL is App.QOS_API + "GetOnlineAccessToken".
		if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL") != null
				&& !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL").isEmpty()) {
			url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL");
		} else {
			url = App.QOS_API + API_GET_ONLINE_ACCESS_TOKEN;
		}
		/** CONTROL CONFIG [E] **/

		StoveLogger.d(TAG, "getAccessToken url : " + url);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// A null listener is allowed: the request still goes out and its result is
				// dropped.
				if (communityListener != null) {
					communityListener.onResponse(response);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (communityListener != null) {
					communityListener.onErrorResponse(error);
				}
			}
		};

		// 바디 설정
		JSONObject jsonRequest = new JSONObject();
		// A null mobile token makes put leave the key out, so the body is {}; a JSONException is
		// only printed and the request is still sent.
		try {
			jsonRequest.put("mobile_access_token", CommunityAccessTokenManager.getMobileAccessToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 헤더 설정
		HashMap<String, String> header = new HashMap<>();
		header.put("gameno", QosFeedUtils.getGameNo());

		// The request is only queued here; the reply arrives later through the wrapped listeners.
		JsonRequest request = new JsonRequest(Request.Method.POST, url, header, jsonRequest, listener, errorListener);
		RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
		queue.add(request);
	}

	/**
	 * 미디어 등록 함수
	 *
	 * @param context
	 * @param param
	 * @param file
	 * @param communityListener
	 */
	public void createFeedMedia(Context context, HashMap<String, String> param, File file, final CommunityNetworkManagerListener communityListener) {
		String url;
		// Same override rule as the token URL, using COMMUNITY_API_CREATE_MEDIA_URL and falling
		// back to App.QOS_API + "CreateFeedMedia".
		if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL") != null
				&& !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL").equals("")) {
			url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL");
		} else {
			url = App.QOS_API + API_CREATE_FEED_MEDIA;
		}

		StoveLogger.d(TAG, "createFeedMeida url : " + url);

		MultipartEntity mEntity = new MultipartEntity();
		try {
			// Form fields are copied from param by key, each as a text part.
			mEntity.addPart("access_token", new StringBody(param.get("access_token")));
			mEntity.addPart("card_no", new StringBody(param.get("card_no")));
			mEntity.addPart("media_type", new StringBody(param.get("media_type")));
			mEntity.addPart("media_file_size", new StringBody(param.get("media_file_size")));
			mEntity.addPart("temp_card_no", new StringBody(param.get("temp_card_no")));
			mEntity.addPart("game_no", new StringBody(param.get("game_no")));
			mEntity.addPart("reg_type", new StringBody(param.get("reg_type")));
			// Only meta_content is URL-encoded as UTF-8, so "a b&c" is sent as "a+b%26c"; a null
			// meta_content makes URLEncoder throw NullPointerException, which this catch does not
			// handle.
			mEntity.addPart("meta_content", new StringBody(URLEncoder.encode(param.get("meta_content"), "UTF-8")));
			mEntity.addPart("media_file", new FileBody(file));
		} catch (UnsupportedEncodingException e) {
			StoveLogger.e(TAG, " createFeedMedia  UnsupportedEncodingException : " + e.toString());
			e.printStackTrace();
		}

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				StoveLogger.d(TAG, "createFeedMedia onResponse : " + response);

				if (communityListener != null) {
					communityListener.onResponse(response);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.d(TAG, "createFeedMedia  onErrorResponse : " + error.toString());

				if (communityListener != null) {
					communityListener.onErrorResponse(error);
				}
			}
		};

		HashMap<String, String> header = new HashMap<>();
		// Authorization carries the online access token held by CommunityAccessTokenManager at
		// call time, not the mobile token that getOnlineAccessToken sends in its body.
		header.put("Authorization", CommunityAccessTokenManager.getOnlineAccessToken(context));
		header.put("gameno", QosFeedUtils.getGameNo());

		MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, header, mEntity,
				listener, errorListener);
		// A RESPONSE_TIME_OUT timeout (15000 ms) with zero retries, so a slow upload is reported
		// as an error instead of sending the file again.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
 			    RESPONSE_TIME_OUT,
 			    0,
 			    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
		queue.add(multipartRequest);
	}

	/**
	 * 태그 그룹 정보 요청
	 * 
	 * @param context
	 * @param json
	 * @param communityListener
	 */
	public void getTagGroupInfo(Context context, JSONObject json, final CommunityNetworkManagerListener communityListener) {


		// No config override here; the URL is always App.QOS_API + "TagGroupInfo".
		String url = App.QOS_API + API_TAG_GROUP_INFO;
		StoveLogger.d(TAG, "getTagGroupInfo url : " + url);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (communityListener != null) {
					communityListener.onResponse(response);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (communityListener != null) {
					communityListener.onErrorResponse(error);
				}
			}
		};

		// The caller's json is sent as given, and the Stove access token from QosFeedUtils is
		// passed where getOnlineAccessToken passes its header map.
		JsonRequest request = new JsonRequest(Request.Method.POST, url, QosFeedUtils.getStoveAccessToken(context),
				json, listener, errorListener);
		RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
		queue.add(request);

	}

	public void mediaPreview(Context context, HashMap<String, String> params, final CommunityNetworkManagerListener communityListener) {
		String url = App.QOS_API + API_MEDIA_PREVIEW;

		StoveLogger.d(TAG, "mediaPreview url : " + url);

		// The body has one string field for each entry in params.
		JSONObject json = new JSONObject(params);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				StoveLogger.d(TAG, "onResponse : " + response.toString());

				// The body is expected to look like {"context": {"url": ...}}. A missing "context"
				// counts as an empty one, so getString below throws the JSONException caught there.
				JSONObject jsonResponseValue = response.optJSONObject("context");
				if (jsonResponseValue == null) jsonResponseValue = new JSONObject();
				StoveLogger.d(TAG, "jsonResponseValue : " + jsonResponseValue);

				String previewUrl;
				try {
					previewUrl = jsonResponseValue.getString("url");
					StoveLogger.d(TAG, "mediaPreview url : " + previewUrl);

					if (communityListener != null) {
						// Only the extracted URL string reaches the caller, not the whole
						// response.
						communityListener.onResponse(previewUrl);
					}

				} catch (JSONException e) {
					// When "url" is missing, the exception is only printed and the caller's
					// listener is not called at all.
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				StoveLogger.d(TAG, "onErrorResponse : " + error.toString());
				if (communityListener != null) {
					communityListener.onErrorResponse(error);
				}
			}
		};

		JsonRequest request = new JsonRequest(Request.Method.POST, url, QosFeedUtils.getStoveAccessToken(context), json, listener,
				errorListener);
		RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
		queue.add(request);
	}

	public void uploadImage(Context context, HashMap<String, String> params, File file, final CommunityNetworkManagerListener communityListener) {

		// Always App.QOS_API + "CreateFeedImage"; unlike createFeedMedia, no config override or
		// retry policy is set here.
		String url = App.QOS_API + API_CREATE_FEED_IMAGE;

		StoveLogger.d(TAG, "uploadImage url : " + url);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				StoveLogger.d(TAG, "uploadImage onResponse : " + response);

				if (communityListener != null) {
					communityListener.onResponse(response);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.d(TAG, "uploadImage onErrorResponse : " + error.toString());

				if (communityListener != null) {
					communityListener.onErrorResponse(error);
				}
			}
		};

		// The request is built from url, params and file, then the file part and token are set
		// before queueing; the token here is the mobile access token, where createFeedMedia sends
		// the online one.
		MultipartRequest multipartRequest = MultipartRequest.buildMultipartEntity(Request.Method.POST, url,
				errorListener, file, params, listener);
		multipartRequest.setFilePart(file);
		multipartRequest.setStoveAccessToken(CommunityAccessTokenManager.getMobileAccessToken(context));

		RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
		queue.add(multipartRequest);

	}
}
