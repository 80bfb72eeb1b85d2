/*
 * Defers a preference change: when run, it calls the activity's onSettingChanged with the same
 * preferences object and key that were captured at construction.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;

final class ApplyPreferenceRunnable implements Runnable {
    final BasePreferenceActivity activity;
    final String key;
    final SharedPreferences preferences;

    ApplyPreferenceRunnable(BasePreferenceActivity activity, SharedPreferences sharedPreferences, String key) {
        this.activity = activity;
        this.preferences = sharedPreferences;
        this.key = key;
    }

    @Override
    public final void run() {
        this.activity.onSettingChanged(this.preferences, this.key);
    }
}
