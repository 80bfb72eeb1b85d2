/*
 * Settings for the do-not-disturb time range. Changing the start or end time refreshes that
 * preference's summary and broadcasts the new value under its own key. Toggling the mode reports
 * setting 20 to StatisticsReporter.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.lib.widget.MyTimePreference;

/**
 * 勿扰模式时间段设置界面
 * 
 */
public class DeepNightSettingActivity extends BasePreferenceActivity {
	private MyTimePreference startTimePreference;
	private MyTimePreference endTimePreference;

	@Override
	protected final int getXmlResId() {
		return xmlResId = R.xml.settings_deep_night;
	}

	/**
	 * Each broadcast carries only the extra for the changed key, never both times.
	 */
	@Override
	protected final void onSettingChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("prefs_night_starttime")) {
			startTimePreference.updateSummary();
			Intent intent = new Intent();
			intent.setAction("com.brilezo.lock.avoid_time_change");
			intent.putExtra("prefs_night_starttime",
					startTimePreference.getTimeValue());
			sendBroadcast(intent);
		} else if (key.equals("prefs_night_endtime")) {
			endTimePreference.updateSummary();
			Intent intent = new Intent();
			intent.setAction("com.brilezo.lock.avoid_time_change");
			intent.putExtra("prefs_night_endtime",
					endTimePreference.getTimeValue());
			sendBroadcast(intent);
		} else if ("prefs_deepnight_enabled".equals(key)) {
			StatisticsReporter
					.reportSettingUsed(20);
		}
	}

	/**
	 * Summaries are filled once here and afterwards refreshed by onSettingChanged; both fields
	 * must be set before it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		endTimePreference = (MyTimePreference) findPreference("prefs_night_endtime");
		startTimePreference = (MyTimePreference) findPreference("prefs_night_starttime");
		startTimePreference.updateSummary();
		endTimePreference.updateSummary();
	}
}
