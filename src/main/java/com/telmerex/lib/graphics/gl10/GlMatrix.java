package com.telmerex.lib.graphics.gl10;

import android.opengl.Matrix;

/**
 * A 4x4 GL model-view matrix, column-major as glMultMatrixf takes it. Each operation multiplies
 * onto the right of the current matrix, so the last one given applies to a vertex first.
 */
public final class GlMatrix {
    private final float[] values = new float[16];

    public GlMatrix() {
        setIdentity();
    }

    /**
     * Resets to identity.
     */
    public final void setIdentity() {
        Matrix.setIdentityM(values, 0);
    }

    /**
     * Scales by sx and sy.
     */
    public final void scale(float sx, float sy) {
        Matrix.scaleM(values, 0, sx, sy, 1f);
    }

    /**
     * Rotates by degrees about the z axis.
     */
    public final void rotate(float degrees) {
        Matrix.rotateM(values, 0, degrees, 0f, 0f, 1f);
    }

    /**
     * Translates by tx and ty (GL units, y up).
     */
    public final void translate(float tx, float ty) {
        Matrix.translateM(values, 0, tx, ty, 0f);
    }

    /**
     * @return the 16 values, for glMultMatrixf
     */
    public final float[] getValues() {
        return values;
    }
}
