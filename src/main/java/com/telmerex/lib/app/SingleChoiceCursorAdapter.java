/*
 * Cursor adapter for plain and single-choice lists. Through SimpleCursorAdapter it binds the
 * columns given to the constructor onto the matching view ids. Rows created before Honeycomb also
 * get the builder's pressed and focused background, because the list selector is only set from
 * Honeycomb on.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

final class SingleChoiceCursorAdapter extends SimpleCursorAdapter {
    final CustomDialogBuilder builder;

    SingleChoiceCursorAdapter(final CustomDialogBuilder builder, final Context context, final int layout,
            final Cursor cursor, final String[] labelColumn, final int[] labelId) {
        super(context, layout, cursor, labelColumn, labelId);
        this.builder = builder;
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View itemView = super.newView(context, cursor, parent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            itemView.setBackgroundDrawable(builder.createButtonBackground());
        }
        return itemView;
    }
}
