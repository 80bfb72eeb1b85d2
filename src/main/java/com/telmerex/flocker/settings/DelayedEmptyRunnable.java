/*
 * Delayed retry that showEmptyState posts when the empty view is missing; the position field
 * carries the state, and false stops it from scheduling again.
 */
package com.telmerex.flocker.settings;

final class DelayedEmptyRunnable implements Runnable {
    final BaseListFragment fragment;
    final int position;

    DelayedEmptyRunnable(BaseListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        this.fragment.showEmptyState(this.position, false);
    }
}
