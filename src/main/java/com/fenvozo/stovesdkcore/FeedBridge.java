package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.InvocationTargetException;

/**
 * The core's way to the feed/community module (com.fenvozo.stovesdk.feed.QosFeedSDK), reached by
 * class name like every UI class, so the core does not depend on the UI module. Without the
 * module, the calls are only logged.
 */
public class FeedBridge {
    private static final String TAG = "FeedBridge";

    private static final String FEED_SDK_CLASS = "com.fenvozo.stovesdk.feed.QosFeedSDK";

    private static FeedBridge instance = null;

    public static synchronized FeedBridge getInstance() {
        if (instance == null) {
            instance = new FeedBridge();
        }
        return instance;
    }

    /**
     * Sets the feed hosts for the launching zone (after StoveURL.initUrls).
     */
    public void initURL() {
        invoke("initURL", new Class<?>[] {}, new Object[] {});
    }

    /**
     * Opens the feed or community window; paramJson is the launch UI params with ui_num and
     * requestId (the window reports its result itself).
     */
    public void openFeedMainWindow(Context context, String paramJson, FeedViewCloseListener feedViewCloseListener) {
        invoke("openFeedMainWindow", new Class<?>[] {Context.class, String.class, FeedViewCloseListener.class},
                new Object[] {context, paramJson, feedViewCloseListener});
    }

    private void invoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> feedClass = Class.forName(FEED_SDK_CLASS);
            Object feedSDK = feedClass.getMethod("getInstance").invoke(null);
            feedClass.getMethod(methodName, parameterTypes).invoke(feedSDK, args);
        } catch (InvocationTargetException e) {
            // An error inside the feed module reaches the caller as if it were called directly.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            StoveLogger.e(TAG, methodName, cause);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            StoveLogger.e(TAG, "Not found FeedSDK. " + methodName, e);
        }
    }
}
