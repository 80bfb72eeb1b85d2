/*
 * Each row inflates settings_item once and then reuses it through a SettingsItemHolder kept in the
 * view tag. Title and path are always set. A second block showing URL and MD5 appears only when
 * the entry has a URL.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.DownloadInfo;

import java.util.List;

/**
 * Shows one settings_item row per DownloadInfo. The adapter keeps the caller's list by reference,
 * so changes to that list appear after notifyDataSetChanged.
 */
public final class SettingsItemAdapter extends BaseAdapter {
    private Activity activity;
    private List<DownloadInfo> items;

    public SettingsItemAdapter(final Activity context, final List<DownloadInfo> items) {
        super();
        this.activity = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null here, because only getView checks for null.
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so an id follows the slot and not the DownloadInfo.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // For a null list or an out-of-range position the row is not bound, and convertView is
        // returned as it was given.
        if (items != null && position < items.size()) {
            SettingsItemHolder holder;
            DownloadInfo entry = items.get(position);
            if (view == null) {
                // The row is inflated with the activity's inflater and no parent, and its holder
                // is stored in the tag for reuse.
                view = activity.getLayoutInflater().inflate(R.layout.settings_item, null);
                holder = new SettingsItemHolder(this);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                holder.extraLabel = (TextView) view.findViewById(R.id.extra_label);
                holder.extraValue = (TextView) view.findViewById(R.id.extra_value);
                holder.extraContainer = view.findViewById(R.id.extra_container);
                view.setTag(holder);
            } else {
                holder = (SettingsItemHolder) view.getTag();
            }
            holder.title.setText(entry.getTitle());
            holder.subtitle.setText(entry.getPath());
            // An empty or null URL hides the extra container. Otherwise the URL goes in the label
            // and the MD5 in the value, so an entry with URL "u" and MD5 "m" shows "u" and "m".
            if (TextUtils.isEmpty(entry.getUrl())) {
                holder.extraContainer.setVisibility(View.GONE);
            } else {
                holder.extraContainer.setVisibility(View.VISIBLE);
                holder.extraLabel.setText(entry.getUrl());
                holder.extraValue.setText(entry.getMd5());
            }
        }
        return view;
    }
}
