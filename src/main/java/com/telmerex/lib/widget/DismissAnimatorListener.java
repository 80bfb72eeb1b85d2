/*
 * Calls SwipeDismissTouchListener.performDismiss with the captured row and position once the
 * ViewPropertyAnimator slide-out finishes.
 */
package com.telmerex.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DismissAnimatorListener extends AnimatorListenerAdapter {
    final SwipeDismissTouchListener listener;
    final View view;
    final int position;

    DismissAnimatorListener(SwipeDismissTouchListener listener, View view, int position) {
        this.listener = listener;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // An Animator also delivers onAnimationEnd after a cancel, so a cancelled slide-out still
        // collapses the row.
        SwipeDismissTouchListener.performDismiss(listener, view, position);
    }
}
