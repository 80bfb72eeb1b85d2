/*
 * Click handler that finishes the code settings activity it holds; the clicked view is ignored.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class CodeSettingFinishListener implements View.OnClickListener {
    final CodeSettingActivity activity;

    CodeSettingFinishListener(CodeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
