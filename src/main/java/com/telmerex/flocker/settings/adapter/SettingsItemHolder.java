/*
 * Caches the five views of a settings_item row, including the container that SettingsItemAdapter
 * shows or hides, and keeps the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.view.View;
import android.widget.TextView;

final class SettingsItemHolder {
    final SettingsItemAdapter adapter;
    TextView title;
    TextView subtitle;
    TextView extraLabel;
    TextView extraValue;
    View extraContainer;

    SettingsItemHolder(SettingsItemAdapter owner) {
        adapter = owner;
    }
}
