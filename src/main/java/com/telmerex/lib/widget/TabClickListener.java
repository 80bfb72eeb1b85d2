package com.telmerex.lib.widget;

import android.view.View;

/**
 * Selects the page of the tapped tab; tapping the selected tab again tells the indicator's
 * {@link TabSelectCallback}.
 */
final class TabClickListener implements View.OnClickListener {
    private final TabPageIndicator indicator;

    TabClickListener(final TabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(final View view) {
        final int position = ((TabView) view).position;
        final int old = indicator.viewPager == null ? -1 : indicator.viewPager.getCurrentItem();
        indicator.setCurrentTab(position);
        if (old == position && indicator.tabSelectCallback != null) {
            indicator.tabSelectCallback.onTabReselected(position);
        }
    }
}
