package com.fenvozo.stovesdk.feed.data;

import java.util.List;

/** Extra tags a game hands in: tags to read the feed by and tags every new post gets. */
public class ExtensionTag {

    private List<String> read;
    private List<String> write;

    public List<String> getRead() {
        return read;
    }

    public List<String> getWrite() {
        return write;
    }
}
