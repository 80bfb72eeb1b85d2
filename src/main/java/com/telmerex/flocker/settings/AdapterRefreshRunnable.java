/*
 * Builds the activity's app list adapter the first time it runs, registering the activity as the
 * adapter's listener and as the list's scroll listener. Every run, including the first, then tells
 * the adapter its data changed.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.adapter.AppItemAdapter;

final class AdapterRefreshRunnable
    implements Runnable
{
    final PopAppScreenActivity activity;

    AdapterRefreshRunnable(PopAppScreenActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if(activity.adapter == null)
        {
            activity.adapter = new AppItemAdapter(activity, activity.apps);
            activity.adapter.setListener(activity);
            activity.listView.setAdapter(activity.adapter);
            activity.listView.setOnScrollListener(activity);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
