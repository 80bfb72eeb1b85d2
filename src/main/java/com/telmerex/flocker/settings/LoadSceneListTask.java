/*
 * Background task that refreshes one scene's comments through SceneLoader.refreshSceneComments
 * and, when that succeeds, reads them back from the local scene database. It then fills the
 * comment adapter of the fragment's currently selected view. The fragment is held weakly, and each
 * step checks that the fragment and its activity still exist.
 */
package com.telmerex.flocker.settings;

import android.widget.TextView;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

final class LoadSceneListTask extends TaskExecutor
{
    public LoadSceneListTask(OnlineSceneDetailFragment detailFragment, int sceneId)
    {
        // The scene id serves for the refresh, the query and the view match.
        this.sceneId = sceneId;
        fragmentRef = new WeakReference(detailFragment);
    }

    protected final Object doInBackground(Object params[])
    {
        // A false return from the refresh, or a missing fragment or activity, gives null, which
        // onPostExecute ignores.
        if(fragmentRef != null && fragmentRef.get() != null && ((OnlineSceneDetailFragment)fragmentRef.get()).getActivity() != null && SceneLoader.refreshSceneComments(((OnlineSceneDetailFragment)fragmentRef.get()).getActivity(), sceneId))
            return SceneDatabase.queryComments(((OnlineSceneDetailFragment)fragmentRef.get()).getActivity(), sceneId, true);
        else
            return null;
    }

    protected final void onPostExecute(Object result)
    {
        List list = (List)result;
        if(!isCancelled() && fragmentRef != null && fragmentRef.get() != null && ((OnlineSceneDetailFragment)fragmentRef.get()).getActivity() != null && list != null && ((OnlineSceneDetailFragment)fragmentRef.get()).selectedView != null)
            try
            {
                SceneViewHolder sceneviewholder = (SceneViewHolder)((OnlineSceneDetailFragment)fragmentRef.get()).selectedView.getTag();
                // The holder's scene id must equal this task's, so results that arrive after the
                // selected view shows another scene are discarded.
                if(sceneviewholder != null && sceneviewholder.sceneId == sceneId && sceneviewholder.commentAdapter != null && sceneviewholder.commentAdapter.getComments() != null)
                {
                    // The adapter's own list is cleared and refilled in place before the adapter
                    // is notified.
                    sceneviewholder.commentAdapter.getComments().clear();
                    sceneviewholder.commentAdapter.getComments().addAll(list);
                    sceneviewholder.commentAdapter.notifyDataSetChanged();
                    if(sceneviewholder.commentHintText != null)
                    {
                        TextView textview = sceneviewholder.commentHintText;
                        int hintId;
                        // More than two comments show the more-comments hint; with 3 comments, for
                        // example, the more-comments hint appears. Zero to two comments show the
                        // my-comment hint.
                        if(list.size() > 2)
                            hintId = R.string.scene_more_comment;
                        else
                            hintId = R.string.scene_my_comment;
                        textview.setText(hintId);
                    }
                }
            }
            catch(NullPointerException nullpointerexception) { }
    }

    private final WeakReference fragmentRef;
    private final int sceneId;
}
