/*
 * Passes list scroll events to the fragment: each scroll stores the first visible item and the
 * visible count, and each state change reaches onScrollStateChange after the load check.
 */
package com.telmerex.flocker.settings;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final BaseListFragment fragment;

    ListScrollListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.fragment.firstVisibleItem = firstVisibleItem;
        this.fragment.visibleItemCount = visibleItemCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is marked only when the list is idle (state 0), nothing is loading yet, the
        // footer is expanded, more pages exist and the last row, which includes the footer, is
        // visible.
        if (!this.fragment.loading && scrollState == 0 && this.fragment.footerView.isExpanded() && this.fragment.hasMorePages() && view.getLastVisiblePosition() == view.getCount() - 1) {
            this.fragment.markLoading();
        }
        this.fragment.onScrollStateChange(scrollState);
    }
}
