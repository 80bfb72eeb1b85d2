/*
 * Fills in a missing TargetInfo icon through ResolverActivity.loadIcon inside doInBackground, then
 * refreshes the activity's adapter in onPostExecute so the list redraws with the icon.
 */
package com.telmerex.lib.app.home;

import com.telmerex.lib.device2.TaskExecutor;

/**
 * Load icon task
 */
final class IconLoadTask extends TaskExecutor {
    final ResolverActivity activity;
    IconLoadTask(ResolverActivity resolverActivity) {
        activity = resolverActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params must really be a TargetInfo[] for the cast to succeed. Only index 0 is read, and
        // an icon that is already set is kept.
        TargetInfo ti = ((TargetInfo[]) params)[0];
        if (ti.icon == null) {
            ti.icon = activity.loadIcon(ti.resolveInfo);
        }
        return ti;
    }

    @Override
    protected final void onPostExecute(Object masterTarget) {
        // The task's result is ignored; the whole adapter is notified instead.
        activity.adapter.notifyDataSetChanged();

    }
}
