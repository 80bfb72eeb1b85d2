package com.telmerex.lib.widget;

/**
 * Told when a view's screen (its shown content) has changed.
 */
public interface OnScreenChangedListener {
    void onScreenChanged();
}
