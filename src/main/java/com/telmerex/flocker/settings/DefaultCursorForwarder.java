/*
 * Routes the clicked row's cursor from the DIY thumbnail grid, the fallback adapter in
 * TypedScenesFragment.createAdapter, to the fragment's onDataLoaded, which opens that scene.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

final class DefaultCursorForwarder implements OnCursorClickListener {
    final TypedScenesFragment owner;

    DefaultCursorForwarder(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final Cursor cursor) {
        owner.onDataLoaded(cursor);
    }
}
