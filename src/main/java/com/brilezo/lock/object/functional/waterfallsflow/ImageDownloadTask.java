/*
 * Background task that makes sure each article image exists locally and tells the fragment about
 * each one that is ready. It downloads an image only if its file is missing. The fragment is held
 * weakly, and the task stops once the fragment or its activity is gone, or the task is cancelled.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import com.telmerex.lib.net.HttpUtils;
import com.telmerex.lib.device2.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

final class ImageDownloadTask extends TaskExecutor {
    /**
     * Weak so a running download does not keep a closed fragment alive.
     */
    private WeakReference<ArticleDetailFragment> fragmentRef;

    ImageDownloadTask(ArticleDetailFragment articleDetailFragment) {
        this.fragmentRef = new WeakReference<>(articleDetailFragment);
        setSafeBackgroundExecution(true);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        String[] objArr2 = (String[]) objArr;
        if (this.fragmentRef.get() == null || isCancelled() || this.fragmentRef.get().getActivity() == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = objArr2.length;
        for (int i = 0; i < length; i++) {
            String str = objArr2[i];
            stringBuilder.delete(0, stringBuilder.length());
            File imageFile = this.fragmentRef.get().callbacks.getImageFile(i);
            // Non-null means the file is ready, either already on disk or just downloaded; a
            // failed download makes it null.
            Object obj = 1;
            if (!imageFile.exists()) {
                obj = HttpUtils.download(this.fragmentRef.get().getActivity().getApplicationContext(), str, imageFile.getAbsolutePath(), 30000, 30000) ? 1 : null;
            }
            // Checked again after each possibly long download before touching the fragment.
            if (this.fragmentRef.get() == null || isCancelled() || this.fragmentRef.get().getActivity() == null) {
                return null;
            }
            if (obj != null) {
                // Message 1 with the absolute path; the fragment's handleMessage swaps it into the
                // page.
                this.fragmentRef.get().handler.obtainMessage(1, imageFile.getAbsolutePath()).sendToTarget();
            }
        }
        return null;
    }
}
