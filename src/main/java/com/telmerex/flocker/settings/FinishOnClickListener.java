/*
 * Click handler that finishes its preference activity; any exception thrown by finish is logged
 * with FileLogger instead of leaving the click handler.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.lib.log.FileLogger;

final class FinishOnClickListener implements View.OnClickListener {
    final BasePreferenceActivity activity;

    FinishOnClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.activity.finish();
        } catch (Exception e) {
            FileLogger.error("FL.App", "failed to finish activity", e);
        }
    }
}
