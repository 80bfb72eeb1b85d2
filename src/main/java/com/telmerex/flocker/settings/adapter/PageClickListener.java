/*
 * Handles a tap in one page grid of ScenePagerAdapter: turns the in-page position into a full-list
 * index, reports it, then redraws the cell's check image.
 */
package com.telmerex.flocker.settings.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.DiyInfo;

final class PageClickListener implements AdapterView.OnItemClickListener {
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        try {
            int pageIndex = ((Integer) parent.getTag()).intValue();
            // The grid tag holds the page index set in ScenePagerAdapter.getView; page 2, position
            // 5 gives 2*20+5 = 45.
            int itemIndex = pageIndex * 20 + position;

            if(owner.listener != null) {
                owner.listener.onPageSelected(itemIndex);
            }
            
            DiyInfo info = owner.items.get(itemIndex);
            PreviewViewHolder holder = (PreviewViewHolder) view
                    .getTag();
            // Read after the listener runs, so a flag it changed is what the cell shows.
            holder.iconRight
                    .setImageResource(info.selected ?
                            R.drawable.btn_check_buttonless_on :
                                R.drawable.btn_check_buttonless_off);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
    
    ScenePagerAdapter owner;
    
    PageClickListener(ScenePagerAdapter adapter) {
        owner = adapter;
    }
}
