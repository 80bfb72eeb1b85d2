/*
 * Page change listener for the pop app screen whose onPageChanged callback takes no action for any
 * page.
 */
package com.telmerex.flocker.settings;

import com.telmerex.lib.widget.PageChangeListener;

final class PopAppScreenScrollListener
    implements PageChangeListener
{
    final PopAppScreenActivity activity;

    PopAppScreenScrollListener(PopAppScreenActivity activity)
    {
        this.activity = activity;
    }

    public final void onPageChanged(int page)
    {
    }
}
