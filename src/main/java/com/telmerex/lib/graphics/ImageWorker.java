package com.telmerex.lib.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews in the background: the subclass decodes the data
 * ({@link #processObject}), this class keeps the results in its {@link DisplayOptions} cache,
 * shows the loading image meanwhile and drops work whose view has been given another image.
 */
public abstract class ImageWorker {
    private static final String logTag = LibConfig.logTagPrefix + "ImageWorker";

    /** Loads run on two threads of their own. */
    private static final Executor LOAD_EXECUTOR;
    static {
        ThreadPoolExecutor e = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        e.allowCoreThreadTimeOut(true);
        LOAD_EXECUTOR = e;
    }

    protected Context context;
    protected Resources resources;
    protected DisplayOptions displayOptions;

    /** The image shown while loading; null for none. */
    protected Bitmap cachedBitmap;

    /** Resource id of the loading image, 0 when none is set. */
    protected int imageSize;

    private Drawable loadingDrawable;
    private boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseWorkLock = new Object();
    private boolean initStarted;

    protected ImageWorker(final Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Prepares the worker (its caches); runs once, on a background thread, before the first load.
     */
    protected void init() {
    }

    /**
     * Starts the worker: its caches are prepared on a background thread. Loads start it
     * themselves; calling it again does nothing.
     */
    public synchronized void start() {
        if (!initStarted) {
            initStarted = true;
            TaskExecutor.executeOnExecutor(TaskExecutor.SERIAL_EXECUTOR, new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    /**
     * Decodes data (a resource id, path or url, Uri, stream...) at the given size.
     * @param targetFile a file the image is or will be saved to, or null
     */
    protected abstract Bitmap processObject(Object data, int imageWidth, int imageHeight, String targetFile);

    /** Decodes data at the worker's own size. */
    protected abstract Bitmap processObject(Object data, String targetFile);

    /**
     * Makes the resource the loading image, decoded at its own size.
     */
    public void setImageSize(final int preloadResId) {
        // The previous loading image is not recycled: views of pending loads may still draw it.
        cachedBitmap = BitmapFactory.decodeResource(resources, preloadResId);
        imageSize = preloadResId;
        onPreloadBitmapChanged();
    }

    /** Called when the loading image changed. */
    protected void onPreloadBitmapChanged() {
        loadingDrawable = cachedBitmap == null ? null : new BitmapDrawable(resources, cachedBitmap);
    }

    /** Sets the cache that keeps loaded images. */
    public void setDisplayOptions(final DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
        start();
    }

    /** While true, loads that have not finished are dropped without showing their image. */
    public void setExitTasksEarly(final boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** Holds loads back (for example while a list flings) until set false again. */
    public void setPauseWork(final boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Loads the image (a url, "asset:" path, file path, Uri, resource id...) into the view at the
     * worker's size.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        load(data, imageView, 0, 0, null, 0, false, false, null);
    }

    /**
     * Loads the image into the view at the worker's size.
     * @param targetFile a file the image is saved to and read from, or null
     */
    public void loadImage(final Object data, final ImageView imageView, final String targetFile) {
        load(data, imageView, 0, 0, targetFile, 0, false, false, null);
    }

    /**
     * Loads the image into the view at the worker's size, showing the given drawable meanwhile.
     * @param targetFile a file the image is saved to and read from, or null
     */
    public void loadImage(final Object data, final ImageView imageView, final String targetFile,
            final BitmapDrawable shownWhileLoading) {
        load(data, imageView, 0, 0, targetFile, 0, false, false, shownWhileLoading);
    }

    /**
     * Loads the image at url into the view, decoded to at least width x height.
     * @param errorResId image shown when the load fails, 0 for none
     */
    public void loadImage(final Object data, final ImageView imageView, final int width, final int height,
            final String targetFile, final int errorResId) {
        load(data, imageView, width, height, targetFile, errorResId, true, false, null);
    }

    /**
     * Loads the image at url into the view, scaled to exactly width x height.
     * @param errorResId image shown when the load fails, 0 for none
     */
    public void loadScaledImage(final Object data, final ImageView imageView, final int width, final int height,
            final String targetFile, final int errorResId) {
        load(data, imageView, width, height, targetFile, errorResId, true, true, null);
    }

    private void load(final Object data, final ImageView imageView, final int width, final int height,
            final String targetFile, final int errorResId, final boolean sized, final boolean scaled,
            final BitmapDrawable shownWhileLoading) {
        if (data == null || imageView == null) {
            return;
        }
        final String url = String.valueOf(data);
        start();
        final BitmapDrawable cached = displayOptions == null ? null : displayOptions.get(url);
        if (cached != null) {
            cancelWork(imageView);
            imageView.setImageDrawable(cached);
            return;
        }
        final LoadTask running = getTask(imageView);
        if (running != null) {
            if (url.equals(running.key)) {
                return;
            }
            running.cancel(true);
        }
        final LoadTask task = new LoadTask(imageView, data, width, height, targetFile, errorResId, sized, scaled);
        imageView.setImageDrawable(new LoadingDrawable(resources,
                shownWhileLoading != null ? shownWhileLoading.getBitmap() : cachedBitmap, task));
        task.executeOnExecutor(LOAD_EXECUTOR);
    }

    /** Stops the load running for the view, if any. */
    public static void cancelWork(final ImageView imageView) {
        final LoadTask task = getTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    private static LoadTask getTask(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadingDrawable) {
                return ((LoadingDrawable) drawable).taskRef.get();
            }
        }
        return null;
    }

    /** Empties the caches. */
    protected void clearCacheInternal() {
        if (displayOptions != null) {
            displayOptions.clearCache();
        }
    }

    /** Writes the caches out. */
    protected void flushCacheInternal() {
        if (displayOptions != null) {
            displayOptions.flush();
        }
    }

    /** Closes the caches. */
    protected void closeCacheInternal() {
        if (displayOptions != null) {
            displayOptions.close();
        }
    }

    /** The loading image, bound to the load it waits for. */
    private static final class LoadingDrawable extends BitmapDrawable {
        final WeakReference<LoadTask> taskRef;

        LoadingDrawable(final Resources res, final Bitmap bitmap, final LoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<LoadTask>(task);
        }
    }

    private final class LoadTask extends TaskExecutor<Void, Void, BitmapDrawable> {
        final Object data;
        final String key;
        private final WeakReference<ImageView> viewRef;
        private final int width;
        private final int height;
        private final String targetFile;
        private final int errorResId;
        private final boolean sized;
        private final boolean scaled;

        LoadTask(final ImageView view, final Object data, final int width, final int height,
                final String targetFile, final int errorResId, final boolean sized, final boolean scaled) {
            this.viewRef = new WeakReference<ImageView>(view);
            this.data = data;
            this.key = String.valueOf(data);
            this.width = width;
            this.height = height;
            this.targetFile = targetFile;
            this.errorResId = errorResId;
            this.sized = sized;
            this.scaled = scaled;
        }

        @Override
        protected BitmapDrawable doInBackground(final Void... params) {
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || exitTasksEarly || getAttachedView() == null) {
                return null;
            }
            Bitmap bitmap = sized ? processObject(data, width, height, targetFile) : processObject(data, targetFile);
            if (bitmap != null && scaled && width > 0 && height > 0
                    && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (bitmap == null) {
                if (LibConfig.tracing) {
                    FileLogger.warn(logTag, "No image from " + data);
                }
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            if (displayOptions != null) {
                displayOptions.put(key, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(final BitmapDrawable drawable) {
            final ImageView view = getAttachedView();
            if (view == null || exitTasksEarly) {
                return;
            }
            if (drawable != null) {
                view.setImageDrawable(drawable);
            } else if (errorResId != 0) {
                view.setImageResource(errorResId);
            }
        }

        /** @return the view, while this is still the load it waits for */
        private ImageView getAttachedView() {
            final ImageView view = viewRef.get();
            return getTask(view) == this ? view : null;
        }
    }
}
