/*
 * Passes list clicks to the client's item listener, which is always called first with the dialog
 * and the position. Outside single choice the dialog is then dismissed. In single choice with
 * icons, the check is moved by hand because IconChoiceListAdapter draws checks from
 * builder.checkedItem. Without icons, the ListView's own choice mode handles the check.
 */
package com.telmerex.lib.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final CustomDialogBuilder builder;

    ItemClickListener(final CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        builder.itemClickListener.onClick(builder.dialog, position);
        if (!builder.singleChoice) {
            builder.dialog.dismiss();
        } else {
            if (null != builder.itemIcons) {
                final ListView listView = (ListView) parent;
                // For example, with rows 10 to 15 on screen and checkedItem 12, child 2 is
                // unchecked. An old row that is off screen is drawn unchecked later by the
                // adapter.
                final int viewStart = listView.getFirstVisiblePosition();
                final long start = listView.getItemIdAtPosition(viewStart);
                final long end = listView.getItemIdAtPosition(listView.getLastVisiblePosition());
                // Child views are indexed relative to the first visible item.
                if (builder.checkedItem >= start && builder.checkedItem <= end) {
                    ((CheckedTextView) ((ViewGroup) parent.getChildAt((int) (builder.checkedItem - start)))
                            .getChildAt(1)).setChecked(false);
                }
                // Array adapter ids equal positions, so the id becomes the new checked position.
                builder.checkedItem = (int) id;
                ((CheckedTextView) ((ViewGroup) view).getChildAt(1)).setChecked(true);
            }
        }
    }
}
