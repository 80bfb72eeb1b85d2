/*
 * Loads hot search keywords in the background and, on the UI thread, replaces the search
 * activity's hotWords with them and refreshes its adapter. The activity is held weakly, and a
 * cancelled, null or empty result leaves the list unchanged.
 */
package com.telmerex.flocker.settings;

import android.text.TextUtils;
import android.view.View;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 获取搜索建议
 */
final class SceneSuggestTask extends TaskExecutor {
    private final WeakReference<SceneSearchActivity> activityRef;

    public SceneSuggestTask(SceneSearchActivity activity) {
        super();
        this.activityRef = new WeakReference<SceneSearchActivity>(activity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Returns null without loading when the activity is already gone.
        return activityRef != null && activityRef.get() != null ?
                SceneLoader.loadHotKeywords(activityRef.get()) : null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List<Map<String, Object>> suggestions = (List<Map<String, Object>>) result;
        if (!isCancelled() && activityRef != null && activityRef.get() != null &&
                suggestions != null && suggestions.size() > 0) {
            try {
                // Clearing then adding keeps the same list object that SuggestionClickListener
                // reads by position.
                activityRef.get().hotWords.clear();
                activityRef.get().hotWords.addAll(suggestions);
                // 更新
                activityRef.get().hotAdapter.notifyDataSetChanged();
                String key = activityRef.get().searchEdit.getText().toString();
                // The history panel is shown only while the search box is empty, as
                // SearchTextWatcher also does.
                if (TextUtils.isEmpty(key)) {
                    activityRef.get().historyLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
