/*
 * Opens SceneCommentActivity for a clicked view, passing the view's tag as the share_Code extra.
 * DiyCommentCursorAdapter sets that tag to the row's share code, so the tag must be a String.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Intent;
import android.view.View;

import com.telmerex.flocker.settings.SceneCommentActivity;

final class DiyCommentClickListener implements View.OnClickListener {
    final DiyCommentCursorAdapter owner;

    DiyCommentClickListener(final DiyCommentCursorAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, SceneCommentActivity.class)
                .putExtra("share_Code", (String) v.getTag());
        owner.activity.startActivity(intent);
    }
}
