/*
 * Shows a two-state toggle as list rows backed by ProgressInfo entries. setSelected makes entry 0
 * visible for "off" and entry 1 visible for "on", then redraws. getView chooses each row's icons
 * and background from the entry's total, progress, visible flag and limit.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.ProgressInfo;

import java.util.List;

public final class ToggleListAdapter extends BaseAdapter {
    private Context context;
    private List<ProgressInfo> items;
    /**
     * Holds the last value given to setSelected and is read by isSelected. It starts as false and
     * only changes when both entries were updated.
     */
    private boolean selected;

    public ToggleListAdapter(final Context context, final List<ProgressInfo> items) {
        super();

        this.context = context;
        this.items = items;
    }

    /**
     * The list must hold at least two entries. Only NullPointerException is caught, so a shorter
     * list throws IndexOutOfBoundsException. If entry 1 is null, entry 0 has already been changed
     * but selected and the redraw are skipped.
     */
    public void setSelected(final boolean selected) {
        try {
            items.get(0).setVisible(!selected);
            items.get(1).setVisible(selected);
            this.selected = selected;
            this.notifyDataSetChanged();
        } catch (NullPointerException e) { }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // A null or empty list gives null. An out-of-range position on a non-empty list throws.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ToggleViewHolder holder;
        if (view == null) {
            holder = new ToggleViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.toggle_item, null);
            holder.icon1 = (ImageView) view.findViewById(R.id.icon1);
            holder.icon2 = (ImageView) view.findViewById(R.id.icon2);
            holder.container = (RelativeLayout) view.findViewById(R.id.container);
            view.setTag(holder);
        } else {
            holder = (ToggleViewHolder) view.getTag();
        }
        if (items != null && items.size() > 0) {
            ProgressInfo item = items.get(position);
            if (item != null) {
                // getTotal serves both as a visibility gate and as an image resource id. A total
                // of 0 hides both icons, and icon2 takes its image from getProgress.
                holder.icon1.setVisibility(item.getTotal() == 0 ? View.GONE : View.VISIBLE);
                holder.icon2.setVisibility(item.getTotal() == 0 ? View.GONE : View.VISIBLE);
                holder.icon1.setImageResource(item.getTotal());
                holder.icon2.setImageResource(item.getProgress());
                // A visible entry gets a fixed background by position: toggle_off at 0 and
                // toggle_on at 1. Other positions keep the background of the recycled row. A
                // hidden entry uses getLimit as its background resource, so after
                // setSelected(true) row 0 shows its limit background and row 1 shows toggle_on.
                if (item.getVisible()) {
                    if (position == 0) {
                        holder.container.setBackgroundResource(R.drawable.toggle_off);
                    } else if (position == 1) {
                        holder.container.setBackgroundResource(R.drawable.toggle_on);
                    }
                } else {
                    holder.container.setBackgroundResource(item.getLimit());
                }
            }
        }
        return view;
    }
}
