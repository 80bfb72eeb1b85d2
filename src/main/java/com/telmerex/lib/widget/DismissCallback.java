package com.telmerex.lib.widget;

import android.widget.ListView;

/**
 * Decides which rows of a list {@link SwipeDismissTouchListener} may swipe away, and removes
 * them once they are swiped.
 */
public interface DismissCallback {
    /** @return whether the row at position may be swiped away */
    boolean canDismiss(int position);

    /**
     * Removes the swiped rows from the adapter.
     * @param positions their positions, highest first
     */
    void onDismiss(ListView listView, int[] positions);
}
