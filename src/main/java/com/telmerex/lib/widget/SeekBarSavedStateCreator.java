package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for SeekBarPreference.SavedState. The read order is set by its parcel
 * constructor.
 */
final class SeekBarSavedStateCreator implements Parcelable.Creator<SeekBarPreference.SavedState> {
    SeekBarSavedStateCreator() {
    }

    @Override
    public SeekBarPreference.SavedState createFromParcel(Parcel in) {
        return new SeekBarPreference.SavedState(in);
    }

    @Override
    public SeekBarPreference.SavedState[] newArray(int size) {
        return new SeekBarPreference.SavedState[size];
    }
}
