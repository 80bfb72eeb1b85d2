/*
 * Works out which image Uri the activity should edit after a photo result, then starts
 * LoadMaskBitmapsTask. The file at the activity's cameraFilePath wins if it exists. Otherwise a
 * result Intent with extras has its "data" bitmap written as JPEG to that file, and one without
 * extras supplies its data Uri. The Uri is passed on with the maskFile and clipFile Uris, in that
 * order, filling slots 0, 1 and 2.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.telmerex.lib.device2.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The result may be null when nothing resolves; that leaves slot 0 empty, so LoadMaskBitmapsTask
 * reports failure.
 */
final class ResolveImageUriTask extends TaskExecutor<Intent, Void, Uri> {
    private final WeakReference<DiyMaskActivity> activityRef;

    public ResolveImageUriTask(final DiyMaskActivity activity) {
        activityRef = new WeakReference<DiyMaskActivity>(activity);
    }

    private Uri resolveUri(final Intent... params) {
        File file = null;
        Uri uri = null;
        try {
            file = new File(activityRef.get().cameraFilePath);
            if (file.exists()){
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            // Any error here, such as a missing activity or path, is printed and leaves uri null,
            // so the Intent is examined next.
            e.printStackTrace();
        }
                                            if (uri == null && params != null) {
                                                if (params.length != 0&&params[0]!=null) {
                                                    Bundle extras = params[0].getExtras();
                                                    if (extras != null) {
                                                        // The bitmap under the "data" extra is saved at JPEG
                                                        // quality 100 into the camera file, so the next
                                                        // stage can decode from a file Uri.
                                                        final Bitmap uploadPhotoTmpBmp = (Bitmap) extras.get("data");
                                                        if (uploadPhotoTmpBmp != null && !uploadPhotoTmpBmp.isRecycled()) {
                                                            FileOutputStream out = null;
                                                            try {
                                                                out = new FileOutputStream(file);
                                                                out.flush();
                                                                uploadPhotoTmpBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                                // Set only if compressing did not throw, so a failed
                                                                // write leaves uri null.
                                                                uri = Uri.fromFile(file);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            } finally {
                                                                if (out != null) {
                                                                    try {
                                                                        out.close();
                                                                    } catch (IOException closeError) {
                                                                        closeError.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            // Recycled whether or not the write succeeded; only
                                                            // the file is used from here on.
                                                            uploadPhotoTmpBmp.recycle();
                                                        }
                                                    } else {
                                                        // With no extras, the Intent's own data Uri is used
                                                        // directly.
                                                        uri = params[0].getData();
                                                    }
                                                }
                                            }
        return uri;
    }

    @Override
    protected final Uri doInBackground(final Intent... params) {
        return resolveUri(params);
    }

    @Override
    protected final void onPostExecute(final Uri result) {
        // When cancelled or the activity is gone, no decoding task is started.
        if (isCancelled() || activityRef == null || activityRef.get() == null) {
            return;
        }
        Uri maskUri = null;
        Uri noMaskUri = null;
        // These parsed strings fill slots 1 and 2, which LoadMaskBitmapsTask stores as maskBitmap
        // and resultBitmap.
        maskUri = Uri.parse(activityRef.get().maskFile);
        noMaskUri = Uri.parse(activityRef.get().clipFile);
        new LoadMaskBitmapsTask(activityRef.get()).execute(result, maskUri, noMaskUri);
    }
}
