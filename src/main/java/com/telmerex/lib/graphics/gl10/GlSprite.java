package com.telmerex.lib.graphics.gl10;

/**
 * A texture drawn as several quads, such as a nine-patch: two sets of quads, each with its own
 * texture coordinates, laid out for one destination rectangle.
 */
public interface GlSprite extends GlRenderable {

    /**
     * Lays the quads out for the destination rectangle (screen coordinates).
     */
    void setRect(float x, float y, float width, float height);

    /**
     * @return true when the texture is split into quads; otherwise it is drawn whole
     */
    boolean isSplit();

    /**
     * @return the first set of quads, 8 floats each
     */
    float[][] getStretchedQuads();

    /**
     * @return the texture coordinates of quad index of the first set
     */
    float[] getStretchedUv(int index);

    /**
     * @return the second set of quads, 8 floats each
     */
    float[][] getFixedQuads();

    /**
     * @return the texture coordinates of quad index of the second set
     */
    float[] getFixedUv(int index);
}
