/*
 * Caches the title, subtitle and icon views of one scene_item row for ModuleListAdapter, together
 * with the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ModuleViewHolder {
    final ModuleListAdapter adapter;
    TextView title;
    TextView subtitle;
    ImageView icon;

    ModuleViewHolder(ModuleListAdapter owner) {
        this.adapter = owner;
    }
}
