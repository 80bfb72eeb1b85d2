package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;

/**
 * The banner cover holder
 */
final class BannerCoverHolder {
    /**
     * Sized in initItemView to thumbWidth by thumbHeight.
     */
    ImageView cover;
}
