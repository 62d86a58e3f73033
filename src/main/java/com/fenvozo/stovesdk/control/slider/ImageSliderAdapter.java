package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the slider controls ({@link ImageSlider}, {@link HorizontalListView}). Each item view
 * is inflated from one layout and bound by the subclass in {@link #viewImpl}. The list is kept by
 * reference, so a caller that clears and refills it changes what the adapter shows.
 */
public abstract class ImageSliderAdapter<T extends LoaderInfo> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int itemLayoutId;
    private final List<T> items;

    /**
     * Values the subclass keeps per item while binding it, keyed by the item's load key plus a
     * suffix.
     */
    protected Map<String, Object> extras = new HashMap<String, Object>();

    public ImageSliderAdapter(Context context, int itemLayoutId, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.items = items;
    }

    /**
     * Binds item to view, which was inflated from the item layout (or is a recycled one).
     */
    protected abstract void viewImpl(T item, View view);

    /**
     * The ImageView the item at position is drawn into.
     */
    public abstract ImageView getTargetView(int position);

    @Override
    public int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(this.itemLayoutId, parent, false);
        }
        viewImpl(getItem(position), view);
        return view;
    }

    public Object getExtra(String key) {
        return this.extras.get(key);
    }
}
