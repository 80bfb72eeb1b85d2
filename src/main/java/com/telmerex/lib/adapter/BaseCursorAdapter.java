/*
 * Base for cursor adapters that inflate one layout per item and bind it through subclass hooks.
 * The adapter starts with no cursor and no auto-requery. Subclasses set itemLayoutRes,
 * imageLoaderSize and the item and thumbnail sizes, and GridCursorAdapter reads itemWidth and
 * itemHeight to size its cells.
 */
package com.telmerex.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.graphics.HttpImageFetcher;

/** 基础的Adapter，封装了LayoutInflater和ImageLoader */
public abstract class BaseCursorAdapter extends CursorAdapter {
    protected HttpImageFetcher imageLoader;
    protected final LayoutInflater inflater;

    protected int imageLoaderSize;

    protected int itemLayoutRes;

    public int itemWidth;
    public int itemHeight;
    protected int thumbWidth;
    protected int thumbHeight;

    public BaseCursorAdapter(Activity context) {
        super(context, null, false);
        inflater = LayoutInflater.from(context);
    }

    public final HttpImageFetcher getImageLoader() {
        return imageLoader;
    }

    /**
     * imageLoaderSize is read once here, so it must be set before this call.
     */
    public final void initImageLoader(Context context, DisplayOptions displayOptions) {
        // Every call replaces the loader with a new one.
        imageLoader = new HttpImageFetcher(context, (byte) 0);
        imageLoader.setImageSize(imageLoaderSize);
        imageLoader.setDisplayOptions(displayOptions);
    }

    /**
     * Called on every bind, including reuse of an old view, so it must reset all per-item state.
     */
    protected abstract void bindItem(final View view, Context context, Cursor cursor);

    /**
     * Called once per newly inflated view, before any bind.
     */
    protected abstract void initItemView(final View view);

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        bindItem(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the root layout params of itemLayoutRes are dropped;
        // itemLayoutRes must be set before the first newView.
        final View view = inflater.inflate(itemLayoutRes, null);
        initItemView(view);
        return view;
    }

}
