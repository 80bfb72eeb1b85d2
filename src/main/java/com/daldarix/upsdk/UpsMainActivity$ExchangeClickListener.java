package com.daldarix.upsdk;

import android.content.Intent;
import android.view.View;

import com.daldarix.upsdk.ui.UpsBrowserActivity;

class UpsMainActivity$ExchangeClickListener implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$ExchangeClickListener(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent localIntent = new Intent(activity, UpsBrowserActivity.class);
        localIntent.putExtra("title", "兑换提现");
        localIntent.putExtra("url", "http://www.appserver.example/exchange/index");
        activity.startActivity(localIntent);
    }
}
