package com.fenvozo.stovesdk.feed.data;

import java.util.List;

/** A tag group: the tags a post in it carries. */
public class TagGroup {

    private List<String> tag_list;

    public List<String> getTag_list() {
        return tag_list;
    }
}
