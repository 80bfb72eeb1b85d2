/*
 * Parcelable creator that rebuilds StaggeredGridView.GridItemRecord objects from a Parcel and
 * allocates typed arrays of them, as Android unparceling requires.
 */
package com.telmerex.lib.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class GridItemRecordCreator implements Parcelable.Creator<StaggeredGridView.GridItemRecord> {
    GridItemRecordCreator() {
    }

    @Override
    public StaggeredGridView.GridItemRecord createFromParcel(Parcel in) {
        return new StaggeredGridView.GridItemRecord(in);
    }

    @Override
    public StaggeredGridView.GridItemRecord[] newArray(int size) {
        return new StaggeredGridView.GridItemRecord[size];
    }
}
