/*
 * Runs once after the activity's list lays out, then positions the activity's overlay over the row
 * at the given position.
 */
package com.telmerex.lib.app.home;

import android.view.View;
import android.view.ViewTreeObserver;

import com.telmerex.lib.device.DeviceUtils;

/**
 * After the next layout pass, hands the list child at the given position to the activity.
 */
final class PositionScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ResolverCallback owner;
    final int position;

    PositionScrollListener(ResolverCallback outer, int _position) {
        owner = outer;
        position = _position;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so later layouts don't move the overlay again.
        owner.activity.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Turns an adapter position into a child index, e.g. position 7 with first visible 5 gives
        // child 2.
        View v = owner.activity.listView.getChildAt(position - owner.activity.listView.getFirstVisiblePosition());
        if (DeviceUtils.isJellyBean()) {
            ResolverActivity.placeOverlay(owner.activity, v, owner.activity.overlay);
        }
    }
}
