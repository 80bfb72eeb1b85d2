package com.daldarix.upsdk;

import android.view.View;

class UpsMainActivity$SettingClickListener implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$SettingClickListener(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.settingPopup.showAtView(v);
    }
}
