/*
 * Passes the end of a legacy view Animation on to SwipeDismissTouchListener.performDismiss. It
 * carries the swiped row and the list position that were captured when the swipe ended.
 */
package com.telmerex.lib.widget;

import android.view.View;
import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {
    final SwipeDismissTouchListener listener;
    final View view;
    final int position;

    DismissAnimationListener(SwipeDismissTouchListener listener, View view, int position) {
        this.listener = listener;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The start and repeat callbacks are empty, so the row collapses and its position is
        // queued only when the slide-out ends.
        SwipeDismissTouchListener.performDismiss(listener, view, position);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
