/*
 * Filters the city list as the user types. An empty box reloads the whole city list from the
 * provider and hides the clear button. Any other text shows the clear button and passes the text
 * to activity.searchCities.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.telmerex.flocker.common.provider.CityContract;

final class CitySearchTextWatcher implements TextWatcher {

    final FindCitySettingActivity activity;

    CitySearchTextWatcher(FindCitySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String prefix = activity.searchBox.getText().toString();
            if (TextUtils.isEmpty(prefix)) {
                // With no selection or arguments the query returns every city row, sorted by the
                // quan_pinyin column, and the adapter is switched to the new cursor.
                Cursor cursor = activity.getContentResolver().query(CityContract.contentUri, activity.projection, null, null, "quan_pinyin");
                activity.clearButton.setVisibility(View.GONE);
                activity.adapter.changeCursor(cursor);
            } else {
                activity.clearButton.setVisibility(View.VISIBLE);
                activity.searchCities(prefix);
            }
        } catch (Exception e) {
            // Query or search errors are only printed, so the list keeps showing what it had
            // before.
            e.printStackTrace();
        }
    }

}
