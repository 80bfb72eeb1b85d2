package com.daldarix.upsdk;

import android.content.Intent;

import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsLoginActivity;
import com.daldarix.upsdk.utils.view.ActionItem;
import com.daldarix.upsdk.utils.view.PopSetting;

class UpsMainActivity$SettingItemClickListener implements PopSetting.OnItemOnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$SettingItemClickListener(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public final void onItemClick(ActionItem item, int position) {
        if (position == 1) {
            Intent localIntent = new Intent(activity, UpsLoginActivity.class);
            activity.startActivity(localIntent);
        } else {
            Intent localIntent = new Intent(activity, UpsBrowserActivity.class);
            localIntent.putExtra("title", item.title);
            localIntent.putExtra("url", item.subtitle);
            activity.startActivity(localIntent);
        }
    }
}
