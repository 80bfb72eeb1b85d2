/*
 * Opens SceneCommentActivity from the owning SceneCursorAdapter's activity, passing the clicked
 * view's tag as the "sceneId" extra; bindItem tags the comment button with its Integer scene id
 * before attaching this listener.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.telmerex.flocker.settings.SceneCommentActivity;

final class CommentClickListener implements OnClickListener {

    final SceneCursorAdapter owner;

    CommentClickListener(SceneCursorAdapter aOwner) {
        owner = aOwner;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.startActivity(new Intent(owner.activity, SceneCommentActivity.class)
                .putExtra("sceneId", (Integer) v.getTag()));
    }

}
