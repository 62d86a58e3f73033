package com.fenvozo.stovesdk.feed.data;

/** Answer of TagGroupInfo: the tag group of a key. */
public class TagGroupInfoResponse {

    private int code;
    private String message;
    private TagGroup context;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public TagGroup getContext() {
        return context;
    }
}
