/*
 * Updates the GPS city label with the given text, but only when the label view exists and the text
 * is neither null nor empty; otherwise the earlier text stays.
 */
package com.telmerex.flocker.settings;

import android.text.TextUtils;

final class CityTextRunnable implements Runnable {
    final ChooseCitySettingActivity activity;
    final String text;

    CityTextRunnable(ChooseCitySettingActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        if (this.activity.gpsCityView != null && !TextUtils.isEmpty(this.text)) {
            this.activity.gpsCityView.setText(this.text);
        }
    }
}
