package com.telmerex.lib.app.home;

/**
 * Brings the checked row of the chooser into view and places the highlight on it after the next
 * layout.
 */
final class ResolverCallback implements Runnable {
    final ResolverActivity activity;

    ResolverCallback(ResolverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.listView == null) {
            return;
        }
        activity.listView.setSelection(activity.selectedIndex);
        activity.listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new PositionScrollListener(this, activity.selectedIndex));
    }
}
