package com.daldarix.upsdk;

import android.view.View;

class UpsMainActivity$2 implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$2(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
