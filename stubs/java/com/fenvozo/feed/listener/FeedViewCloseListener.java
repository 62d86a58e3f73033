/*
 * Stand-in for the feed SDK's com.fenvozo.feed.listener.FeedViewCloseListener (the maker's feed
 * SDK, served by no registry): told when a feed or community window closes or goes back.
 */
package com.fenvozo.feed.listener;

import android.view.View;

public interface FeedViewCloseListener {

    void onClose(View view);

    void onBack(View view);
}
