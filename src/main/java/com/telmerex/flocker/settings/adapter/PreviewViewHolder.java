/*
 * Holds a label and left and right icon views for one row, plus the AppListAdapter that created
 * it. The constructor sets only the owner, so the views must be assigned before use.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The preview view holder
 */
public final class PreviewViewHolder {
    TextView label;
    ImageView iconLeft;
    ImageView iconRight;
    final AppListAdapter owner;

    public PreviewViewHolder(final AppListAdapter adapter) {
        super();

        owner = adapter;
    }

}
