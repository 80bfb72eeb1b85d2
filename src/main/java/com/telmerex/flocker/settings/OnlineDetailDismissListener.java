/*
 * Dialog button listener that dismisses the dialog for whichever button is pressed and takes no
 * other action.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class OnlineDetailDismissListener implements android.content.DialogInterface.OnClickListener
{
    final OnlineSceneDetailFragment fragment;

    OnlineDetailDismissListener(OnlineSceneDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
