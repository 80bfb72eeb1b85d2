/*
 * Splits a DiyInfo list into pages of 20, each a GridView from applist_pager whose AppListAdapter
 * works on that page's own item list. Page views are reused through a PageHolder kept as the
 * view's tag. Every holder created is also kept in pageHolders so refreshAll can notify all page
 * adapters. Taps in a grid go through PageClickListener, which reads items and listener directly
 * and reports the full-list index to the PageSelectListener.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.DiyInfo;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class ScenePagerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-private so PageClickListener can map a tap to its item.
     */
    List<DiyInfo> items;
    private List<PageHolder> pageHolders;

    public ScenePagerAdapter(Context context, List<DiyInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        pageHolders = new ArrayList<PageHolder>();
    }

    /**
     * Page lists are not refilled here; since they hold the same DiyInfo objects, only changes
     * made to those objects show.
     */
    public final void refreshAll() {
        if(pageHolders != null) {
            for(PageHolder holder : pageHolders) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    PageSelectListener listener;
    
    public final void setListener(final PageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        // Example: 45 items give 45/20 = 2 full pages plus 1 partial, so 3; 40 items give 2; an
        // empty list gives 0.
        int lastPage = items.size() % 20 == 0 ? 0 : 1;
        return items.size() / 20 + lastPage;
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        PageHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.applist_pager, null);

            holder = new PageHolder(this);
            holder.items = new ArrayList<DiyInfo>(20);
            holder.grid = (GridView) convertView.findViewById(R.id.page_grid);
            holder.grid.setOnItemClickListener(new PageClickListener(this));
            
            convertView.setTag(holder);
            // The list grows by one holder per inflated page and is never trimmed.
            pageHolders.add(holder);
        } else {
            holder = (PageHolder) convertView.getTag();
            // The recycled page list is emptied and refilled in place, so the adapter already
            // bound to it sees the new page after notifyDataSetChanged.
            holder.items.clear();
        }

        int size = items.size();
        // PageClickListener reads this tag to find the page index.
        holder.grid.setTag(position);
        int start = position * 20;
        int end = start + 20;
        // Example: page 2 of 45 items copies indices 40 to 44, stopping at the list end before
        // reaching 60.
        while (start < size && start < end) {
            try {
                holder.items.add(items.get(start));
                start++;
            } catch (ArrayIndexOutOfBoundsException e) {
                FileLogger.warn(
                                "FL.App",
                                "LauncherAppAdapter.getView failed: "
                                        + e.getMessage() + "; bean size: "
                                        + size + "; index: " + start);
                break;
            }
        }

        // Each page view gets one adapter for its lifetime; later binds only notify it.
        if (null == holder.adapter) {
            holder.adapter = new AppListAdapter(context, holder.items);
            holder.grid.setAdapter(holder.adapter);
        } else {
            holder.adapter.notifyDataSetChanged();
        }

        return convertView;
    }
}
