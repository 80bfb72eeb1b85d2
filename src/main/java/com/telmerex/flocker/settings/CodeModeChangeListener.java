/*
 * Intercepts a preference change and opens the figure code screen instead; returning false rejects
 * the change, so the stored value is not updated here.
 */
package com.telmerex.flocker.settings;

import android.preference.Preference;

final class CodeModeChangeListener implements Preference.OnPreferenceChangeListener {
    final CodeSettingActivity activity;

    CodeModeChangeListener(CodeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        CodeSettingActivity.openFigureCode(this.activity);
        return false;
    }
}
