/*
 * Click handler that closes the main activity by calling finish on it whenever its view is tapped.
 */
package com.daldarix.upsdk;

import android.view.View;

class UpsMainActivity$BackClickListener implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$BackClickListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
