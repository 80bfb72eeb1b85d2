/*
 * Handles the buttons of the rating prompt built by DialogHelper.showCommentDialog. It records the
 * user's choice in the shared preferences so the prompt does not come back, then dismisses the
 * dialog; any exception is only logged.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class CommentDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final SharedPreferences prefs;

    CommentDialogListener(Activity a, SharedPreferences p) {
        this.activity = a;
        this.prefs = p;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if ("22700".equals("00201")) {
                    FlockerFunction.doSimpleAction(activity, 1);
                } else {
                    FlockerFunction.giveGoodComment(activity);
                }
                // Writing -1 makes showCommentDialog skip both of its branches, so the prompt
                // never appears again once the positive button has been pressed.
                prefs.edit().putInt("pref_show_comment", -1).commit();
            } else {
                // Any other button stores the current time; once this is nonzero,
                // showCommentDialog's zero-timestamp check fails and the prompt stays hidden.
                prefs.edit().putLong("pref_show_comment_last_time", System.currentTimeMillis()).commit();
            }

            d.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
