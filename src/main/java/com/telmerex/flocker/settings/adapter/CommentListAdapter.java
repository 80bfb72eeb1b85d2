/*
 * Shows a list of comment maps as rows with commenter name, rank badge, text and time, reusing
 * recycled rows through a CommentViewHolder tag. Each map is read by the keys "commenter",
 * "content", "time" and "commenter_prop". Every field of the row is reset on each bind, so a
 * recycled row carries nothing over from its previous comment. A null or empty list gives a count
 * of zero, and getComments exposes the same list object that the adapter renders.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public final class CommentListAdapter extends BaseAdapter {

    private List<Map<String, Object>> comments;
    private Context context;

    public CommentListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.comments = list;
    }

    public List<Map<String, Object>> getComments() {
        return comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks for a position in it.
        return comments != null && comments.size() > 0 ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null && comments.size() > 0 ? (Map<String, Object>) comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its holder attached as its tag; a recycled row is expected to already
        // carry a CommentViewHolder.
        CommentViewHolder holder;

        if (convertView == null) {
            holder = new CommentViewHolder(this, (byte) 0);
            convertView = LayoutInflater.from(context).inflate(R.layout.flocker_scene_detail_comment_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_scene_detail_commentator);
            holder.propView = (ImageView) convertView.findViewById(R.id.img_scene_detail_commentator);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_scene_detail_comment_text);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_scene_detail_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        if (comments != null && comments.size() > 0) {
            Map<String, Object> map = comments.get(position);
            if (map != null) {
                String commenter = (String) map.get("commenter");
                String content = (String) map.get("content");
                // Each map must hold a Long under "time"; a missing or non-Long value throws here,
                // because nothing in this method catches it.
                long time = (Long) map.get("time");

                if (!TextUtils.isEmpty(commenter)) {
                    try {
                        holder.nameView.setText(commenter);
                    } catch (Exception e) {
                        holder.nameView.setText("");
                    }
                } else {
                    holder.nameView.setText("");
                }

                if (!TextUtils.isEmpty(content)) {
                    try {
                        holder.contentView.setText(content);
                    } catch (Exception e) {
                        holder.contentView.setText("");
                    }
                } else {
                    holder.contentView.setText("");
                }

                // A time of zero leaves the time field blank; any other value is formatted as
                // year.month.day, two spaces, then 24-hour time.
                if (time != 0) {
                    String timeDate = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss").format(time);
                    holder.timeView.setText(timeDate);
                } else {
                    holder.timeView.setText("");
                }

                int commenterProp = 0;
                // A missing "commenter_prop" makes the Integer unboxing throw a
                // NullPointerException, which is caught so the rank falls back to 0.
                try {
                    commenterProp = (Integer) map.get("commenter_prop");
                } catch (NullPointerException e) {
                    commenterProp = 0;
                }

                int prop = 0;
                int colorId = 0;
                // Only ranks 2, 3 and 4 get a badge and a name colour; 0, 1 or any other value
                // hides the badge and uses the default blue.
                if (commenterProp > 0) {
                    switch (commenterProp) {
                    case 2:
                        prop = R.drawable.btn_user_type_senior_icon;
                        colorId = R.color.scene_detail_comment_text_prop_level_2;
                        break;
                    case 3:
                        prop = R.drawable.btn_user_type_glod_icon;
                        colorId = R.color.scene_detail_comment_text_prop_lever_3;
                        break;
                    case 4:
                        prop = R.drawable.btn_user_type_director_icon;
                        colorId = R.color.scene_detail_comment_text_prop_lever_4;
                        break;
                    }
                }

                try {
                    if (prop != 0) {
                        holder.propView.setImageResource(prop);
                        holder.propView.setVisibility(View.VISIBLE);
                    } else {
                        holder.propView.setVisibility(View.GONE);
                    }
                    if (colorId != 0) {
                        holder.nameView.setTextColor(context.getResources()
                                .getColorStateList(colorId));
                    } else {
                        holder.nameView.setTextColor(context.getResources()
                                .getColorStateList(R.color.theme_color_style_brilezo_blue));
                    }
                } catch (Throwable e) {
                    holder.propView.setVisibility(View.GONE);
                }

            }
        }

        return convertView;
    }

}
