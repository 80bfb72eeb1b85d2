package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener
{
    final OnlineSceneDetailFragment fragment;

    DismissDialogListener2(OnlineSceneDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    /**
     * Every button just closes the dialog. The fragment is not touched.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
