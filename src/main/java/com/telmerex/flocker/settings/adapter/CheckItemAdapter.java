/*
 * Shows SettingItem entries as rows from settings_item_with_checkbox, each with an icon, a title
 * and a check image chosen from the item's checked flag; inflated rows are reused through a
 * CheckItemHolder kept in the row tag.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.SettingItem;

import java.util.List;

public final class CheckItemAdapter extends BaseAdapter {
    private Activity activity;
    private List<SettingItem> items;

    public CheckItemAdapter(final Activity activity, final List<SettingItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public final int getCount() {
        return this.items == null? 0 : this.items.size();
    }

    public final Object getItem(int position) {
        // Unlike getCount, this reads the list without a null check.
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    public final View getView(int position, View item, ViewGroup parent) {
        // With a null or empty list nothing is inflated or bound, and the given view is returned
        // unchanged.
        if (this.items != null && this.items.size() > 0) {
            SettingItem info = this.items.get(position);

            CheckItemHolder holder = null;
            if (null == item) {
                // Inflated from the activity's inflater with no parent.
                item = activity.getLayoutInflater().inflate(
                        R.layout.settings_item_with_checkbox, null);

                holder = new CheckItemHolder();
                holder.title = (TextView) item.findViewById(R.id.item_title);
                holder.icon = (ImageView) item.findViewById(R.id.item_icon);
                holder.checkBox = ((ImageView) item
                        .findViewById(R.id.checkbox));
                item.setTag(holder);
            } else {
                holder = (CheckItemHolder) item.getTag();
            }

            // A row with no icon has its drawable cleared, so a reused row never shows another
            // item's icon.
            if (info.getIcon() != null) {
                holder.icon.setImageDrawable(info.getIcon());
            } else {
                holder.icon.setImageDrawable(null);
            }

            // The check image is an ImageView swapped between on and off drawables; it reflects
            // isChecked only when the row is bound, so a changed flag shows once the adapter
            // rebinds.
            holder.checkBox
                    .setImageResource(info.isChecked() ? 
                            R.drawable.btn_check_buttonless_on :
                                R.drawable.btn_check_buttonless_off);
            holder.title.setText(info.getTitle());
        }

        return item;
    }
}
