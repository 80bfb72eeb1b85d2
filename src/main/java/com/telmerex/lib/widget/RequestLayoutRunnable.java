/*
 * Runnable that asks a NewHorizontalListView for a new layout pass when it is posted and run.
 */
package com.telmerex.lib.widget;

final class RequestLayoutRunnable implements Runnable {
    final NewHorizontalListView listView;

    RequestLayoutRunnable(NewHorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.requestLayout();
    }
}
