package com.fenvozo.stovesdk.feed.data;

import java.util.ArrayList;

/** The images of a post that a page asks to show in an image viewer. */
public class FeedImageList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;
}
