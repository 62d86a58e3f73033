package com.fenvozo.stovesdk.feed.data;

/** A feed post (card) being edited. */
public class FeedInfo {

    private String card_no;

    public String getCard_no() {
        return card_no;
    }
}
