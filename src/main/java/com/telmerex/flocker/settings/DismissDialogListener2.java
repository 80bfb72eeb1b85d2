package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener
{
    final SceneDetailFragment2 fragment;

    DismissDialogListener2(SceneDetailFragment2 scenedetailfragment2)
    {
        fragment = scenedetailfragment2;
    }

    /**
     * Every button just closes the dialog. The fragment is not touched.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
