/*
 * Handles the positive button of a scene confirmation dialog for the online detail fragment. When
 * confirm is set it pauses the scene download; otherwise it reports the confirmation to
 * statistics. In both cases it opens a wait dialog and starts loadSceneAsync, with the fragment as
 * the callback.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener
{
    final boolean confirm;
    final OnlineSceneDetailFragment fragment;

    ConfirmDialogListener(OnlineSceneDetailFragment detailFragment, boolean confirm)
    {
        fragment = detailFragment;
        this.confirm = confirm;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // A non-null progressDialog means an operation is already running, so a second
            // confirmation only dismisses the dialog.
            if(which == DialogInterface.BUTTON_POSITIVE && fragment.progressDialog == null)
            {
                if(confirm)
                {
                    ResTaskManager.getInstance().pauseDownScene(fragment.sceneId);
                } else
                {
                    StatisticsReporter.getInstance();
                    StatisticsReporter.reportSceneConfirm(fragment.sceneId);
                }
                FragmentActivity fragmentactivity = fragment.getActivity();
                int messageId;
                if(confirm)
                    messageId = R.string.scene_dialog_cancelsceneing;
                else
                    messageId = R.string.scene_dialog_deletesceneing;
                fragment.getString(messageId);
                fragment.progressDialog = DialogHelper.createPromptDialog(fragmentactivity, fragment.getString(R.string.process_wait), false);
                // The confirm flag is passed on, so the async load follows the same branch that
                // was chosen above.
                ResTaskManager.getInstance().loadSceneAsync(fragment.sceneId, confirm, fragment);
            }
            // Any button, the negative one included, reaches this dismiss unless an exception was
            // thrown before it.
            dialog.dismiss();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
