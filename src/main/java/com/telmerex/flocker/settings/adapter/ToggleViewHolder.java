/*
 * Caches the two icons and the background container of a toggle_item row for ToggleListAdapter,
 * together with the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ToggleViewHolder {
    final ToggleListAdapter owner;
    ImageView icon1;
    ImageView icon2;
    RelativeLayout container;

    ToggleViewHolder(final ToggleListAdapter adapter) {
        owner = adapter;
    }
}
