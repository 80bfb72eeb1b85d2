/*
 * Refreshes a category's scene comments in the background and, if the refresh reports everything
 * loaded, reads them from SceneDatabase. On completion, the list replaces the comments in the
 * adapter of the fragment's selected scene view. Results are dropped if the task was cancelled,
 * the fragment is gone or detached, or the selected view now shows a scene other than requestTag.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

final class PageListLoadTask extends TaskExecutor {

    private final WeakReference<SceneDetailFragment> activityRef;

    /**
     * Scene code the request was made for. It is compared with the selected holder's sceneCode so
     * comments never land on another scene's view.
     */
    private final String requestTag;

    private final String category;

    public PageListLoadTask(SceneDetailFragment activity, String category, String requestTag) {
        this.category = category;
        this.requestTag = requestTag;
        activityRef = new WeakReference<SceneDetailFragment>(activity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (activityRef != null && activityRef.get() != null && activityRef.get().getActivity() != null) {
            // When the refresh returns false, null is returned and the view keeps its current
            // comments.
            boolean loadAll = SceneLoader.refreshDiySceneComments(activityRef.get().getActivity(), category);
            if (loadAll) {
                return SceneDatabase.queryCommentsByShareCode(activityRef.get().getActivity(),
                        category, true);
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final List lstComment = (List) result;
        if (!isCancelled() && activityRef != null && activityRef.get() != null && activityRef.get().getActivity() != null) {
            if (lstComment != null && activityRef.get().selectedView != null) {
                // A NullPointerException from the holder or its views is swallowed, leaving the
                // comments as they were or partly updated.
                try {
                    SceneViewHolder holder = (SceneViewHolder) activityRef.get().selectedView.getTag();
                    if (holder != null && holder.sceneCode.equals(requestTag)) {
                        if (holder.commentAdapter != null && holder.commentAdapter.getComments() != null) {
                            holder.commentAdapter.getComments().clear();
                            // The adapter's own list is cleared and refilled in place, then
                            // notifyDataSetChanged redraws the view from it.
                            holder.commentAdapter.getComments().addAll(lstComment);
                            holder.commentAdapter.notifyDataSetChanged();
                            if (holder.moreText != null) {
                                // More than two comments shows the more label, and two or fewer
                                // shows the fold label; for example, 3 comments give
                                // scene_detail_more and 2 give scene_detail_fold.
                                holder.moreText.setText(lstComment.size() > 2 ? R.string.scene_detail_more : R.string.scene_detail_fold);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }

}
