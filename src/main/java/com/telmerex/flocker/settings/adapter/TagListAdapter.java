/*
 * Shows tag maps as text rows, reusing recycled rows through a TagViewHolder tag. Each row reads
 * "name" for its text and "background_color" for its background. A null or empty list gives zero
 * rows.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;

import java.util.List;
import java.util.Map;

public final class TagListAdapter extends BaseAdapter {

    private List<Map<String, Object>> tags;
    private Context context;

    public TagListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.tags = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return tags != null && tags.size() > 0 ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tags != null && tags.size() > 0 ? (Map<String, Object>) tags.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;

        if (convertView == null) {
            holder = new TagViewHolder(this, (byte) 0);
            convertView = LayoutInflater.from(context).inflate(R.layout.flocker_tag_item, null);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag_item_text);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        if (tags != null && tags.size() > 0) {
            Map<String, Object> map = tags.get(position);
            if (map != null) {
                String tagName = (String) map.get("name");
                String tagColor = (String) map.get("background_color");

                // An empty name clears the text and makes the background transparent; a row with a
                // name but no colour keeps the background of the recycled view.
                if (!TextUtils.isEmpty(tagName)) {
                    holder.tagView.setText(tagName);
                } else {
                    holder.tagView.setText("");
                    holder.tagView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else, and nothing here catches it.
                if (!TextUtils.isEmpty(tagColor)) {
                    holder.tagView.setBackgroundColor(Color.parseColor(tagColor));
                }

                if (!TextUtils.isEmpty(tagColor)) {
                    holder.tagView.setBackgroundColor(Color.parseColor(tagColor));
                }
            }
        }

        return convertView;
    }
}
