package com.telmerex.lib.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * A subclass of {@link com.telmerex.lib.graphics.ImageWorker} that decodes and resizes
 * bitmaps from resources, files, file descriptors, streams and URIs.
 */
public class ImageResizer extends ImageWorker {
    private static final String logTag = LibConfig.logTagPrefix + "ImageResizer";
    /**
     * This is read once, when the class loads, through the GL context current on that thread. If
     * the query leaves 0, calculateInSampleSize skips the texture-size limit.
     */
    static final int maxTextureSize;
    static {
        final int[] intRet = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, intRet, 0); // GL_MAX_TEXTURE_SIZE = 0x0D33
        maxTextureSize = intRet[0];
        FileLogger.info(logTag, "Max texture size: " + maxTextureSize);
    }

    /**
     * Sizes of zero or less count as not requested.
     */
    public ImageResizer(final Context context, final int imageWidth, final int imageHeight){
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected int imageWidth;
    protected int imageHeight;

    /**
     * Calls
     * {@link #calculateInSampleSize(BitmapFactory.Options, int, int, boolean)}
     * with exactSize set to true.
     */
    private static int calculateInSampleSize(final Options options,
            final int reqWidth, final int reqHeight) {
        return calculateInSampleSize(options, reqWidth, reqHeight, true);
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from {@link BitmapFactory}. The long side of the
     * decoded bitmap is also kept within the max texture size.
     * 
     * @param options           An options object with out* params already populated (run through a
     *                          decode* method with inJustDecodeBounds==true
     * @param reqWidth          The requested width of the resulting bitmap
     * @param reqHeight         The requested height of the resulting bitmap
     * @param exactSize         Whether to return an exact(power of 2) size or an inexactsize 
     * @return                  The value to be used for inSampleSize
     */
    @SuppressWarnings("unused")
    private static int calculateInSampleSize(final Options options,
            int reqWidth, int reqHeight, boolean exactSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int maxTextureSize = ImageResizer.maxTextureSize;

        // With neither side requested the result is 1, and the texture-size limit below is not
        // applied either.
        if (reqHeight > 0 || reqWidth > 0) {
            if (reqHeight <= 0) {
                // A missing side follows the aspect ratio: a 400x300 image with reqWidth 200 gets
                // reqHeight 200 / 400 * 300 = 150.
                reqHeight = (int) (1.0f * reqWidth / width * height);
            } else if (reqWidth <= 0) {
                reqWidth = (int) (1.0f * reqHeight / height * width);
            }

            if (!exactSize) {
                // scale by using BitmapFactory.Options#inSampleSize
                final int minWH = Math.min(reqWidth, reqHeight);
                // maxWH is the requested pixel count, not a side length.
                final int maxWH = reqHeight * reqWidth; // max image size

                final double w = options.outWidth;
                final double h = options.outHeight;

                // Take a 1000x800 image at 200x200: maxNumOfPixels = ceil(sqrt(800000 / 40000)) =
                // 5 and minSideLength = min(5, 4) = 4, so 5 is used.
                final int maxNumOfPixels = (maxWH == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxWH));
                final int minSideLength = (minWH == -1) ? 128 : (int) Math.min(Math.floor(w / minWH),
                        Math.floor(h / minWH));

                inSampleSize = minSideLength;
                if (minSideLength < maxNumOfPixels) {
                    inSampleSize = maxNumOfPixels;
                } else if (maxWH == -1 && minWH == -1) {
                    inSampleSize = 1;
                } else if (minWH == -1) {
                    inSampleSize = maxNumOfPixels;
                }

                // Values up to 8 round up to a power of two and larger ones to a multiple of 8: 5
                // becomes 8, 13 becomes 16.
                if (inSampleSize <= 8) {
                    int roundedSampleSize = 1;
                    while (roundedSampleSize < inSampleSize) {
                        roundedSampleSize <<= 1;
                    }
                    inSampleSize = roundedSampleSize;
                } else {
                    inSampleSize = (inSampleSize + 7) / 8 * 8;
                }
            } else {
                // Take a 2000x1000 image at 300x300: the halves are 1000 and 500, both above 300,
                // so the size doubles to 2; then 250 is not above 300 and the loop stops.
                if (height > reqHeight || width > reqWidth) {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // Double inSampleSize while both halved sides stay larger than requested.
                    while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                        inSampleSize *= 2;
                    }

                    // This offers some additional logic in case the image has a strange aspect ratio.
                    // For example, a panorama may have a much larger width than height. In these cases
                    // the total pixels might still end up being too large, so keep raising the
                    // inSampleSize until the decoded image stays within the pixel limit.
                    long totalPixels = (long) width * height / ((long) inSampleSize * inSampleSize);

                    // At most twice the requested number of pixels.
                    final long maxTotalPixels = reqWidth * reqHeight * 2;

                    // Continuing the example, totalPixels starts at 2,000,000 / 4 = 500,000
                    // against a limit of 300 * 300 * 2 = 180,000. It quarters with each doubling and
                    // ends at inSampleSize 4 with 125,000.
                    while (totalPixels > maxTotalPixels) {
                        inSampleSize *= 2;
                        totalPixels /= 4;
                    }
                }
            }

            // Keep the long side within the max texture size
            if (maxTextureSize > 0) {
                // This applies on top of the earlier result: a 5000-pixel long side with a limit
                // of 4096 and inSampleSize 1 ends at 2, giving 2500.
                final int longSide = Math.max(height, width);
                if (longSide > maxTextureSize) {
                    if (LibConfig.tracing)  FileLogger.warn(logTag, "Ensuring the long side be shorter than the max texture size...");
                    while ((longSide / inSampleSize) > maxTextureSize) {
                        inSampleSize *= 2;
                    }
                }
            }

            if (LibConfig.tracing) {
                FileLogger.warn(logTag, "Bitmap size: " + height + "*" + width + ", request: " + reqHeight + "*" + reqWidth
                        + "; inSampleSize: " + inSampleSize);
            }
        }
        return inSampleSize;
    }

    /**
     * <p>Decode and sample down a bitmap from Uri to the requested width and height.</p>
     * 
     * @param context           The context
     * @param uri               The local URI, like {@code file:///mnt/sdcard/image0101.jpg}
     * @param reqWidth          The requested width of the resulting bitmap
     * @param reqHeight         The requested height of the resulting bitmap
     * @param displayOptions    The display options requested
     * @return                  A bitmap sampled down from the original with the same aspect ratio and dimensions
     *                          that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromUri(final Context context, final Uri uri,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions) {
        return decodeBitmapFromUri(context, uri, reqWidth, reqHeight, displayOptions, true);
    }

    /**
     * <p>Decode and sample down a bitmap from Uri to the requested width and height.</p>
     * 
     * @param context           The context
     * @param uri               The local URI, like {@code file:///mnt/sdcard/image0101.jpg}
     * @param reqWidth          The requested width of the resulting bitmap
     * @param reqHeight         The requested height of the resulting bitmap
     * @param displayOptions    The display options requested
     * @param sampleToTarget    if inSampleSize will up to reqSize
     * @return                  A bitmap sampled down from the original with the same aspect ratio and dimensions
     *                          that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromUri(final Context context, final Uri uri,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions, boolean sampleToTarget) {
        return decodeUriInternal(context, uri, reqWidth, reqHeight, displayOptions, sampleToTarget);
    }

    /**
     * Decode and sample down a bitmap from resources to the requested width and height.
     * 
     * @param res The resources object containing the image data
     * @param resId The resource id of the image data
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromResource(final Resources res, final int resId,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions) {
        return decodeBitmapFromResource(res, resId, reqWidth, reqHeight, displayOptions, true);
    }

    public static Bitmap decodeBitmapFromResource(final Resources res, final int resId,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions, boolean sampleToTarget) {
        Bitmap result = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        // The bounds pass allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, sampleToTarget);

            // inBitmap reuse needs API 11. It is set after inSampleSize, so findReusableBitmap
            // receives options that already carry the sample size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setInBitmap(options, displayOptions);
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            result = BitmapFactory.decodeResource(res, resId, options);
        } catch (final OutOfMemoryError e) {
            FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
            result = null;
        } catch (Exception ex) {
            FileLogger.warn(logTag, "Failed to load bitmap from resource [" + resId + "]: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Decode and sample down a bitmap from a file input stream to the requested width and height.
     * 
     * @param fileDescriptor The file descriptor to read from
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromDescriptor(final FileDescriptor fileDescriptor,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions) {
        Bitmap result = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        options.inJustDecodeBounds = true;

        try {
            // This is the bounds pass. The two-argument overload below always uses the exact,
            // power-of-two branch.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setInBitmap(options, displayOptions);
            }
    
            result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (final OutOfMemoryError e) {
            FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
            result = null;
        } catch (Exception ex) {
            FileLogger.warn(logTag, "Failed to load bitmap from FileDescriptor: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Decode and sample down a bitmap from a InputStream to the requested width and height.
     * 
     * @param is InputStream
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromStream(final InputStream is, final int reqWidth, final int reqHeight,
            final DisplayOptions displayOptions) {
        Bitmap result = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        options.inJustDecodeBounds = true;

        try {
            // The caller owns the stream; it is not closed here.
            final byte[] data = readAllBytes(is);
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setInBitmap(options, displayOptions);
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
    
            result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception ex) {
            FileLogger.warn(logTag, "Failed to load bitmap from stream: " + ex.getMessage());
        } catch (final OutOfMemoryError e) {
            FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
            result = null;
        }

        return result;
    }

    /**
     * <p>Decode and sample down a bitmap from a file to the requested width and height.</p>
     *
     * @param filename The full path of the file to decode
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromFile(final String filename,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions) {
        return decodeBitmapFromFile(filename, reqWidth, reqHeight, displayOptions, true);
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     * 
     * @param filename The full path of the file to decode
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @param sampleToIn  if inSampleSize will up to reqSize
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeBitmapFromFile(final String filename,
            final int reqWidth, final int reqHeight, final DisplayOptions displayOptions, boolean sampleToIn) {
        Bitmap result = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        options.inJustDecodeBounds = true;

        // Any error, out-of-memory included, is caught as Throwable and yields null.
        try {
            BitmapFactory.decodeFile(filename, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, sampleToIn);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setInBitmap(options, displayOptions);
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            result = BitmapFactory.decodeFile(filename, options);
        } catch (final Throwable t) {
            FileLogger.warn(logTag, "Failed to load bitmap from File [" + filename + "]: " + t.getMessage());
            result = null;
        }

        return result;
    }

    private static byte[] readAllBytes(final InputStream is) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setInBitmap(final Options options, final DisplayOptions displayOptions) {
        // If we're running on Honeycomb or newer, try to use inBitmap
        options.inMutable = true;

        // inMutable is set even when displayOptions is null or no reusable bitmap is found.
        if (displayOptions != null) {
            final Bitmap inBitmap = displayOptions.findReusableBitmap(options);

            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Decode and sample down a bitmap from Uri to the requested width and height.
     * @param context The context
     * @param uri The Uri pointing to the image
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @param sampleToTarget  if inSampleSize will up to reqSize
     */
    private static Bitmap decodeUriInternal(final Context context, final Uri uri, final int reqWidth, final int reqHeight,
            final DisplayOptions displayOptions, boolean sampleToTarget) {
        InputStream inputStream = null;
        Bitmap result = null;

        // To avoid out of memory exceptions, first decode the image with inJustDecodeBounds=true
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);

            // Now that we know the dimensions of the image, determine the sample size
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, sampleToTarget);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setInBitmap(options, displayOptions);
            }
    
            // Now simply decode the image using the sample size
            options.inJustDecodeBounds = false;
            if (inputStream != null) {
                FileUtils.closeQuietly(inputStream);
            }
            // The bounds pass consumed the first stream, so the URI is opened again for the full
            // decode; finally closes this second stream.
            inputStream = context.getContentResolver().openInputStream(uri);
            result = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception ex) {
            FileLogger.warn(logTag, "Failed to load bitmap from [" + uri + "]: " + ex.getMessage());
        } catch (final OutOfMemoryError e) {
            FileLogger.warn(logTag, "System is low on memory. Please consider running garbage collection");
            result = null;
        } finally {
            if (inputStream != null) {
                FileUtils.closeQuietly(inputStream);
            }
        }

        return result;
    }

    /**
     * Decodes a bitmap from a string data source; this base version returns null.
     */
    protected Bitmap processFile(String data, int imageWidth, int imageHeight, String targetFile) {
        return null;
    }

    @Override
    protected final Bitmap processObject(final Object data, final int imageWidth, final int imageHeight, String targetFile) {
        // An existing targetFile takes precedence over data; if it fails to decode, data is used
        // instead.
        if (!TextUtils.isEmpty(targetFile) && new File(targetFile).exists()) {
            Bitmap result = decodeBitmapFromFile(targetFile, imageWidth, imageHeight, displayOptions);
            if (result != null) {
                return result;
            }
        }

        Bitmap result = null;
        // Types not listed below yield null.
        if (data instanceof Integer) {
            // This equals the Integer's int value.
            int resId = Integer.parseInt(String.valueOf(data));
            result = decodeBitmapFromResource(resources, resId, imageWidth, imageHeight, displayOptions);
        } else if (data instanceof String) {
            // The base processFile returns null; HttpImageFetcher overrides it.
            result = processFile(String.valueOf(data), imageWidth, imageHeight, targetFile);
        } else if (data instanceof FileDescriptor) {
            result = decodeBitmapFromDescriptor((FileDescriptor)data, imageWidth, imageHeight, displayOptions);
        } else if (data instanceof Uri) {
            Uri uri = (Uri) data;
            result = decodeBitmapFromUri(context, uri, imageWidth, imageHeight, displayOptions);
        } else if (data instanceof InputStream) {
            InputStream inputStream = (InputStream)data;
            // The stream is left open for the caller.
            result = decodeBitmapFromStream(inputStream, imageWidth, imageHeight, displayOptions);
        }
        return result;
    }

    @Override
    protected final Bitmap processObject(final Object data, String targetFile) {
        // This uses the size given at construction.
        return processObject(data, imageWidth, imageHeight, targetFile);
    }

    /**
     * <p>When a target size is set, decodes the preloaded image resource again at that
     * size and replaces the cached bitmap with it; otherwise the base version is used.</p>
     * 
     * @param preloadResId The preloaded image resource.
     */
    @Override
    public final void setImageSize(final int preloadResId) {
        // Both sides must be positive; otherwise ImageWorker's version handles it.
        if (imageHeight > 0 && imageWidth > 0) {
            // The previous preload bitmap is not recycled: views of pending loads may still draw
            // it. If the new decode fails, cachedBitmap is null.
            if (cachedBitmap != null) {
                cachedBitmap = null;
            }
            cachedBitmap = decodeBitmapFromResource(resources, preloadResId, imageWidth, imageHeight, displayOptions);
            // imageSize records the resource id.
            imageSize = preloadResId;
            onPreloadBitmapChanged();
        } else {
            super.setImageSize(preloadResId);
        }
    }
}
