package com.telmerex.lib.widget;

import android.view.View;

/**
 * Told when {@link HorizontalListView} moves its selection to another item.
 */
public interface OnItemChangeListener {
    /**
     * @param view the item view becoming selected
     * @param toPosition its position in the adapter
     */
    void onViewChanging(View view, int toPosition);
}
