package com.telmerex.lib.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks a swiped row as its collapse animation runs.
 */
final class DismissUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ViewGroup.LayoutParams lp;
    private final View view;

    DismissUpdateListener(final SwipeDismissTouchListener listener, final ViewGroup.LayoutParams lp, final View view) {
        this.lp = lp;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        lp.height = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(lp);
    }
}
