/*
 * Click handler that opens the in-app browser activity on the exchange page, passing a fixed title
 * and URL as extras.
 */
package com.daldarix.upsdk;

import android.content.Intent;
import android.view.View;

import com.daldarix.upsdk.ui.UpsBrowserActivity;

class UpsMainActivity$ExchangeClickListener implements View.OnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$ExchangeClickListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UpsBrowserActivity.class);
        // These are the same title and url extra keys that the settings item listener uses when it
        // opens the browser.
        intent.putExtra("title", "兑换提现");
        intent.putExtra("url", "http://www.appserver.example/exchange/index");
        activity.startActivity(intent);
    }
}
