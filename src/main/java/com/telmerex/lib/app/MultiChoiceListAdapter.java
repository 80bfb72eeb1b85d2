/*
 * Array adapter for multiple-choice lists built from items. As rows are drawn, it applies the
 * builder's initial checkedItems to the ListView. Before Honeycomb it also gives each row the
 * pressed and focused background.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class MultiChoiceListAdapter extends ArrayAdapter<CharSequence> {
    final CustomDialogBuilder builder;
    final ListView listView;

    MultiChoiceListAdapter(final CustomDialogBuilder builder, final Context context, final int layout,
            final CharSequence[] items, final ListView listView) {
        super(context, layout, android.R.id.text1, items);
        this.builder = builder;
        this.listView = listView;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View itemView = super.getView(position, convertView, parent);
        // A null checkedItems preselects nothing. Otherwise the array needs an entry for every
        // position, and only true entries are written to the list.
        if (null != builder.checkedItems) {
            if (builder.checkedItems[position]) {
                listView.setItemChecked(position, true);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            itemView.setBackgroundDrawable(builder.createButtonBackground());
        }
        return itemView;
    }
}
