/*
 * Click handler that closes the app manager screen it was built with by calling finish on that
 * activity.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class AppManagerFinishListener
    implements View.OnClickListener
{
    final AppManagerScreenActivity activity;

    AppManagerFinishListener(AppManagerScreenActivity appmanagerscreenactivity)
    {
        activity = appmanagerscreenactivity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }
}
