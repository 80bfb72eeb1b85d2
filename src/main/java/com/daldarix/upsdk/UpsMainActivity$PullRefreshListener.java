/*
 * Pull-to-refresh callback that swaps the main activity's header arrow for a spinner, stamps the
 * current time, then asks the activity to reload its home data.
 */
package com.daldarix.upsdk;

import android.view.View;

import com.daldarix.upsdk.utils.view.PullScrollView;

class UpsMainActivity$PullRefreshListener implements PullScrollView.onRefreshListener {
    final UpsMainActivity activity;

    UpsMainActivity$PullRefreshListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.headerArrow.setVisibility(View.GONE);
        // The time comes from the activity's shared date format and is taken when the refresh
        // starts, not when loading finishes.
        activity.headerHintTime.setText(activity.dateFormat.format(Long.valueOf(System.currentTimeMillis())));
        activity.headerProgress.setVisibility(View.VISIBLE);
        activity.loadHomeData();
    }
}
