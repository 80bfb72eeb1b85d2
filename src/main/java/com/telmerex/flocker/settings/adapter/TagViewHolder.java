/*
 * Holds the text view of one TagListAdapter row for reuse; the byte constructor argument is never
 * read.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.TextView;

final class TagViewHolder {
    final TagListAdapter owner;
    TextView tagView;

    private TagViewHolder(TagListAdapter aOwner) {
        owner = aOwner;
    }

    TagViewHolder(TagListAdapter aOwner, byte b) {
        this(aOwner);
    }
}
