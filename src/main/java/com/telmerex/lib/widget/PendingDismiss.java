package com.telmerex.lib.widget;

import android.view.View;

/**
 * A swiped row waiting for the other swipes' animations to end; ordered by position, highest
 * first.
 */
final class PendingDismiss implements Comparable<PendingDismiss> {
    final int position;
    final View view;

    PendingDismiss(final SwipeDismissTouchListener listener, final int position, final View view) {
        this.position = position;
        this.view = view;
    }

    @Override
    public int compareTo(final PendingDismiss other) {
        return other.position - position;
    }
}
