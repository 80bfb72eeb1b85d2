/*
 * Receives the full-list index of an item tapped in a page grid.
 */
package com.telmerex.flocker.settings.adapter;

public interface PageSelectListener {
    void onPageSelected(int position);
}
