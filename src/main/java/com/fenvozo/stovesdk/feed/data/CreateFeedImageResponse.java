package com.fenvozo.stovesdk.feed.data;

/** Answer of CreateFeedImage and RemoveFeedMedia: code, message and the temp card. */
public class CreateFeedImageResponse {

    private int code;
    private String message;
    private CreateFeedImageContext context;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public CreateFeedImageContext getContext() {
        return context;
    }
}
