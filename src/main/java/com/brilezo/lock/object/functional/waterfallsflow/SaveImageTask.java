/*
 * Copies one cached article image into a "flocker" folder under the public Pictures directory and
 * asks the media scanner to index it. The result is posted to the UI thread as a
 * SaveImageResultTask. Any exception is reported as a failure with an empty path.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.telmerex.lib.device2.FileUtils;

import java.io.File;

final class SaveImageTask implements Runnable {
    final ArticleDetailActivity activity;
    final int imageIndex;

    SaveImageTask(ArticleDetailActivity articleDetailActivity, int i) {
        this.activity = articleDetailActivity;
        this.imageIndex = i;
    }

    @Override
    public final void run() {
        try {
            File sourceFile = activity.getImageFile(imageIndex);
            File destDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "flocker");
            // The result of mkdirs is not checked; success depends only on the copy.
            destDir.mkdirs();
            boolean success = FileUtils.copyRecursively(sourceFile, destDir);
            // The reported path is the destination folder plus the image's name from the
            // activity's imageNames array.
            String filePath = destDir.getAbsolutePath() + "/" + activity.imageNames[imageIndex];
            // The scan is requested whether or not the copy succeeded.
            MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, null);
            activity.runOnUiThread(new SaveImageResultTask(this, success, filePath));
        } catch (Exception e) {
            activity.runOnUiThread(new SaveImageResultTask(this, false, ""));
        }
    }
}
