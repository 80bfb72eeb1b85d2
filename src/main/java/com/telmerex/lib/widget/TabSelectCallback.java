package com.telmerex.lib.widget;

/**
 * Told when the tab already selected in a {@link TabPageIndicator} is tapped again.
 */
public interface TabSelectCallback {
    void onTabReselected(int position);
}
