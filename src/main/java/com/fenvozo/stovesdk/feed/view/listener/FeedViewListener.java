package com.fenvozo.stovesdk.feed.view.listener;

import com.fenvozo.stovesdk.feed.data.FeedImageList;

/** What a feed or community web view asks of the window that holds it. */
public interface FeedViewListener {
    void closeContentView();

    void enableBackButton(boolean enable);

    void enableToggleButton(boolean enable);

    void resetHeightRuler();

    void showProgressBar();

    void hideProgressBar();

    void openImageViewer(FeedImageList imageList);
}
