/*
 * Click handler that shows the activity's settings popup anchored at the tapped view.
 */
package com.daldarix.upsdk;

import android.view.View;

class UpsMainActivity$SettingClickListener implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$SettingClickListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.settingPopup.showAtView(v);
    }
}
