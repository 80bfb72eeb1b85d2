/*
 * Downloads an image named by a URL on a worker thread, caches it under the storage path, decodes
 * it to a screen-derived width and shows it in the detail fragment's praiseIcon. doInBackground
 * runs loadAppImage, and the bitmap is then either shown by onPostExecute or recycled by
 * onCancelled or onPostExecute when the task was cancelled or the fragment is gone. The same width
 * formula is used for decoding and for the view's layout width, so changing only one makes the
 * decoded size and the shown size differ.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.ImageResizer;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.net.Downloader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 从服务器上拉取应用图片
 */
final class AppImageTask extends TaskExecutor {
    /**
     * Weak so a running download does not keep a closed fragment alive; every use calls get()
     * again, which can return null once the fragment is collected.
     */
    private final WeakReference<OnlineSceneDetailFragment> fragmentRef;

    AppImageTask(OnlineSceneDetailFragment fragment){
        super();
        this.fragmentRef = new WeakReference<OnlineSceneDetailFragment>(fragment);
    }

    /**
     * Returns the decoded bitmap, or null when the URL is empty, the download fails or decoding
     * throws.
     */
    private Bitmap loadAppImage(String... params) {
        if (AppFeatures.debugLog) {
            FileLogger.debug(OnlineSceneDetailFragment.TAG, "GetAppImage: " + params[0]);
        }
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            // The cached file name is the URL part after its last slash, e.g. .../a/b.png becomes
            // PopAppImage/b.png, so two URLs ending in the same name share one file.
            String imgPath = GlobalParam.getStoragePath() + "/DockLock_Full/PopAppImage/" +
                    params[0].substring(params[0].lastIndexOf("/") + 1,
                            params[0].length());
            // An existing cached file skips the download; otherwise it downloads with 30 s and 60
            // s timeouts, and only a true result leads to decoding.
            if (new File(imgPath).exists() || Downloader.download(FLockerApp.appContext,
                    params[0], imgPath, 30 * 1000, 60 * 1000)) {
                try {
                    // 下载下来后显示
                    Resources res = fragmentRef.get().getResources();
                    // Target width is the screen width minus 2.4 label-image sizes; the second
                    // size passed is width * 800/480 in integer math, e.g. width 600 gives 1000.
                    int width = PackageUtils.getScreenWidth(fragmentRef.get().getActivity()) -
                            (int) (res.getDimensionPixelSize(R.dimen.label_img_width_height) * 2.4f);
                    return ImageResizer.decodeBitmapFromFile(imgPath, width, width * 800/480,
                            ((FLockerApp) FLockerApp.appContext).getLockManager());
                } catch (Throwable e) {
                    FileLogger.error(OnlineSceneDetailFragment.TAG, "GetAppImage failed", e);
                }
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadAppImage((String[]) params);
    }

    @Override
    protected final void onCancelled(Object result) {
        // A result that arrives after cancellation is never shown, so its pixel memory is freed
        // here.
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // Cancelled or detached with a bitmap: free it and stop. A null bitmap from a failed load
        // goes on to the try block instead.
        if ((isCancelled() || fragmentRef.get() == null) && bitmap != null) {
            bitmap.recycle();
            return;
        }
        try {
            fragmentRef.get().previewBitmap = bitmap;
            fragmentRef.get().praiseIcon.setImageBitmap(bitmap);
            // 按屏幕宽度调整应用图片大小
            ViewGroup.LayoutParams lp = fragmentRef.get().praiseIcon.getLayoutParams();
            Resources res = fragmentRef.get().getResources();
            lp.width = PackageUtils.getScreenWidth(fragmentRef.get().getActivity()) -
                    (int) (res.getDimensionPixelSize(R.dimen.label_img_width_height) * 2.4f);
            // Height keeps the bitmap's aspect ratio at the new width, e.g. a 480x800 bitmap at
            // width 600 gets height 1000; a null bitmap throws here and lands in the catch.
            lp.height = lp.width * bitmap.getHeight() / bitmap.getWidth();
            fragmentRef.get().praiseIcon.setLayoutParams(lp);
        } catch (Exception e) {
            FileLogger.error(OnlineSceneDetailFragment.TAG, "setAppImage failed", e);
            // Any failure hides the hint view, if it exists.
            if (fragmentRef.get().hintView != null) {
                fragmentRef.get().hintView.setVisibility(View.GONE);
            }
        }
    }
}
