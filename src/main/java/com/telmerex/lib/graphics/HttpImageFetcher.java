/*
 * Loads bitmaps from string sources: a renamed local target file, an "asset:" path read through
 * the AssetManager, or a URL fetched over HTTP. URL data goes through a DiskLruCache guarded by
 * httpCacheLock: init() opens it and clears the initializing flag, and processFile waits on the
 * lock until that flag is cleared. On a cache hit, or after a download into the cache, the entry's
 * file descriptor is decoded at the requested size. When the cache is absent or yields nothing,
 * the URL is downloaded straight to the target file and decoded from there. Clear, flush and close
 * take the same lock, so they never overlap a load's cache lookup or download.
 */
package com.telmerex.lib.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.DiskUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link ImageResizer} that loads bitmaps from assets or over HTTP, keeping
 * downloaded data in a disk cache and optionally saving it to a target file.
 */
public final class HttpImageFetcher extends ImageResizer {
    private static final String logTag = LibConfig.logTagPrefix + "ImageFetcher";

    // Default HTTP cache size
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    // Initialization flag, HTTP cache won't be ready until this flag is cleared
    private boolean initializing = true;

    // HTTP cache
    private DiskLruCache httpCache;

    // Lock used to protect cache access
    private final Object httpCacheLock = new Object();

    // Cache directory
    private File cacheDir;

    /**
     * Creates a fetcher without a requested image size.
     *
     * @param context  The context to use
     */
    private HttpImageFetcher(final Context context) {
        // Zero width and height skip the sizing branch of calculateInSampleSize, so inSampleSize
        // stays 1 unless the long side exceeds the max texture size.
        this(context, 0, 0);
    }

    /**
     * Creates a fetcher without a requested image size; the byte argument is unused.
     *
     * @param context  The context to use
     */
    public HttpImageFetcher(final Context context, final byte x) {
        // The byte argument is ignored; it only gives this public constructor a signature distinct
        // from the private one.
        this(context);
    }

    public HttpImageFetcher(final Context context, final int imageWidth, final int imageHeight){
        super(context, imageWidth, imageHeight);
        // initHttpCache treats a null directory as "no cache", and loads then go straight to the
        // direct-download path.
        cacheDir = DisplayOptions.getCacheDir(context, "http");
    }

    @Override
    protected final void init() {
        super.init();
        // Runs after the base initialization; until it finishes, every processFile call on a URL
        // blocks on httpCacheLock.
        initHttpCache();
    }

