/*
 * Callback that receives the new integer index when it changes.
 */
package com.telmerex.lib.widget;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
