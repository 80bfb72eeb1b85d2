/*
 * Groups an inner BaseCursorAdapter's items into rows of a fixed column count. Each row is a
 * horizontal LinearLayout with one inner view per column. bindView maps the row index to item
 * positions, lets the inner adapter bind each cell and tags the cell with its item position for
 * onClick. Observers, change notices and several queries go to the inner adapter, and swapCursor
 * sets the cursor on both.
 */
package com.telmerex.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.telmerex.lib.R;
import com.telmerex.lib.graphics.HttpImageFetcher;

/** 每行包裹多个子view，在CursorAdapter里初始化多个子view，支持动画，每个子view可分别设置onclick */
public final class GridCursorAdapter<T extends BaseCursorAdapter> extends CursorAdapter implements
        View.OnClickListener {
    private T mAdapter;
    private int mColumns;
    private OnCursorClickListener mListener;

    private boolean mAnimateItems = true;
    /**
     * Largest cursor position recorded after an animated bind; only binds past it animate, so rows
     * scrolled back into view stay still.
     */
    private int mLastAnimatedPosition = -1;

    public GridCursorAdapter(Activity context, int columns, T adapter) {
        super(context, null, false);
        mAdapter = adapter;
        mColumns = columns;
    }

    /**
     * After release, notifyDataSetChanged alone tolerates the null adapter; the other forwarding
     * methods dereference it.
     */
    public final void release() {
        mAdapter = null;
        mListener = null;
    }

    public final void setOnItemClickListener(OnCursorClickListener listener) {
        mListener = listener;
    }

    // --------------------------------------------------------------------------
    // For BaseCursorAdapter
    // --------------------------------------------------------------------------
    @Override
    public final boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    public final HttpImageFetcher getImageLoader() {
        return mAdapter.getImageLoader();
    }

    // --------------------------------------------------------------------------
    // For CursorAdapter
    // --------------------------------------------------------------------------

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // On entry the cursor sits at the row index; for example, row index 2 with 3 columns
        // starts at item 6.
        int position = cursor.getPosition() * mColumns;
        cursor.moveToPosition(position);
        final int cursorCount = cursor.getCount();
        for (int childIndex = 0; childIndex < mColumns; childIndex++, position++) {
            final ViewGroup container = (ViewGroup) view;
            final View child = container.getChildAt(childIndex);
            // Cells past the end are hidden; with 7 items, row index 2 shows item 6 and hides the
            // other two cells.
            if (position < cursorCount) {
                child.setVisibility(View.VISIBLE);
                child.setTag(R.id.position, position);
                child.setOnClickListener(this);
                mAdapter.bindView(child, context, cursor);
                cursor.moveToNext();
            } else {
                child.setVisibility(View.GONE);
            }
        }

        if (mAnimateItems) {
            // Read after the loop, so it is the position just past the row's last bound item.
            int cursorPosition = mCursor.getPosition();
            if (cursorPosition > mLastAnimatedPosition) {
                // Slides the row up from one of its own heights below its place, over 600 ms.
                final TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(600);
                view.startAnimation(anim);
                mLastAnimatedPosition = cursorPosition;
            }
        }
    }

    @Override
    public final int getCount() {
        // The row count rounds up: 7 items in 3 columns give ceil(2.33) = 3 rows, and no items
        // give 0.
        return (int) Math.ceil(super.getCount() * 1.0f / mColumns);
    }

    @Override
    public final Object getItem(int position) {
        // Uses position directly as a cursor position and returns the shared cursor moved there,
        // or null when it is out of range.
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || position >= cursor.getCount()) {
            cursor = null;
        } else {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public final boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public final boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row is a horizontal LinearLayout whose cells all take itemWidth by itemHeight.
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        final int containerPadding = context.getResources().getDimensionPixelSize(
                R.dimen.scene_grid_view_margin);
        container.setPadding(containerPadding, 0, containerPadding, 0);

        // The inner views are inflated without a parent, so their params are usually null and
        // fresh ones are made; either way they are forced to the inner adapter's item size.
        for (int i = 0; i < mColumns; i++) {
            final View view = mAdapter.newView(context, cursor, parent);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = mAdapter.itemWidth;
            params.height = mAdapter.itemHeight;
            view.setLayoutParams(params);

            container.addView(view);
        }
        return container;
    }

    @Override
    public final void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // --------------------------------------------------------------------------
    // For each child view.
    // --------------------------------------------------------------------------

    @Override
    public final void onClick(View view) {
        if (mListener != null) {
            final Cursor cursor = getCursor(); // mCursor
            if (cursor != null) {
                // The tag was set in bindView, so the listener receives the cursor moved to the
                // clicked item.
                int position = (Integer) view.getTag(R.id.position);
                cursor.moveToPosition(position);
                mListener.onItemClick(cursor);
            }
        }
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // Observers go on the inner adapter, so its change notices reach the list directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        // The inner adapter gets the cursor first; the old cursor returned is the outer adapter's.
        mAdapter.swapCursor(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
