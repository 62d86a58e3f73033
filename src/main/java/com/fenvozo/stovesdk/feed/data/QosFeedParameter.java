package com.fenvozo.stovesdk.feed.data;

/** What a feed write screen is opened with: the post to edit, the tag group and extra tags. */
public class QosFeedParameter {

    private FeedInfo feedInfo;
    private boolean first_page;
    private String tag_group_key;
    private ExtensionTag extensionTag;

    public FeedInfo getFeedInfo() {
        return feedInfo;
    }

    public boolean isFirstPage() {
        return first_page;
    }

    public String getTag_group_key() {
        return tag_group_key;
    }

    public ExtensionTag getExtensionTag() {
        return extensionTag;
    }
}
