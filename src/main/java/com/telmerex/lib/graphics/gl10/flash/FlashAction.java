package com.telmerex.lib.graphics.gl10.flash;

import android.graphics.Matrix;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;

import javax.microedition.khronos.opengles.GL10;

/**
 * One action of a FlashSpriteBase: its frames, and for every frame the images drawn with their
 * affine matrix and alpha. The per-element arrays are flat over all frames; the elements of frame
 * j are [frameStarts[j], frameStarts[j + 1]).
 */
final class FlashAction {
    /** Current frame. */
    int frameIndex;
    /** Box of each frame: x, y, width, height, relative to the action's origin. */
    float[][] points;
    /** Rectangles (x, y, width, height, ...) given with each frame; null for none. */
    float[][][] pointGroups;
    /** Density flags of the images, shared by every action of the sprite. */
    int[] clipRects;
    /** Image index of each element (an entry of textureIndices from engine 32 on). */
    short[] spriteIds;
    /** First element of each frame, plus the element count at the end. */
    int[] frameStarts;
    /** Alpha of each element; null when all are opaque. */
    float[] alphas;
    /** Six values per element in the order of Matrix's first six slots. */
    float[] matrixData;
    /** Engine version; from 32 on, elements are regions of the images. */
    int drawMode;
    /** From engine 32: image of each region. */
    byte[] textureIndices;
    /** From engine 32: offset of each region's u, v, width, height in params of its image. */
    short[] paramOffsets;
    /** From engine 32: per image, the regions as u, v, width, height in texture units. */
    float[][] params;
    /** Whether the images keep their bitmaps after upload. */
    boolean reverse;

    private final Matrix elementMatrix = new Matrix();
    private final float[] values = new float[9];

    void initFrames(int count) {
        points = new float[count][];
        pointGroups = new float[count][][];
        frameIndex = 0;
    }

    void setPoint(int frame, float[] box) {
        points[frame] = box;
    }

    void setPointGroup(int frame, float[][] group) {
        pointGroups[frame] = group;
    }

    int getFrameCount() {
        return points == null ? 0 : points.length;
    }

    int getFrame() {
        return frameIndex;
    }

    /**
     * Frames outside the action are clamped to its first or last frame.
     */
    void setFrame(int frame) {
        int count = getFrameCount();
        if (frame >= count) {
            frame = count - 1;
        }
        frameIndex = frame < 0 ? 0 : frame;
    }

    /**
     * Advances one frame, going back to the first after the last.
     */
    void nextFrame() {
        int count = getFrameCount();
        frameIndex = count > 0 ? (frameIndex + 1) % count : 0;
    }

    /**
     * Shares the frame data of other (it is never changed after loading) and takes its frame.
     */
    void copyFrom(FlashAction other) {
        frameIndex = other.frameIndex;
        points = other.points;
        pointGroups = other.pointGroups;
        clipRects = other.clipRects;
        spriteIds = other.spriteIds;
        frameStarts = other.frameStarts;
        alphas = other.alphas;
        matrixData = other.matrixData;
        drawMode = other.drawMode;
        textureIndices = other.textureIndices;
        paramOffsets = other.paramOffsets;
        params = other.params;
        reverse = other.reverse;
    }

    void release() {
        points = null;
        pointGroups = null;
        clipRects = null;
        spriteIds = null;
        frameStarts = null;
        alphas = null;
        matrixData = null;
        textureIndices = null;
        paramOffsets = null;
        params = null;
    }

    /**
     * Draws the current frame with its origin at (x, y): every element goes through its own
     * matrix, then through drawMatrix (the sprite's scale, flip and rotation).
     */
    void draw(GL10 gl, GlCanvas canvas, GlRenderable[] images, Matrix drawMatrix, float alpha, float x, float y) {
        if (images == null || frameStarts == null || frameIndex + 1 >= frameStarts.length) {
            return;
        }
        for (int k = frameStarts[frameIndex]; k < frameStarts[frameIndex + 1]; k++) {
            int m = k * 6;
            values[Matrix.MSCALE_X] = matrixData[m];
            values[Matrix.MSKEW_X] = matrixData[m + 1];
            values[Matrix.MTRANS_X] = matrixData[m + 2];
            values[Matrix.MSKEW_Y] = matrixData[m + 3];
            values[Matrix.MSCALE_Y] = matrixData[m + 4];
            values[Matrix.MTRANS_Y] = matrixData[m + 5];
            values[Matrix.MPERSP_0] = 0;
            values[Matrix.MPERSP_1] = 0;
            values[Matrix.MPERSP_2] = 1;
            elementMatrix.setValues(values);
            if (drawMatrix != null) {
                elementMatrix.postConcat(drawMatrix);
            }
            float elementAlpha = alphas == null ? alpha : alpha * alphas[k];
            int id = spriteIds[k];
            if (drawMode < 32) {
                GlRenderable image = id < images.length ? images[id] : null;
                if (image != null) {
                    canvas.drawTextureMatrix(gl, image, elementMatrix, -x, -y, 1f, elementAlpha);
                }
            } else {
                int t = textureIndices[id];
                GlRenderable image = t < images.length ? images[t] : null;
                if (image != null) {
                    if (!image.isLoaded()) {
                        image.render(gl);
                    }
                    float[] region = params[t];
                    int o = paramOffsets[id];
                    canvas.drawTextureMatrix(gl, image.getTextureId(), elementMatrix, region[o], region[o + 1],
                            region[o + 2], region[o + 3], -x, -y, region[o + 2] * image.getWidth(),
                            region[o + 3] * image.getHeight(), elementAlpha);
                }
            }
        }
    }
}
