/*
 * Hosts the advanced settings screen and reacts to stored preference changes through
 * onSettingChanged, which the base class runs on the UI thread. Most keys only report a setting id
 * to statistics. A few keys also act: the wifi auto-update switch starts or pauses resource
 * updates, and the wifi-only switch resets the event tracker's network policy. The delayed-lock
 * list rewrites its summary, and the pulldown menu list also sends a kill_lockview broadcast.
 * onCreate looks up the preferences that need summaries and removes the delayed-lock option on one
 * device brand whose UI version property reads V5. onResume refreshes the summaries that may have
 * changed while the screen was away.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.sydenix.core.EventTracker;
import com.brilezo.lock.R;
import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.service.TaskLifeService;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.widget.MyCheckboxPreference;
import com.telmerex.lib.widget.MyListPreference;
import com.telmerex.lib.widget.MyPreference;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * 高级设置
 */
public class AdvancedSettingActivity extends BasePreferenceActivity {

    /**
     * Also stores the id in xmlResId, which the base onCreate reads.
     */
    @Override
    protected final int getXmlResId() {
        return xmlResId = R.xml.launcher_settings_advance;
    }

    /**
     * Becomes null once the option is removed in onCreate, so the change handler skips its
     * summary.
     */
    private MyListPreference delayedLockPref;
    private Preference suspensionSpritePref;
    private Preference cityNamePref;
    private MyListPreference pulldownMenuPref;
    private MyCheckboxPreference showSceneDiyPref;

    @Override
    protected final void onSettingChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefs_wifiautoupdate_enabled".equals(key)) {
            if (sharedPreferences != null) {
                // A missing value counts as off, which pauses updates.
                if (sharedPreferences.getBoolean(key, false)) {
                    ResTaskManager.getInstance().startAutoUpdate();
                } else {
                    // When turned off, running updates are paused, and TaskLifeService is started
                    // again if it reports itself stopped.
                    ResTaskManager.getInstance().pauseIndoingUpdates();
                    if (TaskLifeService.isStopped()) {
                        TaskLifeService.start(this);
                    }
                }
                StatisticsReporter.reportSettingUsed(24);
            }
        } else if ("prefs_emeryunlock_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(19);
        } else if ("prefs_deepnight_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(20);
        } else if ("prefs_closetnet_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(21);
        } else if ("prefs_closetsound_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(22);
        } else if ("prefs_connbywifi_enabled".equals(key)) {
            // The policy is reset first, then the wifi-only flag is read back from the stored
            // preferences and applied.
            EventTracker.getInstance().resetNetworkPolicy();
            EventTracker.getInstance().setWifiOnly(FlockerPreferences.isConnectByWifi(FLockerApp.appContext));
            StatisticsReporter.reportSettingUsed(23);
        } else if ("prefs_showreadsms_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(16);
        } else if ("pref_delayed_lock".equals(key)) {
            if (delayedLockPref != null) {
                // The list value is parsed as an integer before formatting, so a non-numeric value
                // throws here. MessageFormat groups digits, so a value of 1000 shows as 1,000 in
                // the summary.
                delayedLockPref.setSummary(
                    MessageFormat.format(getString(R.string.pref_delayed_lock_summary), 
                        Integer.parseInt(delayedLockPref.getValue()))
                );
            }
            StatisticsReporter.reportSettingUsed(13);
        } else if ("prefs_pulldown_menu_list".equals(key)) {
            if (pulldownMenuPref != null) {
                pulldownMenuPref.setSummary(pulldownMenuPref.getEntry());
            }
            // The broadcast is sent after the summary update, whether or not the list preference
            // was found.
            sendBroadcast(new Intent("com.brilezo.lock.kill_lockview"));
            StatisticsReporter.reportSettingUsed(6);
        } else if ("prefs_changescene_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(11);
        } else if ("prefs_showweather_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(12);
        } else if ("prefs_vibrate_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(15);
        } else if ("prefs_lockvolume_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(17);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // 延迟锁屏设置
        delayedLockPref = (MyListPreference) findPreference("pref_delayed_lock");
        // Same summary formatting as the change handler; this runs before the removal check, so
        // the preference must exist in the XML.
        delayedLockPref.setSummary(MessageFormat.format(getString(R.string.pref_delayed_lock_summary),
                Integer.parseInt(delayedLockPref.getValue())));
        // 悬浮精灵设置
        suspensionSpritePref = findPreference("prefs_suspension_sprite");
        // 城市
        cityNamePref = findPreference("prefs_city_name");
        // 下拉菜单
        pulldownMenuPref = (MyListPreference) findPreference("prefs_pulldown_menu_list");
        // 显示场景diy图标
        showSceneDiyPref = (MyCheckboxPreference) findPreference("pref_show_scene_diy");
        // MIUI 5上，去掉一些不需要设置的选项
        boolean bMiui5 = false;
        // The brand is checked first, so the reflection below runs only on that brand's devices.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            try {
                // SystemProperties is not public SDK API, so it is reached by reflection. Any
                // failure is swallowed and leaves bMiui5 false.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getMethod("get", String.class);
                String miuiVersion = (String) method.invoke(null, "ro.miui.ui.version.name");
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.App", "Miui version? " + miuiVersion);
                }
                // Only the exact value V5, ignoring case, removes the option.
                bMiui5 = "V5".equalsIgnoreCase(miuiVersion);
            } catch (Exception e) {
                // ignore all error
            }
        }
        // On such devices the delayed-lock option is removed and nulled, and the city row is
        // adjusted. cityNamePref must be a MyPreference here, or the cast throws
        // ClassCastException.
        if (bMiui5) {
            preferenceScreen.removePreference(delayedLockPref);
            delayedLockPref = null;
            ((MyPreference)cityNamePref).adjustForMiui();
        }

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            if ("pref_remove_dups".equals(key)) {
                StatisticsReporter.reportSettingUsed(18);
            } else if ("prefs_sina_enabled".equals(key)) {
                StatisticsReporter.reportSettingUsed(27);
            } else if ("prefs_tecent_enabled".equals(key)) {
                StatisticsReporter.reportSettingUsed(26);
            } else if ("prefs_city_name".equals(key)) {
                StatisticsReporter.reportSettingUsed(3);
            } else if ("pref_show_scene_diy".equals(key) && showSceneDiyPref.isChecked()) {
                DialogHelper.showToastResource(this, R.string.tips_scene_diy_help);
            }
            // Every non-empty key still goes through the base handling after its statistics
            // report.
            result = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (suspensionSpritePref != null) {
            // The summary reflects the stored desk sprite flag each time the screen resumes.
            suspensionSpritePref.setSummary(getString(FlockerPreferences.isDeskspriteEnabled() ? R.string.desc_app_running : R.string.desc_app_not_running));
        }
        final String cityName = FlockerPreferences.getCityName(this);
        // An empty city name shows the prompt summary; otherwise the summary is the current-city
        // label followed by the name.
        cityNamePref.setSummary(TextUtils.isEmpty(cityName) ? getString(R.string.city_name_summary) : getString(R.string.setting_tishi_currentcity) + cityName);
        if (pulldownMenuPref != null) {
            pulldownMenuPref.setSummary(pulldownMenuPref.getEntry());
        }
    }
}