    private void initHttpCache() {
        // Waiters must be released even without a directory, or processFile would wait forever.
        if (cacheDir == null) {
            synchronized (httpCacheLock) {
                initializing = false;
                httpCacheLock.notifyAll();
            }
            return;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        synchronized (httpCacheLock) {
            // With 10 MB or less of usable space, httpCache stays null, yet the flag below is
            // still cleared.
            if (DiskUtils.getUsableSpace(cacheDir) > HTTP_CACHE_SIZE) {
                try {
                    httpCache = DiskLruCache.open(cacheDir, HTTP_CACHE_SIZE);
                    if (LibConfig.tracing) {
                        Log.d(logTag, "HTTP cache initialized");
                    }
                } catch (Throwable t) {
                    FileLogger.warn(logTag, "Failed to init DiskLruCache", t);
                    httpCache = null;
                }
            }
            initializing = false;
            httpCacheLock.notifyAll();
        }
    }

    @SuppressWarnings("resource")
    @Override
    protected final Bitmap processFile(String data, int imageWidth, int imageHeight, String targetFile) {
        if (LibConfig.tracing) {
            Log.d(logTag, "processBitmap - " + data);
        }

        // Get the src bitmap from the data source or cache.
        // The image can be output to the target dest(Stream or File) if required.
        Bitmap result = null;

        // A ".jg" target is produced from a finished ".jpg" file, for example "/p/a.jpg" is
        // renamed to "/p/a.jg" and decoded without any download. Every ".jg" in the path is
        // replaced, not only the suffix.
        if (targetFile != null && targetFile.contains(".jg")) {
            File file2SaveImage = new File(targetFile.replace(".jg", ".jpg"));
            if (file2SaveImage.exists()) {
                file2SaveImage.renameTo(new File(targetFile));
                try {
                    result = decodeBitmapFromFile(targetFile, imageWidth, imageHeight, displayOptions);
                    return result;
                } catch (final OutOfMemoryError e) {
                    FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
                    // Out of memory returns null at once; the other sources are not tried.
                    return null;
                }
            }
        }
        
        if (data.startsWith("asset:")) {
            // Strips the six-character prefix, so "asset:img/a.png" opens "img/a.png". If opening
            // or decoding fails, the method continues below with the stripped string as the cache
            // key and URL.
            data = data.substring(6, data.length());
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open(data);
                result = decodeBitmapFromStream(inputStream, imageWidth, imageHeight, displayOptions);
                return result;
            } catch (Exception ex) {
                FileLogger.error(logTag, "get Asset Image failed:" + data, ex);
            } finally {
                if (inputStream != null) {
                    FileUtils.closeQuietly(inputStream);
                }
            }
        }

        String key = DisplayOptions.toCacheKey(data);

        // Check the HTTP cache for the image, downloading it into the cache on a miss.
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        DiskLruCacheSnapshot snapshot;
        synchronized (httpCacheLock) {
            // Wait for HTTP cache initialization if necessary.
            while (initializing) {
                try {
                    httpCacheLock.wait();
                } catch (InterruptedException e) {
                    // Ignored
                }
            }
            
            if (httpCache != null) {
                try {
                    snapshot = httpCache.get(key);
                    if (snapshot == null) {
                        if (LibConfig.tracing) {
                            Log.d(logTag, "processBitmap, not found in http cache, downloading...");
                        }
                        // When edit returns null, nothing is downloaded and the cache is simply
                        // read again below.
                        final DiskLruCacheEditor editor = httpCache.edit(key);
                        if (editor != null) {
                            // Writes the response into the cache entry and, when targetFile is
                            // set, into that file at the same time. The download runs under the
                            // lock, so cache-path downloads run one at a time.
                            if (downloadBitmap(data, editor.newOutputStream(), targetFile)) {
                                editor.commit();
                            } else {
                                editor.abort();
                                // After an aborted download, any file already at targetFile is
                                // deleted.
                                if (!TextUtils.isEmpty(targetFile)) {
                                    File tmpFile = new File(targetFile);
                                    if (tmpFile.exists()) {
                                        tmpFile.delete();
                                    }
                                }
                            }
                        }
                        snapshot = httpCache.get(key);
                    }
                    if (snapshot != null) {
                        // Errors here, including a stream that is not a FileInputStream, are
                        // caught below and leave no descriptor.
                        fileInputStream = (FileInputStream)snapshot.getInputStream();
                        // A descriptor lets the decoder read the entry twice, once for its bounds
                        // and once for its pixels.
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (Throwable e) {
                    FileLogger.error(logTag, "processBitmap failed" + e.getMessage());
                    if (fileInputStream != null) {
                        FileUtils.closeQuietly(fileInputStream);
                        fileInputStream = null;
                        fileDescriptor = null;
                    }
                }

                // Closes a stream that was opened but produced no descriptor.
                if (fileDescriptor == null && fileInputStream != null) {
                    FileUtils.closeQuietly(fileInputStream);
                    fileInputStream = null;
                }
            }
        }

        if (fileDescriptor == null) {
            // Reached when the cache is missing or produced no descriptor. This download has no
            // cache stream, so it returns false at once when targetFile is empty.
            if (downloadBitmap(data, null, targetFile)) {
                try {
                    fileInputStream = new FileInputStream(targetFile);
                    fileDescriptor = fileInputStream.getFD();
                } catch (Throwable t) {
                    // No descriptor, nothing is decoded
                }
            }
        }

        if (fileDescriptor != null) {
            // Decode bitmap at the requested size
            try {
                result = decodeBitmapFromDescriptor(fileDescriptor, imageWidth, imageHeight, displayOptions);
            } catch (final OutOfMemoryError e) {
                FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
                result = null;
            }
        }

        // Closed only after decoding, because the descriptor belongs to this stream.
        if (fileInputStream != null) {
            FileUtils.closeQuietly(fileInputStream);
        }

        return result;
    }

    /**
     * Downloads the URL into the given stream and/or the file at saveFilePath. The file
     * is written with a ".te" suffix first and renamed once the download completed.
     */
    private static boolean downloadBitmap(final String urlString, final OutputStream outputStream,
            String saveFilePath) {
        final int IO_BUFFER_SIZE = 8 * 1024;

        // An empty or null path means the response is not saved to a file.
        boolean savePicture = !TextUtils.isEmpty(saveFilePath);

        // With no sink at all, returns false without opening a connection.
        if (outputStream == null && !savePicture) {
            return false;
        }

        if (LibConfig.tracing) {
            Log.d(logTag, new StringBuilder("Downloading [").append(urlString).append(TextUtils.isEmpty(saveFilePath)?"]":"] to "+saveFilePath).toString());
        }

        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        BufferedOutputStream outPic = null;

        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            // The connect and read timeouts are 5 * 1000 = 5000 ms.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);

            if (null != outputStream) {
                out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            }

            if (savePicture) {
                try {
                    // ensure the Dir exist
                    final String replaceStr = "/";
                    // Takes the path up to the last slash. For a path with no slash this throws,
                    // the catch below leaves outPic null, and the download only feeds the cache
                    // stream.
                    final String picDir = saveFilePath.substring(0, saveFilePath.lastIndexOf(replaceStr));
                    new File(picDir).mkdirs();

                    // Bytes go to "<path>.te" first, so a partial download never appears under the
                    // final name.
                    saveFilePath += ".te";

                    if (LibConfig.tracing)
                        Log.d(logTag, "downloadBitmap rename file2SaveImage [" + urlString + "]");
                    outPic = new BufferedOutputStream(new FileOutputStream(saveFilePath), IO_BUFFER_SIZE);
                } catch (Exception e) {
                    FileLogger.warn(logTag, "Failed to save bitmap", e);
                    outPic = null;
                }
            }

            int b;
            // Copies byte by byte into whichever of the two buffered sinks exist; the buffers keep
            // this from becoming one system call per byte.
            if (null != outPic && null != out) {
                while ((b = in.read()) != -1) {
                    out.write(b);
                    outPic.write(b);
                }
            } else if (null != out) {
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
            } else if (null != outPic) {
                while ((b = in.read()) != -1) {
                    outPic.write(b);
                }
            }
            if (LibConfig.tracing)
                Log.d(logTag, "downloadBitmap completed successfully [" + urlString + "]");

            if (null != outPic) {
                // modify the name
                File temFile = new File(saveFilePath);
                String temPath = temFile.getAbsolutePath();
                final String replaceStr = ".";
                final int replaceLast = temPath.lastIndexOf(replaceStr);
                // Cuts at the last dot, removing the ".te" suffix: "/p/a.jpg.te" becomes
                // "/p/a.jpg". A failed rename still returns true.
                String newName = temPath.substring(0, replaceLast);
                if (temFile.exists()) {
                    if (LibConfig.tracing)
                        Log.d(logTag, "downloadBitmap rename from [" + saveFilePath + "] to [" + newName + "]");
                    temFile.renameTo(new File(newName));
                }
            }

            return true;
        } catch (Throwable e) {
            // Any failure, including timeouts and errors, is logged and the method returns false;
            // the finally block still disconnects and closes each stream that was opened.
            FileLogger.warn(logTag, new StringBuilder("Error in downloadBitmap [").append(urlString).append("]: ").toString(), e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (out != null) {
                FileUtils.closeQuietly(out);
            }
            if (in != null) {
                FileUtils.closeQuietly(in);
            }
            if (outPic != null) {
                FileUtils.closeQuietly(outPic);
            }
        }
        return false;
    }

    @Override
    protected final void clearCacheInternal() {
        super.clearCacheInternal();
        synchronized (httpCacheLock) {
            // Only a non-null cache that is still open is cleared and rebuilt.
            if ((httpCache != null) && !httpCache.isClosed()) {
                httpCache.delete();
                if (LibConfig.tracing) {
                    Log.d(logTag, "HTTP cache cleared");
                }
                httpCache = null;
                // Set before reopening so that initHttpCache clears it again on every path,
                // including when space has dropped to 10 MB or less and the cache stays null.
                initializing = true;
                initHttpCache();
            }
        }
    }

    @Override
    protected final void flushCacheInternal() {
        super.flushCacheInternal();
        synchronized (httpCacheLock) {
            if ((httpCache != null)) {
                try {
                    httpCache.flush();
                    if (LibConfig.tracing) {
                        Log.d(logTag, "HTTP cache flushed");
                    }
                } catch (IOException e) {
                    FileLogger.error(logTag, "flush - " + e);
                }
            }
        }
    }

    @Override
    protected final void closeCacheInternal() {
        super.closeCacheInternal();
        synchronized (httpCacheLock) {
            if (httpCache != null) {
                try {
                    if (!httpCache.isClosed()) {
                        httpCache.close();
                        // Cleared only after a successful close, so later loads take the
                        // direct-download path. initializing stays false, so they do not wait.
                        httpCache = null;
                        if (LibConfig.tracing) {
                            Log.d(logTag, "HTTP cache closed");
                        }
                    }
                } catch (IOException e) {
                    FileLogger.error(logTag, "closeCacheInternal - " + e);
                }
            }
        }
    }
}
