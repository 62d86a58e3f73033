/*
 * Holds constants shared by the community network calls: a response timeout in milliseconds, error
 * message texts, and endpoint names that CommunityNetworkManager appends to App.QOS_API.
 */
package com.fenvozo.stovesdk.feed.community;

public class CommunityServer {

	/** RESPONSE */
	public static final int RESPONSE_TIME_OUT = 15 * 1000;	// 타임아웃 시간

	public static final String ERROR_EMPTY_REFRESH_TOKEN	= "ERROR - empty refresh token";
	public static final String ERROR_EMPTY_ACCESS_TOKEN		= "ERROR - empty access token";
	public static final String ERROR_EMPTY_RESPONSE			= "ERROR - empty response";
	public static final String ERROR_INVALID_RESPONSE		= "ERROR - invalid reposne";
	public static final String ERROR_NEGATIVE_TIME			= "ERROR - negative time";

	/** EXTERNAL SERVER */
	public static final String API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";	// OLD
	/**
	 * Appended to App.QOS_API by getOnlineAccessToken when no config URL is set.
	 */
	public static final String API_GET_ONLINE_ACCESS_TOKEN = "GetOnlineAccessToken"; // new
	public static final String API_GET_RE_ONLINE_ACCESS_TOKEN = "GetReOnlineAccessToken";
	public static final String API_TAG_GROUP_INFO = "TagGroupInfo";
	public static final String API_TAG_GROUP_LIST = "TagGroupList";
	public static final String API_RECOMMEND_TAG_LIST = "RecommendTagList";
	public static final String API_URL_PREVIEW = "UrlPreview";
	/**
	 * Fallback endpoint for createFeedMedia when its config URL is absent or empty.
	 */
	public static final String API_CREATE_FEED_MEDIA = "CreateFeedMedia";
	public static final String API_REMOVE_FEED_MEDIA = "RemoveFeedMedia";
	public static final String API_CREATE_FEED = "CreateFeed";
	public static final String API_UPDATE_FEED = "UpdateFeed";
	public static final String API_FEED_INFO = "FeedInfo";
	/**
	 * Endpoint used by mediaPreview, which has no config override.
	 */
	public static final String API_MEDIA_PREVIEW			= "MediaPreview";
	/**
	 * Endpoint used by uploadImage, which also has no config override.
	 */
	public static final String API_CREATE_FEED_IMAGE 		= "CreateFeedImage";

	/** OLD API */
	public static final String OLD_API_GET_FEED_ACCESS_TOKEN	= "GetFeedAccessToken";		// OLD
}
