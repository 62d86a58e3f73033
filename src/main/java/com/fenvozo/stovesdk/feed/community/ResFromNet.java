package com.fenvozo.stovesdk.feed.community;

/**
 * What CommunityNetwork reports to: the request id (CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ,
 * CREATE_FEED_MEDIA, MEDIA_PREVIEW) and the result; onErrorResponse for a service error,
 * onCommonError for a transport error.
 */
public interface ResFromNet {
    void onResponse(int reqID, Object object);

    void onErrorResponse(int reqID, Object object);

    void onCommonError(int reqID, Object object);
}
