/*
 * Loads remote images as Drawables through two cache levels. The first is an in-memory map of soft
 * references keyed by the whole URL's hash. The second is files under an "image" folder on
 * external storage, named by the hash of the URL's last path segment. loadDrawable returns a live
 * cached drawable at once; otherwise it returns null and queues pool work. That work reads or
 * downloads the file through loadDrawableFromUrl, optionally rescales it to maxWidth and
 * maxHeight, caches it and posts it to the caller's Handler, which invokes ImageLoadCallback.
 */
package com.daldarix.upsdk.net.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类，异步线程池，SoftReference软引用
 *
 */
public class AsyncImageLoader {

    /**
     * Shared by all instances; the folder is created by loadDrawableFromUrl when it is missing.
     */
    static File imageDir = new File(Environment.getExternalStorageDirectory()
            + File.separator + "image" + File.separator);
    /**
     * Assigned a new empty map in the constructor. Reads and writes lock on AsyncImageLoader.class
     * because pool threads write to it.
     */
    static HashMap<String, SoftReference<Drawable>> cache;
    Context context;
    /**
     * Requested size for the next loadDrawable call only. That call copies both values and resets
     * them to 0, and a width of 0 means no scaling.
     */
    int maxWidth;
    int maxHeight;
    /**
     * Full-size ARGB_8888 decode settings, shared by decodeLocalImage calls on any pool thread.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    public AsyncImageLoader(Context context) {

        this.context = context;
        Runtime.getRuntime().maxMemory();
        cache = new HashMap<String, SoftReference<Drawable>>();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This five-thread pool replaces the single-thread pool from the field initializer, so up
        // to five loads run at once.
        executor = Executors.newFixedThreadPool(5);

    }

    private Drawable decodeLocalImage(String localImagePath) {
        Drawable drawable = null;
        // BitmapFactory returns null when the file is missing or not a decodable image, and the
        // method then returns null.
        Bitmap bm = BitmapFactory.decodeFile(
                imageDir + File.separator + localImagePath, options);
        if (bm != null) {
            drawable = new BitmapDrawable(bm);
        }
        return drawable;
    }

    /**
     * write the inputstream to file
     */
    private static void writeStreamToFile(File file,
                                          BufferedInputStream bufferedInputStream) {

        // Missing parent folders are created before writing. On an IOException during the copy,
        // the half-written file is closed and deleted so it is not later read as a cached image.
        // The input stream is closed here only on success.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            while ((readBytes = bufferedInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
            out.close();
            out = null;
            bufferedInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
        }

    }

    /*
     *
     * 请注意正确的使用图片加载的策略，如果不是经常要访问图片资源的话就不要使用软引用了
     * 软引用只是在在内存不够的时候自动被垃圾回收，而不是一种正常的缓存机制
     */
    public final Drawable loadDrawable(final String imageUrl,
                                       final ImageLoadCallback callback) {
        // An empty URL returns null and never invokes the callback.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // The disk name comes from the last path segment: a URL ending in /a/pic.png gives
        // "pic.png", and its hashCode string becomes the file name. The memory key is the hash of
        // the whole URL.
        final String localImagePath = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        final String hashCode = imageUrl.hashCode() + "";

        SoftReference<Drawable> softReference;
        synchronized (AsyncImageLoader.class) {
            softReference = cache.get(hashCode);
        }
        // The garbage collector may clear a soft reference under memory pressure, so both the
        // reference and its content are checked before reuse.
        if (softReference != null) {

            Drawable drawable = softReference.get();

            if (drawable != null) {

                return drawable;

            }
        }

        // This Handler is created on the calling thread, so the callback runs there. That thread
        // must have a Looper, as for any Handler built with no arguments.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.onImageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        // The requested size is copied and reset so it applies to this call only; set maxWidth and
        // maxHeight right before each call that needs scaling.
        final int reqWidth = maxWidth;
        final int reqHeight = maxHeight;
        maxWidth = 0;
        maxHeight = 0;
        executor.submit(new Runnable() {
            public void run() {
                // Runs on a pool thread. A null result skips scaling and caching but is still
                // posted, so the callback receives null on failure.
                Drawable drawable = loadDrawableFromUrl(imageUrl, localImagePath);
                if (drawable != null) {
                    if (reqWidth != 0) {
                        try {

                            // 缩放判断
                            int intrinsicWidth = drawable.getIntrinsicWidth();
                            int intrinsicHeight = drawable.getIntrinsicHeight();

                            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                            boundsOptions.inJustDecodeBounds = true;
                            // Reads only the pixel dimensions of the file saved by
                            // loadDrawableFromUrl, without allocating the bitmap.
                            BitmapFactory.decodeFile(imageDir + File.separator
                                    + String.valueOf(localImagePath.hashCode()), boundsOptions);

                            int bitmapWidth = boundsOptions.outWidth;
                            int bitmapHeight = boundsOptions.outHeight;

                            // Set bounds width and height
                            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                            int width = bitmapWidth;
                            int height = bitmapHeight;

                            // Comparing the clamped sizes with the originals picks one of four
                            // cases: within the request on both sides, too tall only, too wide
                            // only, or too large on both.
                            int max_width = Math.min(width, reqWidth);
                            int max_height = Math.min(height, reqHeight);

                            float wRatio = (float) (reqWidth) / intrinsicWidth;
                            float hRatio = (float) (reqHeight) / intrinsicHeight;
                            float scaleWidth = wRatio;
                            float scaleHeight = hRatio;

                            Matrix matrix = new Matrix();
                            // Calculate scaling
                            if (max_width == width && max_height == height) {

                                // The image fits both limits, so it is enlarged by the screen
                                // density; for example, 100x80 on a density of 2 becomes 200x160.
                                scaleWidth = wRatio = context.getResources()
                                        .getDisplayMetrics().density;
                                scaleHeight = hRatio = context.getResources()
                                        .getDisplayMetrics().density;
                            } else if (max_width == width
                                    && max_height == reqHeight) {

                                // Only the height exceeds its limit, so both axes use the height
                                // ratio and the aspect ratio is kept.
                                scaleWidth = hRatio;
                                scaleHeight = hRatio;
                            } else if (max_width == reqWidth
                                    && max_height == height) {

                                // Only the width exceeds its limit, so both axes use the width
                                // ratio.
                                scaleWidth = wRatio;
                                scaleHeight = wRatio;
                            } else {

                                // Both sides exceed their limits and the smaller ratio wins. For
                                // example, an intrinsic size of 400x300 with a 200x200 request
                                // gives ratios 0.5 and 0.667, so 0.5 is used and the result is
                                // 200x150.
                                float ratio = Math.min(wRatio, hRatio);
                                scaleWidth = ratio;
                                scaleHeight = ratio;
                            }

                            // Create an empty bitmap the size of the drawable
                            Bitmap bitmapOrg = Bitmap.createBitmap(bitmapWidth,
                                    bitmapHeight,
                                    drawable.getOpacity() != PixelFormat.OPAQUE ?
                                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

                            // Render the drawable on the bitmap
                            Canvas canvas = new Canvas(bitmapOrg);
                            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                            drawable.draw(canvas);

                            matrix.postScale(scaleWidth, scaleHeight);

                            // Create the resized bitmap, and return the
                            // resulting drawable.
                            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg,
                                    0, 0, bitmapWidth, bitmapHeight, matrix,
                                    true);

                            drawable = new BitmapDrawable(null, resizedBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The scaled or unscaled drawable is cached under the whole-URL hash, so later
                    // calls for the same URL return it synchronously.
                    synchronized (AsyncImageLoader.class) {
                        cache.put(
                                hashCode,
                                new SoftReference<Drawable>(drawable));
                    }
                }
                Message message = handler
                        .obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        });

        return null;

    }

    /**
     * Decodes the disk copy when it exists; otherwise downloads the image to disk first and
     * decodes that copy. Every failure returns null. It blocks on network and disk I/O.
     */
    public final Drawable loadDrawableFromUrl(String imageUrl,
                                              String localImagePath) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        String localImgName = String.valueOf(localImagePath.hashCode());

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File imageFile = new File(imageDir, localImgName);

        if (imageFile.exists()) {
            // 读取本地图片
            try {
                // This decode only serves to catch OutOfMemoryError and return null; its result is
                // discarded and the file is decoded again below.
                decodeLocalImage(localImgName);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            return decodeLocalImage(localImgName);
        } else {
            HttpURLConnection conn = null;
            BufferedInputStream bufferedInputStream = null;

            try {
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Each download is bounded by 15-second connect and read timeouts.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.connect();

                // An error HTTP status makes getInputStream throw, for 404 a
                // FileNotFoundException, which is caught below and returns null.
                InputStream inputStream = conn.getInputStream();

                bufferedInputStream = new BufferedInputStream(inputStream);

                // If the copy fails partway, the file is deleted, so the final decode finds no
                // file and returns null instead of a truncated image.
                writeStreamToFile(imageFile, bufferedInputStream);

                inputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return decodeLocalImage(localImgName);
        }

    }

    /**
     * Receives the drawable, or null on failure, together with the requested URL, on the thread
     * that called loadDrawable.
     */
    public interface ImageLoadCallback {
        /**
         * 加载结束之后触发的回调
         */
        void onImageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
