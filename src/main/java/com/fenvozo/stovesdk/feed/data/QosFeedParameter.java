package com.fenvozo.stovesdk.feed.data;

import com.google.gson.annotations.SerializedName;

/**
 * What a feed write screen is opened with: the post to edit, the tag group and extra tags; from
 * launch UI 202 and 204 also the game's request id, the ui number and the image to post.
 */
public class QosFeedParameter {

    private FeedInfo feedInfo;
    private boolean first_page;
    @SerializedName("tagGroupKey")
    private String tag_group_key;
    private ExtensionTag extensionTag;
    private String requestId;
    private int ui_num;
    private String image;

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

    public String getRequestId() {
        return requestId;
    }

    public int getUi_num() {
        return ui_num;
    }

    public String getImage() {
        return image;
    }
}
