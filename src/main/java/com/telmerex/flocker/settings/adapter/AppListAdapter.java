/*
 * Adapts a list of DiyInfo items into rows that show a left icon, a label and a right selected or
 * unselected marker. getView reuses recycled rows through a PreviewViewHolder kept as the row's
 * tag. It looks up the icon in iconCache and starts an AppIconLoadTask for the holder's icon and
 * label only on a cache miss. Any exception in getView is logged, and whatever view has been
 * assigned by then is returned, which is null if inflation itself failed.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.DiyInfo;
import com.telmerex.lib.log.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends BaseAdapter {

    private List<DiyInfo> apps;
    Context context;
    /**
     * Maps a combined previewUrl plus configUrl key to its icon; the constructor sizes it to the
     * list, so the list passed in must not be null.
     */
    Map<String, Drawable> iconCache = null;

    public AppListAdapter(Context context, List<DiyInfo> list) {
        this.context = context;
        this.apps = list;
        iconCache = new HashMap<String, Drawable>(list.size());
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            DiyInfo app = apps.get(position);
            if (view == null) {
                // the new view is only handed out once its holder is attached
                View itemView = LayoutInflater.from(context).inflate(R.layout.drawer_fragment_app_item, null);
                PreviewViewHolder holder = new PreviewViewHolder(this);
                holder.iconLeft = (ImageView) itemView.findViewById(R.id.img_icon);
                holder.label = (TextView) itemView.findViewById(R.id.tv_text);
                holder.iconRight = (ImageView) itemView.findViewById(R.id.img_detail_list_item_selected);
                itemView.setTag(holder);
                view = itemView;
            }
            PreviewViewHolder holder = (PreviewViewHolder) view.getTag();
            holder.iconLeft.setTag(2);
            holder.label.setTag(app.previewUrl);
            // The key joins both URLs with no separator, so previewUrl "a" with configUrl "b"
            // gives "ab", the same as "ab" with "".
            Drawable drawable = iconCache.get(app.previewUrl + app.configUrl);
            if (drawable != null) {
                holder.iconLeft.setImageDrawable(drawable);
            } else {
                new AppIconLoadTask(this, holder.iconLeft, holder.label, app.previewUrl).execute(app);
            }
            // Set on every bind, so a recycled row never keeps the marker of the item it showed
            // before.
            holder.iconRight.setImageResource(app.selected ? R.drawable.ic_settings_selected : R.drawable.ic_unsettings_unselected);
        } catch (Exception e) {
            FileLogger.error("FL.App", "appListAdapter getView failed", e);
        }
        return view;
    }

}
