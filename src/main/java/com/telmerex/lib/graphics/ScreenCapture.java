package com.telmerex.lib.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Captures the lock screen's GL frame.
 */
public final class ScreenCapture {

    private ScreenCapture() {
    }

    /** @return the w x h pixels from row y, as GL gives them; see {@link PixelUtils#convertPixels} */
    public static int[] capture(int y, int w, int h, GL10 gl) {
        return PixelUtils.readPixels(y, w, h, gl);
    }
}
