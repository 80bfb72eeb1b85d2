package com.telmerex.lib.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.telmerex.lib.LibConfig;

import java.util.Locale;

/**
 * A preference holding a time of day, kept as "hour,minute" (for example "23,0"); a tap opens a
 * time picker and the summary shows the time as HH:mm.
 */
public class MyTimePreference extends MyPreference {
    static final String TAG = LibConfig.logTagPrefix + "TimePreference";

    int hour;
    int minute;

    public MyTimePreference(Context context) {
        this(context, null);
    }

    public MyTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String value = restorePersistedValue ? getPersistedString((String) defaultValue) : (String) defaultValue;
        parse(value);
        if (!restorePersistedValue && value != null) {
            persistString(getTimeValue());
        }
    }

    private void parse(String value) {
        if (value == null) {
            return;
        }
        String[] parts = value.split(",");
        if (parts.length == 2) {
            try {
                hour = Integer.parseInt(parts[0].trim());
                minute = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                // keeps the former time
            }
        }
    }

    @Override
    protected void onClick() {
        new TimePickerDialog(getContext(), new TimePreferenceSetListener(this), hour, minute,
                DateFormat.is24HourFormat(getContext())).show();
    }

    /** @return the time as "hour,minute" */
    public String getTimeValue() {
        return hour + "," + minute;
    }

    /** Reads the stored time again and shows it as the summary. */
    public void updateSummary() {
        parse(getPersistedString(getTimeValue()));
        setSummary(String.format(Locale.US, "%02d:%02d", hour, minute));
    }

    /** Stores the time picked and shows it, when the change listener accepts it. */
    void updateTimeDisplay() {
        String value = getTimeValue();
        if (callChangeListener(value)) {
            persistString(value);
        }
        updateSummary();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.hour = hour;
        state.minute = minute;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState s = (SavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        hour = s.hour;
        minute = s.minute;
        updateSummary();
    }

    /** The picked time kept across a configuration change. */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int hour;
        int minute;

        SavedState(Parcel in) {
            super(in);
            hour = in.readInt();
            minute = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }
    }
}
