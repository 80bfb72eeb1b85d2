/*
 * Forwards a click on a cursor row to DesignerListFragment.onDataLoaded, which reads the passed
 * cursor as the current item.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.lib.adapter.OnCursorClickListener;

final class DesignerListCallback implements OnCursorClickListener {
	final DesignerListFragment fragment;

	DesignerListCallback(DesignerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(Cursor cursor) {
		fragment.onDataLoaded(cursor);
	}
}
