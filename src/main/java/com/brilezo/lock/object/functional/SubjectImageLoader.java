/*
 * Background task that turns a subject image URL into a Sprite for SaySceneWidget. It reuses the
 * cached file under the storage path or downloads it there, and decodes it off the UI thread. When
 * it finishes, it installs the sprite in the widget, recomputes the scale and re-lays out without
 * animation. A sprite the widget does not take is released.
 */
package com.brilezo.lock.object.functional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.net.Downloader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片先找本地，有就显示，没有就下载，并且这里要做本地缓存
 * 
 */
final class SubjectImageLoader extends TaskExecutor {
    /**
     * Weak, so a pending download does not keep a released widget alive; it may be cleared by the
     * time onPostExecute runs.
     */
    private final WeakReference<SaySceneWidget> sceneRef;

    public SubjectImageLoader(SaySceneWidget scene) {
        sceneRef = new WeakReference<SaySceneWidget>(scene);
    }

    /**
     * Uses only the first path and returns null for no argument, an empty URL, a failed download,
     * an out-of-memory decode or any exception.
     */
    private static Sprite loadSubjectImage(String... paths) {
        try {
            if (paths != null && paths.length > 0) {
                String url = paths[0];
                if (!TextUtils.isEmpty(url)) {
                    // Same naming scheme as SaySceneWidget.loadContent, so later loads find the
                    // saved file instead of downloading it again.
                    String savePath = GlobalParam.getStoragePath()
                            + "/DockLock_Full/Subject/"
                            + url.substring(url.lastIndexOf("/") + 1, url.length());
                    File file = new File(savePath);
                    boolean can = file.exists();
                    if (!can) {
                        can = Downloader.download(FLockerApp.appContext, url, savePath, 0, 0);
                    }
                    if (can) {
                        try {
                            Bitmap bm = BitmapFactory.decodeFile(savePath);
                            Sprite image = new Sprite();
                            image.setBitmap(bm);
                            return image;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on the worker thread; the String array passed to execute arrives here and is cast
        // back.
        return loadSubjectImage((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Sprite sprite = (Sprite) result;
        // A cancelled task, a collected widget or a failed load ends here, and an unused sprite is
        // released so its texture is freed.
        if (isCancelled() || sceneRef.get() == null || sprite == null) {
            if (sprite != null) {
                sprite.release();
            }
            return;
        }
        try {
            // The width comes from animWidth minus both side paddings; 360 over a 720x480 image
            // gives scale 0.5 and height 240.
            sceneRef.get().imageWidth = sceneRef.get().animWidth - sceneRef.get().sidePadding * 2;
            sceneRef.get().imageScale = sceneRef.get().imageWidth / sprite.getWidth();
            sceneRef.get().scaledImageHeight = sceneRef.get().imageScale * sprite.getHeight();
            if (sceneRef.get().subjectImage != null) {
                sceneRef.get().subjectImage.release();
            }
            sceneRef.get().subjectImage = sprite;
            // open false lets the new image height enlarge the content without replaying the open
            // animation.
            sceneRef.get().layoutContent(false);
        } catch (NullPointerException e) {
            // the widget is gone or no image was loaded
        }
    }
}
