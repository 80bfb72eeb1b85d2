/*
 * Receives a cursor already moved to the clicked item.
 */
package com.telmerex.lib.adapter;

import android.database.Cursor;

/** 点击数据项. */
public interface OnCursorClickListener {
    void onItemClick(Cursor cursor);
}
