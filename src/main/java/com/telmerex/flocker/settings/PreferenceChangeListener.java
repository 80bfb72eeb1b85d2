package com.telmerex.flocker.settings;

import android.preference.Preference;

import com.brilezo.lock.stats.StatisticsReporter;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;
	
	PreferenceChangeListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false stops the new value from being saved, so a change only opens the one-key check and
        // reports a count.
        activity.startOneKeyCheck();
        StatisticsReporter.reportSettingUsed(8);
        return false;
	}
}
