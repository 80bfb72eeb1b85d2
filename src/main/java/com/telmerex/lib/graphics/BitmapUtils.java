package com.telmerex.lib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loading, saving, scaling and blurring bitmaps.
 */
public final class BitmapUtils {
    private static final String logTag = LibConfig.logTagPrefix + "BitmapUtils";

    /** Blur radius of {@link #blur(Bitmap)}. */
    private static final int BLUR_RADIUS = 12;

    /** {@link #blurDownsampled} blurs the image at this fraction of its size. */
    private static final int DOWNSAMPLE = 4;

    private BitmapUtils() {
    }

    /** @return the drawable resource decoded as a bitmap, or null */
    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }


    /** @return the image at path in the app's assets, or null when it cannot be read */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            FileLogger.warn(logTag, "No asset image " + path);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes the bitmap to file, as PNG when the name ends with ".png", else as JPEG.
     * @return whether it was written
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean png = file.getName().toLowerCase().endsWith(".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            FileLogger.warn(logTag, "Failed to save " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }


    /** @return the bitmap scaled to width x height */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * @return the bitmap scaled to cover width x height, with what overflows cut off equally on
     *         both sides
     */
    public static Bitmap scaleCrop(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcW = Math.round(width / scale);
        int srcH = Math.round(height / scale);
        int left = (bitmap.getWidth() - srcW) / 2;
        int top = (bitmap.getHeight() - srcH) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcW, top + srcH), new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** @return a blurred copy of the bitmap */
    public static Bitmap blur(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        stackBlurPixels(pixels, BLUR_RADIUS, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs a quarter-size copy of the bitmap, which is quicker and blurs more.
     * @param keepSize true to scale the result back to the bitmap's size
     */
    public static Bitmap blurDownsampled(Bitmap bitmap, boolean keepSize) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, bitmap.getWidth() / DOWNSAMPLE);
        int h = Math.max(1, bitmap.getHeight() / DOWNSAMPLE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap blurred = blur(small);
        if (small != bitmap) {
            small.recycle();
        }
        if (!keepSize) {
            return blurred;
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * Blurs ARGB pixels in place with a stack blur (a box blur weighted like a tent).
     * @param pix pixels of a w x h image, row after row
     */
    public static void stackBlurPixels(int[] pix, int radius, int w, int h) {
        if (radius < 1 || w < 1 || h < 1) {
            return;
        }
        final int wm = w - 1;
        final int hm = h - 1;
        final int div = radius + radius + 1;
        final int[] r = new int[w * h];
        final int[] g = new int[w * h];
        final int[] b = new int[w * h];
        final int[] a = new int[w * h];
        final int[] vmin = new int[Math.max(w, h)];
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        final int[] dv = new int[256 * divsum];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / divsum;
        }
        final int[][] stack = new int[div][4];
        final int r1 = radius + 1;
        int yi = 0;
        int yw = 0;

        for (int y = 0; y < h; y++) {
            int rin = 0, gin = 0, bin = 0, ain = 0, rout = 0, gout = 0, bout = 0, aout = 0;
            int rsum = 0, gsum = 0, bsum = 0, asum = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                sir[3] = (p >>> 24) & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                asum += sir[3] * rbs;
                if (i > 0) {
                    rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                } else {
                    rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                a[yi] = dv[asum];
                rsum -= rout; gsum -= gout; bsum -= bout; asum -= aout;
                int stackstart = stackpointer - radius + div;
                int[] sir = stack[stackstart % div];
                rout -= sir[0]; gout -= sir[1]; bout -= sir[2]; aout -= sir[3];
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                sir[3] = (p >>> 24) & 0xff;
                rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                rsum += rin; gsum += gin; bsum += bin; asum += ain;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                rin -= sir[0]; gin -= sir[1]; bin -= sir[2]; ain -= sir[3];
                yi++;
            }
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            int rin = 0, gin = 0, bin = 0, ain = 0, rout = 0, gout = 0, bout = 0, aout = 0;
            int rsum = 0, gsum = 0, bsum = 0, asum = 0;
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                sir[3] = a[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                asum += a[yi] * rbs;
                if (i > 0) {
                    rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                } else {
                    rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                pix[yi] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= rout; gsum -= gout; bsum -= bout; asum -= aout;
                int stackstart = stackpointer - radius + div;
                int[] sir = stack[stackstart % div];
                rout -= sir[0]; gout -= sir[1]; bout -= sir[2]; aout -= sir[3];
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                sir[3] = a[p];
                rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                rsum += rin; gsum += gin; bsum += bin; asum += ain;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                rin -= sir[0]; gin -= sir[1]; bin -= sir[2]; ain -= sir[3];
                yi += w;
            }
        }
    }
}
