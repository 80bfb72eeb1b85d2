package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

/**
 * Uses {@link TypedScenesFragment} as delegate for the designer grid presentation.
 */
final class DesignerCursorForwarder implements OnCursorClickListener {
    final TypedScenesFragment owner;

    DesignerCursorForwarder(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final Cursor cursor) {
        // Designer rows also go through onDataLoaded, where listMode 4 opens the designer page
        // with cursorType 7.
        owner.onDataLoaded(cursor);
    }
}
