/*
 * Shows the outcome of SaveImageTask on the UI thread, through runOnUiThread: a success toast that
 * includes the saved path, or a generic failure toast.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.widget.Toast;
import com.telmerex.flocker.R;

final class SaveImageResultTask implements Runnable {
    final SaveImageTask saveTask;
    final boolean saved;
    final String savedPath;

    SaveImageResultTask(SaveImageTask saveImageTask, boolean saved, String filePath) {
        this.saveTask = saveImageTask;
        this.saved = saved;
        this.savedPath = filePath;
    }

    @Override
    public final void run() {
        if (saved) {
            Toast.makeText(saveTask.activity, saveTask.activity.getString(R.string.msg_save_succeeded, savedPath),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(saveTask.activity, saveTask.activity.getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
