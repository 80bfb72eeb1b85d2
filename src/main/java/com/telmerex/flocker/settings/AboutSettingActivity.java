/*
 * Shows the about preferences, puts a fixed version text in the version row's summary, and handles
 * taps on the share, version-check and logo rows. The logo row runs a countdown kept in tapCount.
 * onResume sets it to 5, or to -1 when the diagnosis flag is already stored. Each logo tap lowers
 * it, and the flag is written when it reaches zero. The toast field holds the last toast, so each
 * new message first cancels the one still showing.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.brilezo.lock.stats.StatisticsReporter;

/**
 * 关于我们
 */
public class AboutSettingActivity extends BasePreferenceActivity {

    /**
     * Also stores the id in the inherited xmlResId, because the base onCreate loads xmlResId and
     * ignores this method's return value.
     */
    @Override
    protected final int getXmlResId() {
        return xmlResId = R.xml.launcher_settings_about;
    }

    /**
     * Logo taps left before diagnosis mode turns on. A negative value means the mode was already
     * on at resume; 0 means it was just turned on in this session.
     */
    private int tapCount;
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置版本号
        Preference aboutVer = findPreference("prefs_check_version");
        if (aboutVer != null) {
            aboutVer.setSummary(new StringBuilder("v").append("3.402").toString());
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean result = false;
        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            if ("prefs_share_friends".equals(key)) {
                // 分享给好友
                FlockerFunction.doSimpleAction(this, 1);
                StatisticsReporter.reportSettingUsed(28);
                // Returning true marks the click as handled for the base preference handling.
                result = true;
            } else if ("prefs_check_version".equals(key)) {
                // 检查新版本
                FlockerFunction.doSimpleAction(this, 3);
                StatisticsReporter.reportSettingUsed(31);
                result = true;
            } else if ("pref_logo".equals(key)) {
                // 彩蛋调试模式，点击logo进入
                if (tapCount > 0) {
                    tapCount--;
                    if (tapCount == 0) {
                        // getPrefs opens the named file directly, bypassing the overridden
                        // getSharedPreferences; commit writes it before the toast shows.
                        SharedPreferences globalSettings = getPrefs("default_shared_prefs");
                        globalSettings.edit().putBoolean("pref_show_diagnosis", true).commit();
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(this, R.string.tips_debug_on, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (tapCount > 0 && tapCount < 3) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(this, getResources().getQuantityString(R.plurals.count_debug, tapCount, tapCount), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (tapCount < 0) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(this, R.string.tips_debug_mode, Toast.LENGTH_LONG);
                    toast.show();
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences globalSettings = getPrefs("default_shared_prefs");
        final boolean bDebugMode = globalSettings.getBoolean("pref_show_diagnosis", false);
        // Reread on every resume, so the countdown restarts whenever the screen returns.
        tapCount = bDebugMode ? -1 : 5;
        toast = null;
    }
}
