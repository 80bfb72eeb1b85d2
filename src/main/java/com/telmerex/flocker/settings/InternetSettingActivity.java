/*
 * Preference screen for network options: it loads settings_internet and reacts to two switches,
 * starting or pausing automatic resource updates and switching event tracking to Wi-Fi only,
 * reporting each change under a numeric setting id.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.sydenix.core.EventTracker;
import com.brilezo.lock.service.TaskLifeService;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.resource.ResTaskManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;

public class InternetSettingActivity extends BasePreferenceActivity {
    
    @Override
    protected final int getXmlResId() {
        // Stores the id in xmlResId as well as returning it.
        return (xmlResId = R.xml.settings_internet);
    }
    
    @Override
    protected final void onSettingChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("prefs_wifiautoupdate_enabled")) {
            boolean pref = sharedPreferences.getBoolean(key, false);
            if (pref) {
                ResTaskManager.getInstance().startAutoUpdate();
            } else {
                // Turning auto-update off pauses running updates and restarts TaskLifeService if
                // it has stopped.
                ResTaskManager.getInstance().pauseIndoingUpdates();
                if (TaskLifeService.isStopped()) {
                    TaskLifeService.start(this);
                }
            }
            StatisticsReporter.reportSettingUsed(24);
        } else if ("prefs_connbywifi_enabled".equals(key)) {
            // The session is reset before the Wi-Fi-only flag changes.
            EventTracker.getInstance().resetSession();
            // The flag is read back through FlockerPreferences on the app context rather than from
            // sharedPreferences.
            EventTracker.getInstance().setWifiOnly(
                    FlockerPreferences.isConnectByWifi(FLockerApp.appContext));
            StatisticsReporter.reportSettingUsed(23);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
