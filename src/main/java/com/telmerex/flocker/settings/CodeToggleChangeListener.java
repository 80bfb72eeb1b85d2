/*
 * Intercepts a preference change and opens the number code screen instead; returning false rejects
 * the change, so the stored value is not updated here.
 */
package com.telmerex.flocker.settings;

import android.preference.Preference;

final class CodeToggleChangeListener implements Preference.OnPreferenceChangeListener {
    final CodeSettingActivity activity;

    CodeToggleChangeListener(CodeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        CodeSettingActivity.openNumberCode(this.activity);
        return false;
    }
}
