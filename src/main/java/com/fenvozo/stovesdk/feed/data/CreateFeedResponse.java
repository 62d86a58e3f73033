/*
 * Holds the code and message the feed service returns when a post is created or updated.
 */
package com.fenvozo.stovesdk.feed.data;

/** Answer of CreateFeed / UpdateFeed. */
public class CreateFeedResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
