package com.fenvozo.stovesdk.control.slider;

import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One item of a slider: the JSON it was built from, the image URL to load and the ImageView the
 * adapter draws it into. The load key is unique to each item and is the prefix under which the
 * adapter keeps the item's extras (e.g. key + "#gotoUrl").
 */
public class LoaderInfo {
    private static final AtomicInteger SEQUENCE = new AtomicInteger(0);

    private final String loadKey;
    private final JsonObject targetInfo;
    private String targetUrl = null;
    private ImageView targetView = null;

    public LoaderInfo(JsonObject targetInfo) {
        this.targetInfo = targetInfo;
        this.loadKey = "loader" + SEQUENCE.incrementAndGet();
    }

    public String getLoadKey() {
        return this.loadKey;
    }

    public JsonObject getTargetInfo() {
        return this.targetInfo;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * The view last bound to this item by the adapter's viewImpl; null until the item is drawn.
     */
    public ImageView getTargetView() {
        return this.targetView;
    }

    public void setTargetView(ImageView targetView) {
        this.targetView = targetView;
    }
}
