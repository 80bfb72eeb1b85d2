/*
 * Runnable that applies one download progress value to the online detail fragment's buttons, text
 * and progress bar. It touches views, so it must run on the thread that owns them.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.R;

final class SceneDownloadProgressRunnable implements Runnable
{
    final OnlineSceneDetailFragment fragment;
    final int progress;

    SceneDownloadProgressRunnable(OnlineSceneDetailFragment detailFragment, int progress)
    {
        fragment = detailFragment;
        this.progress = progress;
    }

    public final void run()
    {
        try
        {
            // Above 79 both buttons are hidden and the value is shown in a
            // formatted resource string. For example, 80 uses that string and 79 shows "79 %".
            if(progress > 79)
            {
                fragment.lockButton.setVisibility(View.INVISIBLE);
                fragment.downloadButton.setVisibility(View.INVISIBLE);
                fragment.progressText.setText((new StringBuilder()).append(fragment.getString(R.string.scene_down_change_progress, new Object[] {
                    Integer.valueOf(progress)
                })).append(" %").toString());
            } else
            {
                fragment.progressText.setText((new StringBuilder()).append(progress).append(" %").toString());
            }
            // The bar gets the raw value after the text in both branches. An exception is printed
            // and skips whatever steps remain.
            fragment.downloadProgress.setProgress(progress);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
