package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;

/**
 * The category icon holder
 */
final class CategoryCoverHolder {
    /**
     * Sized in initItemView to thumbWidth by thumbHeight.
     */
    ImageView cover;
}
