/*
 * Click handler for MyListView that starts a reload by showing the loading state and then
 * notifying refresh.
 */
package com.telmerex.lib.widget;

import android.view.View;

final class MyListViewTouchListener implements View.OnClickListener {
    
    final MyListView listView;
    
    MyListViewTouchListener(final MyListView listView) {
        this.listView = listView;
    }

    /**
     * The byte argument is ignored; this overload only delegates to the single-argument
     * constructor.
     */
    MyListViewTouchListener(final MyListView listView, final byte unused) {
        this(listView);
    }

    @Override
    public final void onClick(View v) {
        // Ignore the click while refreshState is 4
        if (listView.refreshState != 4) {
            listView.showLoading();
            listView.notifyRefresh();
        }
    }

}
