/*
 * Empties the city search box and hides its clear button when that button is tapped.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class CitySearchClearClickListener implements View.OnClickListener {

    final FindCitySettingActivity activity;

    CitySearchClearClickListener(FindCitySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any exception from either step is swallowed, so a failure leaves the tap with no effect
        // and nothing logged.
        try {
            activity.searchBox.setText(null);
            activity.clearButton.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

}
