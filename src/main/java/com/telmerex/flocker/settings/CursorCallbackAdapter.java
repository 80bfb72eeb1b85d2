/*
 * Passes grid item clicks to the fragment: the clicked row's cursor goes to onDataLoaded, so
 * subclasses handle a tap through that method.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

final class CursorCallbackAdapter implements OnCursorClickListener {
    final BaseListFragment fragment;

    CursorCallbackAdapter(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(Cursor cursor) {
        this.fragment.onDataLoaded(cursor);
    }
}
