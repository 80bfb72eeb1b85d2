/*
 * Attached to a scene thumbnail in bindItem; each time the image changes, it asks the adapter to
 * blur the thumbnail into the blur view under this scene's id.
 */
package com.telmerex.flocker.settings.adapter;

import com.telmerex.lib.widget.OnImageChangedListener;

final class ThumbLoadedListener implements OnImageChangedListener {

    final SceneCursorAdapter owner;
    final int sceneId;
    final SceneViewHolder holder;

    ThumbLoadedListener(SceneCursorAdapter aOwner, int id, final SceneViewHolder aHolder) {
        owner = aOwner;
        sceneId = id;
        holder = aHolder;
    }

    @Override
    public final void onImageChanged() {
        owner.applyBlur(String.valueOf(sceneId), holder.thumbView, holder.blurView);
    }

}
