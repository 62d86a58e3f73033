package com.fenvozo.stovesdk.feed.data;

/**
 * Answer of the feed service's GetOnlineAccessToken / GetReOnlineAccessToken: code 0 and the
 * token in context, or the service's code and message.
 */
public class FeedAccessTokenResponse {

    private int code;
    private String message;
    private FeedAccessTokenContext context;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public FeedAccessTokenContext getContext() {
        return context;
    }
}
