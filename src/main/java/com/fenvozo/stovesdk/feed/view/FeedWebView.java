package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The web view of the feed and community pages; the pages run script through the JS bridge. */
public class FeedWebView extends WebView {

    public FeedWebView(Context context) {
        super(context);
        init();
    }

    public FeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
