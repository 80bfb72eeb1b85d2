package com.telmerex.lib.widget;

import android.view.View;

/**
 * Told when an item of {@link HorizontalListView} is clicked, with its position.
 */
public interface OnItemClickedListener {
    void onItemClicked(View view, int position);
}
