/*
 * Adapts a caller-owned List of PlanInfo for a list view. Each inflated row keeps a
 * ModuleViewHolder in its tag, so view lookups happen once per row. The list is kept by reference
 * and is not copied.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.PlanInfo;

import java.util.List;

/**
 * Shows one scene_item row per PlanInfo: the plan name, the plan url and an icon.
 */
public final class ModuleListAdapter extends BaseAdapter {
    private List<PlanInfo> items;
    private LayoutInflater inflater;

    public ModuleListAdapter(final Context context, final List<PlanInfo> items) {
        super();

        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // items must not be null here, because unlike getView this method has no null check.
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ModuleViewHolder holder;
        View view = convertView;
        // Rows are inflated without a parent and reused through the holder stored in the view tag.
        if (view == null) {
            holder = new ModuleViewHolder(this);
            view = inflater.inflate(R.layout.scene_item, null);
            holder.title = (TextView) view.findViewById(R.id.module_title);
            holder.subtitle = (TextView) view.findViewById(R.id.module_subtitle);
            holder.icon = (ImageView) view.findViewById(R.id.module_icon);
            view.setTag(holder);
        } else {
            holder = (ModuleViewHolder) view.getTag();
        }

        // A null, empty or too-short list leaves a reused row showing its previous values.
        if (items != null && items.size() > 0 && position < items.size()) {
            PlanInfo module = items.get(position);
            holder.title.setText(module.getPlanName());
            holder.subtitle.setText(module.getPlanUrl());
            // A state of exactly 10000 hides the icon, and any other state shows it.
            holder.icon.setVisibility(module.getState() == 10000 ? View.GONE : View.VISIBLE);
        }

        return view;
    }
}
