/*
 * Handles a click on a related-scene cell by switching the detail fragment to the scene id stored
 * in the cell's tag and reloading that scene.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.lib.log.FileLogger;

final class ConvertViewClickListener implements View.OnClickListener {
    final RecommendSceneTask parent;

    ConvertViewClickListener(RecommendSceneTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        try {
            // The tag is the scene id set in RecommendSceneTask.bindScenes; a missing tag throws
            // NullPointerException when unboxed and is logged.
            int sceneId = (Integer) v.getTag();
            parent.fragmentRef.get().cursorType = 8;
            parent.fragmentRef.get().sceneId = sceneId;
            parent.fragmentRef.get().resetSceneViews();
            // 重新加载场景详情
            parent.fragmentRef.get().getLoaderManager().restartLoader(5, null, parent.fragmentRef.get());
            // The selected page's holder is scrolled back to the top and its footer animation
            // started while the new data loads.
            SceneViewHolder holder = (SceneViewHolder)parent.fragmentRef.get().selectedView.getTag();
            // 还原滑动
            holder.listView.setSelection(0);
            // 开启动画
            holder.footerWave.expand();
            holder.tipView.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            FileLogger.error(OnlineSceneDetailFragment.TAG, "convertView click failed", e);
        }
    }
}
