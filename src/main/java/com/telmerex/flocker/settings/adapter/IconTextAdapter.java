/*
 * Shows ItemInfo entries as icon-and-label rows from settings_item, reusing inflated rows through
 * an IconTextHolder kept in the row tag.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.ItemInfo;

import java.util.List;

public final class IconTextAdapter extends BaseAdapter {
    private Activity activity;
    private List<ItemInfo> items;

    public IconTextAdapter(final Activity activity, final List<ItemInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public final int getCount() {
        return this.items == null? 0 : this.items.size();
    }

    public final Object getItem(int position) {
        // Reads the list without the null check that getCount makes.
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    public final View getView(int position, View item, ViewGroup parent) {
        // With a null or empty list nothing is bound, and the given view is returned unchanged.
        if (this.items != null && this.items.size() > 0) {
            ItemInfo info = this.items.get(position);

            IconTextHolder holder = null;
            if (null == item) {
                // Inflated through the activity's inflater, with no parent.
                item = activity.getLayoutInflater().inflate(
                        R.layout.settings_item, null);

                holder = new IconTextHolder();
                holder.icon = (ImageView) item.findViewById(R.id.icon);
                holder.label = (TextView) item.findViewById(R.id.label);
                item.setTag(holder);
            } else {
                holder = (IconTextHolder) item.getTag();
            }

            // A row with no icon has its drawable cleared so a reused view shows none.
            if (info.getIcon() != null) {
                holder.icon.setImageDrawable(info.getIcon());
            } else {
                holder.icon.setImageDrawable(null);
            }
            // The label shows the item's name.
            holder.label.setText(info.getName());
        }

        return item;
    }
}
