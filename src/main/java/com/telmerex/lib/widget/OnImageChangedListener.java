package com.telmerex.lib.widget;

/**
 * Told when a view's image has been replaced.
 */
public interface OnImageChangedListener {
    void onImageChanged();
}
