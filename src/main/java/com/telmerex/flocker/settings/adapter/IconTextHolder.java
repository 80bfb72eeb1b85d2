package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// View holder for an icon and label row
final class IconTextHolder {
    /**
     * Filled once per inflated row. Rebinding only sets the icon and label.
     */
    ImageView icon;
    TextView label;
}
