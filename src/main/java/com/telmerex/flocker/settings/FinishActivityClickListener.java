/*
 * Click handler that finishes the BaseFragmentActivity it holds; the clicked view is ignored.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final BaseFragmentActivity activity;

    FinishActivityClickListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
