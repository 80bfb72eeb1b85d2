/*
 * Caches the check image, icon and title views of one setting row.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CheckItemHolder {
    ImageView checkBox;
    ImageView icon;
    TextView title;
}
