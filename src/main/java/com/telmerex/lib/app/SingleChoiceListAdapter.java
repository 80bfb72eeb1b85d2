/*
 * Array adapter for plain and single-choice lists built from items, with the text bound to text1.
 * Before Honeycomb it adds the builder's pressed and focused row background; check marks come from
 * the ListView's choice mode.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class SingleChoiceListAdapter extends ArrayAdapter<CharSequence> {
    final CustomDialogBuilder builder;

    SingleChoiceListAdapter(final CustomDialogBuilder builder, final Context context, final int layout,
            final CharSequence[] items) {
        super(context, layout, android.R.id.text1, items);
        this.builder = builder;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View itemView = super.getView(position, convertView, parent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            itemView.setBackgroundDrawable(builder.createButtonBackground());
        }
        return itemView;
    }
}
