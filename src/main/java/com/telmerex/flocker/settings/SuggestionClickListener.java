/*
 * Runs a search with the name of the clicked hot-keyword item.
 */
package com.telmerex.flocker.settings;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final SceneSearchActivity activity;

    SuggestionClickListener(SceneSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null list or a position past its end is ignored.
        if (activity.hotWords == null || position >= activity.hotWords.size()) {
            return;
        }
        Map<String, Object> item = activity.hotWords.get(position);
        // Each suggestion is a map whose name entry is the keyword; a missing entry passes null to
        // doSearch.
        String name = (String) item.get("name");
        activity.doSearch(name);
    }
}
