/*
 * Click handler that finishes the removed-app settings screen it was created for and does nothing
 * else.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class FinishClickListener
    implements View.OnClickListener
{
    final RemoveAppSettingActivity activity;

    FinishClickListener(RemoveAppSettingActivity removeappsettingactivity)
    {
        activity = removeappsettingactivity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }
}
