package com.telmerex.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items, one item as wide as the view, that the user swipes through item by
 * item. The item in view is the selected one: listeners hear when the selection moves and when a
 * view in an item is clicked.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int selection;
    private OnItemClickListener itemClickListener;
    private OnItemChangeListener itemChangeListener;
    private OnItemClickedListener itemClickedListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    private final View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
            if (itemClickedListener != null) {
                itemClickedListener.onItemClicked(view, row.indexOfChild(view));
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        itemClickedListener = listener;
    }

    public void setItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }

    /** Shows the adapter's items with the one at position selected. */
    public void setAdapter(ListAdapter adapter, int position) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selection = position;
        fill();
    }

    public void setAdapter(ListAdapter adapter) {
        setAdapter(adapter, 0);
    }

    private void fill() {
        row.removeAllViews();
        final int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(clickForwarder);
            row.addView(item, new LinearLayout.LayoutParams(itemWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (count > 0) {
            // Placed without announcing it: only the app's setSelection and a swipe announce.
            selection = Math.min(selection, count - 1);
            scrollTo(Math.max(0, selection) * itemWidth(), 0);
        }
    }

    private int itemWidth() {
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, width - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).getLayoutParams().width = itemWidth();
            }
            row.requestLayout();
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(selection * itemWidth(), 0);
                }
            });
        }
    }

    /** Selects the item at position and scrolls it into view. */
    public void setSelection(int position) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        final boolean changed = position != selection || getScrollX() != position * itemWidth();
        selection = position;
        scrollTo(position * itemWidth(), 0);
        if (changed && itemChangeListener != null) {
            itemChangeListener.onViewChanging(row.getChildAt(position), position);
        }
    }

    /** @return the view of the selected item, or null when there are no items */
    public View getSelectedView() {
        return selection >= 0 && selection < row.getChildCount() ? row.getChildAt(selection) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean handled = super.onTouchEvent(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Settles on the item that covers most of the view.
            final int width = itemWidth();
            final int target = Math.max(0, Math.min(row.getChildCount() - 1, (getScrollX() + width / 2) / width));
            final boolean changed = target != selection;
            selection = target;
            smoothScrollTo(target * width, 0);
            if (changed && itemChangeListener != null && target < row.getChildCount()) {
                itemChangeListener.onViewChanging(row.getChildAt(target), target);
            }
        }
        return handled;
    }
}
