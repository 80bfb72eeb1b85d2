/*
 * Runs UI updates for PopAppScreenActivity on the Looper the no-argument Handler constructor bound
 * at creation: what 1 shows the empty state, what 2 refreshes the adapter.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;

import com.telmerex.lib.widget.EmptyStates;

final class PopAppHandler extends Handler {
    final PopAppScreenActivity activity;
    PopAppHandler(final PopAppScreenActivity popAppScreenActivity) {
        activity = popAppScreenActivity;
    }
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        if(1 == message.what) {
            activity.updateEmptyView(EmptyStates.EMPTY);
        } else if (2 == message.what) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
