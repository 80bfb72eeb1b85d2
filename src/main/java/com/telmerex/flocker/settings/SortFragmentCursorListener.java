/*
 * Forwards the cursor of a tapped grid cell to the fragment's onDataLoaded, which opens the detail
 * screen for that row.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

final class SortFragmentCursorListener implements OnCursorClickListener {

    final SortDiyScenesFragment fragment;

    SortFragmentCursorListener(SortDiyScenesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(Cursor cursor) {
        fragment.onDataLoaded(cursor);
    }

}
