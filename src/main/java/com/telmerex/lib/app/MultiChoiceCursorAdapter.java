/*
 * Cursor-backed adapter for multiple-choice lists. Each row shows the labelColumn value, and its
 * check comes from checkedColumn. The column indices are resolved once, at construction. Each bind
 * writes the check into the ListView's checked set, not onto the row view, so the list's choice
 * mode holds the state. Rows created before Honeycomb also get the builder's pressed and focused
 * background.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.telmerex.lib.R;

final class MultiChoiceCursorAdapter extends CursorAdapter {
    final CustomDialogBuilder builder;
    final ListView listView;

    private final int labelIndex;
    private final int checkedIndex;

    MultiChoiceCursorAdapter(final CustomDialogBuilder builder, final Context context, final Cursor cursor,
            final ListView listView) {
        // The third argument turns off automatic requery.
        super(context, cursor, false);

        this.builder = builder;
        this.listView = listView;

        final Cursor sourceCursor = getCursor();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so both
        // names must be set on the builder before the list is built.
        labelIndex = sourceCursor.getColumnIndexOrThrow(builder.labelColumn);
        checkedIndex = sourceCursor.getColumnIndexOrThrow(builder.checkedColumn);
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        ((CheckedTextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(labelIndex));
        // Only a stored value of exactly 1 checks the row; 0, 2 or any other number unchecks it.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedIndex) == 1);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View itemView = builder.inflater.inflate(R.layout.select_dialog_multichoice, parent, false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            itemView.setBackgroundDrawable(builder.createButtonBackground());
        }
        return itemView;
    }
}
