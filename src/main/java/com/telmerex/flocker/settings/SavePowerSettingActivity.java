/*
 * Shows the preference screen from save_power_settings and reports a setting-use event: 21 for the
 * network key and 22 for the sound key. Changes to any other key are not reported.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;

public class SavePowerSettingActivity extends BasePreferenceActivity {

	@Override
	protected final int getXmlResId() {
	    xmlResId = R.xml.save_power_settings;
		return xmlResId;
	}

	@Override
    protected final void onSettingChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefs_closetnet_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(21);
        } else if ("prefs_closetsound_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(22);
        }
    }
}
