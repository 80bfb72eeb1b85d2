/*
 * Receives button taps from AppItemAdapter rows as row positions.
 */
package com.telmerex.flocker.settings.adapter;

public interface ItemActionListener {
    void onItemButtonClicked(int index);
    void onItemClicked(int index);
}
