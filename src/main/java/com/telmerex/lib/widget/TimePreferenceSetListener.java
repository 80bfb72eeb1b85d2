/*
 * Stores the hour (0–23) and minute picked in a TimePickerDialog on the owning MyTimePreference,
 * logs them when LibConfig.tracing is on, and asks the preference to refresh the time it shows.
 */
package com.telmerex.lib.widget;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

import com.telmerex.lib.LibConfig;

final class TimePreferenceSetListener implements TimePickerDialog.OnTimeSetListener {
    final MyTimePreference preference;

    TimePreferenceSetListener(final MyTimePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        preference.minute = minute;
        preference.hour = hourOfDay;
        if (LibConfig.tracing) {
            Log.d(MyTimePreference.TAG, "onTimeSet: "+preference.hour+":"+preference.minute +" "+view.is24HourView());
        }
        // The fields are written first so that updateTimeDisplay shows the newly picked time.
        preference.updateTimeDisplay();
    }
}
