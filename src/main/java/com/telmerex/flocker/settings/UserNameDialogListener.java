package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.common.FlockerPreferences;

final class UserNameDialogListener implements android.content.DialogInterface.OnClickListener
{
    final SceneCommentActivity activity;

    UserNameDialogListener(SceneCommentActivity scenecommentactivity)
    {
        activity = scenecommentactivity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // On the positive button the entered name is saved and the comment submitted. Every
        // button dismisses the dialog.
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            FlockerPreferences.getInstance(activity).edit().putString("key_pref_user_name", activity.userCode).commit();
            activity.submitComment();
        }
        dialog.dismiss();
    }
}
