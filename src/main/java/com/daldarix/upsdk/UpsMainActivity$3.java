package com.daldarix.upsdk;

import android.view.View;

class UpsMainActivity$3 implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$3(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.settingPopup.showAtView(v);
    }
}
