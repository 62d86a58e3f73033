package com.fenvozo.stovesdk.feed.utils;

/**
 * Tells a feed view, from the write screen, that a post was created (so the view reloads), or
 * that it should stop waiting for one.
 */
public class CreateFeedWatcher {

    private static final CreateFeedWatcher instance = new CreateFeedWatcher();

    private volatile boolean createFeed;
    private volatile boolean forceStop;

    public static CreateFeedWatcher getInstance() {
        return instance;
    }

    public boolean isCreateFeed() {
        return createFeed;
    }

    public void setCreateFeed(boolean createFeed) {
        this.createFeed = createFeed;
    }

    public boolean forceStop() {
        return forceStop;
    }

    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }
}
