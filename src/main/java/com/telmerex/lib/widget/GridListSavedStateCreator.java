/*
 * Parcelable creator that rebuilds StaggeredGridView.GridListSavedState from a Parcel and
 * allocates arrays of it for Android's state restoration.
 */
package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class GridListSavedStateCreator implements Parcelable.Creator<StaggeredGridView.GridListSavedState> {
    GridListSavedStateCreator() {
    }

    @Override
    public StaggeredGridView.GridListSavedState createFromParcel(Parcel in) {
        return new StaggeredGridView.GridListSavedState(in);
    }

    @Override
    public StaggeredGridView.GridListSavedState[] newArray(int size) {
        return new StaggeredGridView.GridListSavedState[size];
    }
}
