/*
 * Callback told the integer position that has been selected.
 */
package com.telmerex.lib.widget;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
