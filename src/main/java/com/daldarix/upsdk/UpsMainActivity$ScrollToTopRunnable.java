/*
 * Runnable that scrolls the main activity's content view back to its top-left origin when it runs.
 */
package com.daldarix.upsdk;

class UpsMainActivity$ScrollToTopRunnable implements Runnable {
    final UpsMainActivity activity;

    UpsMainActivity$ScrollToTopRunnable(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentScroll.scrollTo(0, 0);
    }
}
