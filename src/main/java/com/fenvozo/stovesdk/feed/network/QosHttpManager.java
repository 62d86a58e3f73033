/*
 * Sends feed API calls through one Volley queue per manager: JSON POSTs through request and image
 * uploads through requestMultipart, both to App.QOS_API followed by the API name. A single
 * listener, set with setQosHttpListener, gets willRequest before a request is queued and
 * didFinishLoading with the response body. It gets onError only from the default JSON error
 * handler. When the network is unavailable, nothing is queued and no callback fires. Each request
 * carries the Stove access token, and cancelAll drops everything in the queue.
 */
package com.fenvozo.stovesdk.feed.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class QosHttpManager {

	// 에러
	public final static String ERROR_INVALID_RESPONSE = "ERROR - invalid reposne";
	public final static String ERROR_EMPTY_ACCESS_TOKEN = "ERROR - empty access token";
	public final static String ERROR_EMPTY_REFRESH_TOKEN = "ERROR - empty refresh token";
	public final static String ERROR_EMPTY_RESPONSE = "ERROR - empty response";
	public final static String ERROR_NEGATIVE_TIME = "ERROR - negative time";

	// API
	public final static String API_FEED_INFO = "FeedInfo";

	public final static String API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";

	/**
	 * Same value as API_GET_FEED_ACCESS_TOKEN, so both names reach the same endpoint.
	 */
	public final static String OLD_API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";

	public final static String API_GET_ONLINE_ACCESS_TOKEN = "GetOnlineAccessToken";

	public final static String API_GET_RE_ONLINE_ACCESS_TOKEN = "GetReOnlineAccessToken";

	public final static String API_CREATE_FEED = "CreateFeed";

	public final static String API_UPDATE_FEED = "UpdateFeed";

	public final static String API_CREATE_FEED_MEDIA = "CreateFeedMedia";

	public final static String API_REMOVE_FEED_MEDIA = "RemoveFeedMedia";

	public final static String API_CREATE_FEED_IMAGE = "CreateFeedImage";

	public final static String API_TAG_GROUP_INFO = "TagGroupInfo";

	public final static String API_RECOMMEND_TAG_LIST = "RecommendTagList";

	public final static String API_URL_PREVIEW = "UrlPreview";

	public final static String API_TAG_GROUP_LIST = "TagGroupList";

	public final static String API_MEDIA_PREVIEW = "MediaPreview";

	/**
	 * Timeout in milliseconds, applied only to multipart uploads.
	 */
	private final static int RESPONSE_TIME_OUT = 15000;

	private static final String TAG = QosHttpManager.class.getSimpleName();

	/**
	 * Callback contract: willRequest fires synchronously before the request is queued, then either
	 * didFinishLoading or onError fires with a string.
	 */
	public static interface QosHttpListener {
		public void willRequest();

		public void didFinishLoading(String response);

		public void onError(String errResponse);
	}

	private Context mContext;

	/**
	 * Read when each response arrives, so setting a new listener redirects callbacks for requests
	 * already in flight.
	 */
	private QosHttpListener qosHttpListener;

	private RequestQueue queue;

	/**
	 * This queue serves every request of this manager and cancelAll.
	 */
	public QosHttpManager(Context context) {
		this.mContext = context;
		this.queue = Volley.newRequestQueue(mContext);
	}

	public void setQosHttpListener(QosHttpListener qosHttpListener) {
		this.qosHttpListener = qosHttpListener;
	}

	public void request(String api, JSONObject param) {
		request(api, param, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows the raw message as a toast and passes the localized message on to the
				// listener.
				StoveLogger.e(TAG, error.getMessage());
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

				if (qosHttpListener != null)
					qosHttpListener.onError(error.getLocalizedMessage());
			}
		});
	}

	public void request(String api, final JSONObject param, Response.ErrorListener listener) {

		boolean needRequest = true;
		// Offline calls return silently: willRequest and onError are both skipped.
		if (!StoveUtils.isAvailableNetwork(mContext)) {
			StoveLogger.e(TAG, "Not connect network !!");
			needRequest = false;
		}

		if (needRequest) {
			String url = App.QOS_API + api;
			StoveLogger.d(TAG, "url: " + url);
			if (param != null)
				StoveLogger.d(TAG, "param: " + param.toString());

			if (qosHttpListener != null) {
				qosHttpListener.willRequest();
			}

			JsonRequest request = new JsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (qosHttpListener != null) {
						qosHttpListener.didFinishLoading(response.toString());
					}
				}
			}, listener);
			// The token must be attached before queue.add, because the queue can dispatch the
			// request as soon as it is added.
			request.setStoveAccessToken(QosFeedUtils.getStoveAccessToken(mContext));
			queue.add(request);
		}
	}

	public void requestMultipart(String url, Map<String, String> params, final PhotoItem photoItem) {

		// The default upload error handler only shows a toast for a timeout with no network
		// response; other failures are only logged, and the listener's onError is not called.
		requestMultipart(url, params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.d(TAG, "error: " + error.getLocalizedMessage());
				if (error.networkResponse == null) {
					if (error.getClass().equals(TimeoutError.class)) {
						// 타임아웃 또는 인터넷 접속이 안될때.
						StoveToast.showToast(mContext, "Timeout error!");
					}
				}
			}
		}, photoItem);

	}

	public void requestMultipart(String api, final Map<String, String> params, Response.ErrorListener listener,
			final PhotoItem photoItem) {

		boolean needRequest = true;
		if (!StoveUtils.isAvailableNetwork(mContext)) {
			StoveLogger.e(TAG, "Not connect network !!");
			needRequest = false;
		}

		if (needRequest) {
			String url = App.QOS_API + api;

			// file open
			String uri;
			// photoItem must be non-null. Google Drive items use the item's URI string; other
			// items use the path the caller stored under IMAGE in params.
			if (photoItem.isGoogleDrive())
				uri = photoItem.getUriString();
			else
				uri = params.get(RequestParameter.IMAGE);

			// The file is opened before the IMAGE entry is removed from the caller's map, so the
			// map no longer holds that key afterwards.
			File file = QosFeedUtils.openFileFromPathOrUri(mContext, uri, photoItem);
			// file param 제거
			params.remove(RequestParameter.IMAGE);

			if (qosHttpListener != null) {
				qosHttpListener.willRequest();
			}

			// The remaining params are sent as form fields next to the file part.
			MultipartRequest request = MultipartRequest.buildMultipartEntity(Request.Method.POST, url, listener, file, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The temporary image file is deleted only on a successful response.
							QosFeedUtils.deleteTempImageFile();
							if (qosHttpListener != null) {
								StoveLogger.d(TAG, response);
								qosHttpListener.didFinishLoading(response);
							}
						}
					});

			request.setStoveAccessToken(QosFeedUtils.getStoveAccessToken(mContext));
			// A 15-second timeout with 0 retries means each upload is tried exactly once.
			request.setRetryPolicy(new DefaultRetryPolicy(RESPONSE_TIME_OUT, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The queue is normally created in the constructor; this line only rebuilds it if it
			// is null.
			if (queue == null)
				queue = Volley.newRequestQueue(mContext);

			queue.add(request);
		}

	}

	public void cancelAll() {

		// A filter that accepts every request cancels all pending and in-flight requests of this
		// manager; Volley then delivers no callbacks for them.
		queue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				return true;
			}

		});
	}
}
