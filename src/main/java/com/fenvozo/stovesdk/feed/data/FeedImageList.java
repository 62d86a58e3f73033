package com.fenvozo.stovesdk.feed.data;

/** The images of a post that a page asks to show in an image viewer (no window here shows one). */
public class FeedImageList {
}
