/*
 * Runnable that sets the activity's empty view to EMPTY when a network is available and to
 * NO_NETWORK otherwise, checking connectivity at the moment it runs.
 */
package com.telmerex.flocker.settings;

import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;

final class NetworkStateRunnable
    implements Runnable
{
    final PopAppScreenActivity activity;

    NetworkStateRunnable(PopAppScreenActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.updateEmptyView(AppUtils.isNetworkAvailable(activity) ? EmptyStates.EMPTY : EmptyStates.NO_NETWORK);
    }
}
