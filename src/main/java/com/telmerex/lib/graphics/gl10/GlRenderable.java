package com.telmerex.lib.graphics.gl10;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap that is uploaded as one GL texture. Every implementation is also a MemObject, so
 * MemoryPool can count and free it.
 */
public interface GlRenderable {

    /**
     * @return the GL texture name, or -1 while none is assigned
     */
    int getTextureId();

    /**
     * Sets the GL texture name, as MemoryPool does when it hands out new names after the GL
     * context was lost. -1 marks the texture as not uploaded.
     */
    void setTextureId(int textureId);

    /**
     * Uploads the bitmap, taking a new texture name when none is assigned.
     */
    void render(GL10 gl);

    /**
     * Uploads the bitmap again into the texture name already assigned, decoding it again first
     * when it was dropped after the last upload.
     */
    void loadTexture(GL10 gl);

    /**
     * Uploads the bitmap; the flag drops the bitmap after the upload.
     */
    void uploadBitmap(GL10 gl, boolean dropBitmap);

    boolean isLoaded();

    /**
     * @return true when the bitmap is kept after each upload (see setKeepBitmap)
     */
    boolean isBitmapKept();

    /**
     * @return true while a bitmap is held that has not been dropped
     */
    boolean hasBitmap();

    /**
     * @return true once the bitmap was recycled
     */
    boolean isRecycled();

    int getWidth();

    int getHeight();

    /**
     * Drops the texture and the bitmap and takes the object out of the pool, so it can be filled
     * again.
     */
    void reset();

    /**
     * @param keepBitmap true keeps the bitmap after each upload, for a texture that cannot be
     *            decoded again
     */
    void setKeepBitmap(boolean keepBitmap);

    void setBitmap(Bitmap bitmap);
}
