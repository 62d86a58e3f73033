package com.fenvozo.stovesdk.feed.data;

/** The temp card that collects a post's images until the post is created. */
public class CreateFeedImageContext {

    private String temp_card_no;

    public String getTemp_card_no() {
        return temp_card_no;
    }
}
