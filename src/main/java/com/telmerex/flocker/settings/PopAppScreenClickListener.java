/*
 * Click handler that starts loading interest app data for the pop app screen. The load is skipped
 * while a load is already showing or when DialogHelper.checkRequirements returns true.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.brilezo.lock.sync.InterestDataLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.widget.EmptyStates;

final class PopAppScreenClickListener
    implements android.view.View.OnClickListener
{
    final PopAppScreenActivity activity;

    PopAppScreenClickListener(PopAppScreenActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        if(activity.emptyView.getState() != EmptyStates.LOADING && !DialogHelper.checkRequirements(activity, R.string.brilezo_app_data_title, false, true))
        {
            // Setting LOADING before the load makes a repeated click fail the first check.
            activity.updateEmptyView(EmptyStates.LOADING);
            InterestDataLoader.getInstance().load(activity);
        }
    }
}
