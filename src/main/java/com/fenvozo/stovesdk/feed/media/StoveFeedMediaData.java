/*
 * Holds a list of StoveFeedMedia together with a tag group key and an ExtensionTag, with plain
 * getters and setters.
 */
package com.fenvozo.stovesdk.feed.media;

import com.fenvozo.stovesdk.feed.data.ExtensionTag;

import java.util.ArrayList;

public class StoveFeedMediaData {

    private ArrayList<StoveFeedMedia> media;
    private String tagGroupKey;
    private ExtensionTag extensionTag;

    public String getTagGroupKey() {
        return tagGroupKey;
    }

    public void setTagGroupKey(String tagGroupKey) {
        this.tagGroupKey = tagGroupKey;
    }

    public ExtensionTag getExtensionTag() {
        return extensionTag;
    }

    public void setExtensionTag(ExtensionTag extensionTag) {
        this.extensionTag = extensionTag;
    }

    public ArrayList<StoveFeedMedia> getMedia() {
        return media;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getMedia.
     */
    public void setMedia(ArrayList<StoveFeedMedia> media) {
        this.media = media;
    }
}
