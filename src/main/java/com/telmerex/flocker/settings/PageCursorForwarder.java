/*
 * Forwards the clicked category row's cursor to TypedScenesFragment.onDataLoaded, which opens that
 * category's scene page with cursorType 5.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

final class PageCursorForwarder implements OnCursorClickListener {
    final TypedScenesFragment owner;

    PageCursorForwarder(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final Cursor cursor) {
        owner.onDataLoaded(cursor);
    }
}
