package com.telmerex.lib.graphics;

import javax.microedition.khronos.egl.EGL10;

/**
 * EGL attribute lists for {@link EglConfigChooser}.
 */
public class EglConfigs {

    /** An opaque RGB 565 surface with a 16-bit depth buffer. */
    public static final int[] defaultConfigs = {
            EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
            EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

    /** An RGBA 8888 surface (see-through where alpha is low) with a 16-bit depth buffer. */
    public static final int[] TRANSLUCENT = {
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

    protected EglConfigs() {
    }
}
