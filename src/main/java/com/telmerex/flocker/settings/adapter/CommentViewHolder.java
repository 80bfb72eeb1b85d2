/*
 * Holds the views of one CommentListAdapter row so a recycled row can be rebound without new
 * lookups; the byte constructor argument is never read.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder {
    final CommentListAdapter owner;
    TextView contentView;
    TextView nameView;
    ImageView propView;
    TextView timeView;

    private CommentViewHolder(CommentListAdapter aOwner) {
        owner = aOwner;
    }

    CommentViewHolder(CommentListAdapter aOwner, byte b) {
        this(aOwner);
    }
}
