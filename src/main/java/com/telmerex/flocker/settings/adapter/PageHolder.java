/*
 * Keeps one page's grid, the AppListAdapter bound to it and the up to 20 items it shows, plus the
 * owning ScenePagerAdapter.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.GridView;

import com.telmerex.flocker.settings.model.DiyInfo;

import java.util.List;

public final class PageHolder {
    public AppListAdapter adapter;
    public GridView grid;
    public List<DiyInfo> items;
    
    ScenePagerAdapter owner;
    
    public PageHolder(ScenePagerAdapter adapter) {
        owner = adapter;
    }
}
