/*
 * Scroll listener that pauses swipe-to-dismiss while the finger drags the list and resumes it once
 * the list flings or comes to rest.
 */
package com.telmerex.lib.widget;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener {
    final SwipeDismissTouchListener touchListener;

    ScrollStateListener(SwipeDismissTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Of the three scroll states, only SCROLL_STATE_TOUCH_SCROLL disables swiping; fling and
        // idle both re-enable it.
        touchListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
