package com.telmerex.lib.widget;

/**
 * Told when a paged view settles on another page.
 */
public interface PageChangeListener {
    /** @param page index of the page now shown */
    void onPageChanged(int page);
}
