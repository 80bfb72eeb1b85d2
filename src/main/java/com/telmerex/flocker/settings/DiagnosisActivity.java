/*
 * Preference screen for diagnostics. Three entries each start a DumpInfoTask with a type code, and
 * switching the disable-tasks setting stops or starts LockLifeService. On creation it runs
 * LogCleanupRunnable on TaskExecutor, and the switch is enabled only while Flocker is enabled.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.device2.TaskExecutor;

public class DiagnosisActivity extends BasePreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Preference pendingUpdate = findPreference("pref_disable_tasks");
        pendingUpdate.setEnabled(FlockerPreferences.isFlockerEnabled());
        TaskExecutor.execute(new LogCleanupRunnable(this));
    }

    @Override
    protected final int getXmlResId() {
        // The id is stored in the inherited xmlResId field as well as returned.
        xmlResId = R.xml.prefs_diagnosis;
        return R.xml.prefs_diagnosis;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        boolean handled = true;
        // Codes 1, 2 and 3 select exporting the log, dumping battery stats and dumping the last
        // ANR. Any other key goes to the superclass.
        if ("key_pref_export_log".equals(key)) {
            new DumpInfoTask(this, 1).execute();
        } else if ("key_pref_dump_batterystats".equals(key)) {
            new DumpInfoTask(this, 2).execute();
        } else if ("key_pref_dump_lastanr".equals(key)) {
            new DumpInfoTask(this, 3).execute();
        } else {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }

    @Override
    protected final void onSettingChanged(SharedPreferences prefs, String key) {
        if ("pref_disable_tasks".equals(key)) {
            Intent intent = new Intent(this, LockLifeService.class);
            // When checked, the service is stopped; when unchecked or unset, it is started.
            if (prefs.getBoolean("pref_disable_tasks", false)) {
                stopService(intent);
            } else {
                startService(intent);
            }
        }
    }
}
