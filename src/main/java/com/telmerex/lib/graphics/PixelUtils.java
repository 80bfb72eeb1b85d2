package com.telmerex.lib.graphics;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL frame and turns its pixels into the ARGB rows bitmaps take.
 */
public final class PixelUtils {

    private PixelUtils() {
    }

    /**
     * @return the w x h pixels of the frame from row y (counted from the bottom), as GL gives
     *         them: RGBA bytes, bottom row first
     */
    public static int[] readPixels(int y, int w, int h, GL10 gl) {
        IntBuffer buffer = IntBuffer.allocate(w * h);
        gl.glReadPixels(0, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        return buffer.array();
    }

    private static int toArgb(int p) {
        return (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
    }

    /** @return the GL pixels as ARGB, top row first */
    public static int[] convertPixels(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        for (int row = 0; row < h; row++) {
            int src = row * w;
            int dst = (h - 1 - row) * w;
            for (int x = 0; x < w; x++) {
                out[dst + x] = toArgb(pixels[src + x]);
            }
        }
        return out;
    }

    /** @return the GL pixels at half size (each 2x2 block averaged), as ARGB, top row first */
    public static int[] halfScale(int[] pixels, int w, int h) {
        int hw = w >> 1;
        int hh = h >> 1;
        int[] out = new int[hw * hh];
        for (int row = 0; row < hh; row++) {
            int dst = (hh - 1 - row) * hw;
            for (int x = 0; x < hw; x++) {
                int i = (row * 2) * w + x * 2;
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int p = toArgb(pixels[i + (k >> 1) * w + (k & 1)]);
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[dst + x] = ((a >> 2) << 24) | ((r >> 2) << 16) | ((g >> 2) << 8) | (b >> 2);
            }
        }
        return out;
    }

}
