/*
 * Dialog listener that, on the positive button, opens VersionDownloadActivity with an action extra
 * of 4 and closes the dialog. The negative button only closes it.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

final class VersionUpdateDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final OnlineSceneDetailFragment fragment;

    VersionUpdateDialogListener(OnlineSceneDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // Other buttons, such as neutral, leave the dialog open.
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
                Intent intent = new Intent(fragment.getActivity(), VersionDownloadActivity.class);
                intent.putExtra("action", 4);
                fragment.startActivity(intent);
                // The dialog is dismissed only after startActivity returns. If that call throws,
                // the exception is printed and the dialog stays open.
                dialog.dismiss();
            } else
            if(which == DialogInterface.BUTTON_NEGATIVE)
                dialog.dismiss();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
