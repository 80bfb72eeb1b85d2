/*
 * Hides the poster on the UI thread once the delayed preview message arrives.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DetailHandler extends Handler {
    final SceneDetailFragment owner;

    DetailHandler(SceneDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Message 3 is UPDATE_FRIST_TIME, which onClick sends 500 ms after the preview is tapped.
        if (3 == msg.what) {
            owner.posterView.setVisibility(View.GONE);
        }
    }
}
