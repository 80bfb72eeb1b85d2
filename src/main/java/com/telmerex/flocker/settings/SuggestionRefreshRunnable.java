/*
 * Notifies the suggestion adapter that its data changed; notifyDataSetChanged must run on the UI
 * thread, so this is posted there.
 */
package com.telmerex.flocker.settings;

final class SuggestionRefreshRunnable implements Runnable {
	final SuggestionSettingActivity activity;
	
	SuggestionRefreshRunnable(
			SuggestionSettingActivity activity) {
        this.activity = activity;
	}
	
    @Override
	public final void run() {
    	activity.adapter.notifyDataSetChanged();
	}
}
