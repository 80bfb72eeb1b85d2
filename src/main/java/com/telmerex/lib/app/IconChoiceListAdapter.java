/*
 * Array adapter for list rows that carry an icon. The base class fills the label into text1. The
 * row's first child then gets the icon and, in single choice, its second child gets a check that
 * matches builder.checkedItem. The row layout must therefore have an ImageView and then a
 * CheckedTextView as its first two children.
 */
package com.telmerex.lib.app;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

final class IconChoiceListAdapter extends ArrayAdapter<CharSequence> {
    final CustomDialogBuilder builder;

    IconChoiceListAdapter(final CustomDialogBuilder builder, final Context context, final int layout,
            final CharSequence[] items) {
        super(context, layout, android.R.id.text1, items);
        this.builder = builder;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final ViewGroup vg = (ViewGroup) super.getView(position, convertView, parent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            vg.setBackgroundDrawable(builder.createButtonBackground());
        }
        // ArrayAdapter ids equal positions, so pos indexes itemIcons directly.
        final int pos = (int) getItemId(position);
        ((ImageView) vg.getChildAt(0)).setImageDrawable(builder.itemIcons[pos]);
        if (builder.singleChoice) {
            ((CheckedTextView) vg.getChildAt(1)).setChecked(pos == builder.checkedItem);
        }
        return vg;
    }
}
