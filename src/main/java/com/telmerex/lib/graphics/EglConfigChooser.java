package com.telmerex.lib.graphics;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first EGL config that has at least the sizes of an attribute list
 * ({@link EglConfigs}).
 */
public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private final int[] attributes;

    public EglConfigChooser(int[] attributes) {
        this.attributes = attributes;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("No EGL config matches the attributes");
        }
        return configs[0];
    }
}
