/*
 * Shows two account checkboxes, one for each share helper, and sets each box from whether its
 * helper reports itself available. Changing a box never updates it directly, because
 * onPreferenceChange returns false. When the box is off, it starts the helper's authorization;
 * when it is on, it asks for logout confirmation. Clicks on either box are reported to statistics
 * before the default click handling runs.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.share.ShareSina;
import com.telmerex.flocker.settings.share.ShareTencentWeibo;
import com.brilezo.lock.stats.StatisticsReporter;

public class AccountSettingActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener {

    CheckBoxPreference sinaPref;
    CheckBoxPreference tencentPref;

    @Override
    protected final int getXmlResId() {
        return xmlResId = R.xml.launcher_settings_account;
    }

    ShareSina sinaHelper;
    ShareTencentWeibo tencentHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sinaPref = (CheckBoxPreference) findPreference("prefs_sina_enabled");
        tencentPref = (CheckBoxPreference) findPreference("prefs_tecent_enabled");
        if (sinaPref != null) {
            // Both helpers are created together, so testing one for null covers both.
            if (tencentHelper == null) {
                tencentHelper = new ShareTencentWeibo(this);
                tencentHelper.setListener(new AccountCallbackAdapter(this));
                sinaHelper = new ShareSina(this);
                sinaHelper.setListener(new AccountSettingCallback(this));
            }
            // The checked state comes from the helpers, not from the stored preference value.
            sinaPref.setChecked(sinaHelper.isAvailable());
            sinaPref.setOnPreferenceChangeListener(this);
            tencentPref.setChecked(tencentHelper.isAvailable());
            tencentPref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tencentHelper = null;
        sinaHelper = null;
    }

    /**
     * The flag goes to LogoutClickListener: the tencent box passes true and the sina box passes
     * false.
     */
    private void showLoginConfirm(final boolean always) {
        try {
            DialogHelper.showConfirmDialog(this, 
                    getString(R.string.setting_dialog_tishi), 
                    getString(R.string.ok), 
                    getString(R.string.setting_dialog_confirm), 
                    getString(R.string.setting_dialog_cancel), 
                            new LogoutClickListener(this, always));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("prefs_sina_enabled")) {
            // isChecked still holds the value from before the change, because the change has not
            // been applied yet.
            if (!sinaPref.isChecked()) {
                sinaHelper.authorize();
            } else {
                showLoginConfirm(false);
            }
        } else if (preference.getKey().equals("prefs_tecent_enabled")) {
            if (!tencentPref.isChecked()) {
                tencentHelper.authorize();
            } else {
                showLoginConfirm(true);
            }
        }
        // Returning false rejects the change, so the box keeps its state whichever branch ran.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            if ("prefs_sina_enabled".equals(key)) {
                StatisticsReporter.reportSettingUsed(27);
            } else if ("prefs_tecent_enabled".equals(key)) {
                StatisticsReporter.reportSettingUsed(26);
            }
            // The return value comes from the base handling, which runs after statistics for every
            // non-empty key.
            result = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return result;
    }
}
