package com.telmerex.lib.widget;

/**
 * Told when an image has been loaded into its view.
 */
public interface OnImageLoadedListener {
    void onImageLoaded();
}
