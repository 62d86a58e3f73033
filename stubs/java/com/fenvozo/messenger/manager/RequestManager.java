/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.manager.RequestManager (the maker's
 * messenger SDK): the app-wide Volley request queue and image loader. It hands every request on
 * to a real Volley queue.
 */
package com.fenvozo.messenger.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static final int IMAGE_CACHE_ENTRIES = 50;

    private static RequestManager instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_ENTRIES);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** One manager per application; a new application (as under test) gets a new queue. */
    public static synchronized RequestManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new RequestManager(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
