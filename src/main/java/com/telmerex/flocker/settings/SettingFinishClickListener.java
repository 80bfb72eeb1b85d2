/*
 * Click handler that finishes the settings activity it holds; the clicked view is ignored.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class SettingFinishClickListener implements View.OnClickListener {
    final BaseSettingActivity activity;

    SettingFinishClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
