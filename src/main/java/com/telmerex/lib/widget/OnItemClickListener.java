package com.telmerex.lib.widget;

import android.view.View;

/**
 * Told when a view inside an item of {@link HorizontalListView} is clicked.
 */
public interface OnItemClickListener {
    /** @param view the clicked view; its id tells which part of the item it is */
    void onClick(View view);
}
