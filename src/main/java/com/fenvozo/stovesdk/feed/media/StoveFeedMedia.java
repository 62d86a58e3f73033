package com.fenvozo.stovesdk.feed.media;

import java.util.List;

/**
 * One media item a game hands in: its type (IMAGE, ...), the file path and the extra data that
 * describes it ("extra"), which goes to the feed service as the item's meta_content.
 */
public class StoveFeedMedia {

    private String type;
    private String path;
    private Extra extra;

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public Extra getExtraData() {
        return extra;
    }

    /** The extra data, sent as meta_content with the upload. */
    public Object getMetaContent() {
        return extra;
    }

    /** Extra data of a music item. */
    public static class Extra {
        private int genre;
        private String thumbnail;
        private String title;
        private String artist;
        private List<String> instrument;
        private String score;
        private boolean withVocal;
        private List<Object> busker;

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
