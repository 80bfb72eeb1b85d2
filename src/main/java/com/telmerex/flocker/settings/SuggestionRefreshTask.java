/*
 * Does the same as SuggestionRefreshRunnable: notifies the suggestion adapter on the UI thread
 * that its data changed.
 */
package com.telmerex.flocker.settings;

final class SuggestionRefreshTask implements Runnable {
    final SuggestionSettingActivity activity;

    SuggestionRefreshTask(SuggestionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
