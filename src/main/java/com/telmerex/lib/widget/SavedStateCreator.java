/*
 * Parcelable creator that rebuilds MyTimePreference.SavedState from a Parcel and allocates typed
 * arrays of it for state restoration.
 */
package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<MyTimePreference.SavedState> {
    SavedStateCreator() {
    }

    @Override
    public MyTimePreference.SavedState createFromParcel(Parcel in) {
        return new MyTimePreference.SavedState(in);
    }

    @Override
    public MyTimePreference.SavedState[] newArray(int size) {
        return new MyTimePreference.SavedState[size];
    }
}
