/*
 * Handles taps on settings popup items: position 1 opens the login screen, and every other
 * position opens the in-app browser using the tapped item's own fields.
 */
package com.daldarix.upsdk;

import android.content.Intent;

import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsLoginActivity;
import com.daldarix.upsdk.utils.view.ActionItem;
import com.daldarix.upsdk.utils.view.PopSetting;

class UpsMainActivity$SettingItemClickListener implements PopSetting.OnItemOnClickListener {
    final UpsMainActivity activity;

    UpsMainActivity$SettingItemClickListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(ActionItem item, int position) {
        // Only the position picks the branch, and the item's fields are ignored for position 1.
        if (position == 1) {
            activity.startActivity(new Intent(activity, UpsLoginActivity.class));
        } else {
            // An item at position 0 whose subtitle holds a page address loads that page, with the
            // item's title shown as the page title.
            Intent intent = new Intent(activity, UpsBrowserActivity.class);
            intent.putExtra("title", item.title);
            intent.putExtra("url", item.subtitle);
            activity.startActivity(intent);
        }
    }
}
