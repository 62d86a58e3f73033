package com.fenvozo.stovesdk.feed.community.data;

import com.fenvozo.stovesdk.feed.data.ExtensionTag;
import com.fenvozo.stovesdk.feed.media.StoveFeedMedia;

import java.util.List;

/**
 * The launch UI params that the community window reads (Gson, by the params' JSON keys): the
 * board, the extra read/write tags and the media to upload.
 */
public class CommunityParam {

    private String board_key;
    private ExtensionTag extension;
    private List<StoveFeedMedia> media;

    public String getBoardKey() {
        return board_key;
    }

    public ExtensionTag getExtension() {
        return extension;
    }

    public List<StoveFeedMedia> getMedia() {
        return media;
    }
}
