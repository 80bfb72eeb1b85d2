package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for the base ClassLoaderSavedState. Only EMPTY_STATE can be read back at this
 * level: its parent state was written as null, so anything else in the Parcel is an error.
 */
final class ClassLoaderSavedStateCreator implements Parcelable.Creator<ClassLoaderSavedState> {
    ClassLoaderSavedStateCreator() {
    }

    @Override
    public ClassLoaderSavedState createFromParcel(Parcel in) {
        Parcelable superState = in.readParcelable(null);
        if (superState != null) {
            throw new IllegalStateException("superState must be null");
        }
        return ClassLoaderSavedState.EMPTY_STATE;
    }

    @Override
    public ClassLoaderSavedState[] newArray(int size) {
        return new ClassLoaderSavedState[size];
    }
}
