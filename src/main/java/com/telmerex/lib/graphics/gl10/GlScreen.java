package com.telmerex.lib.graphics.gl10;

/**
 * Screen size and the mapping from screen coordinates (origin top left, y down) to the GL
 * coordinates of the orthographic projection (origin at the centre, y up).
 * <p>
 * designWidth/designHeight are the pixel size the renderer was made for; width/height the size of
 * the coordinate space the scenes draw in; screenWidth/screenHeight the size of the surface
 * actually given by onSurfaceChanged. scale turns a surface y into a scene y.
 */
public final class GlScreen {
    public static int designWidth;
    public static int designHeight;
    public static int width;
    public static int height;
    public static float halfWidth;
    public static float halfHeight;
    public static float orthoHalfWidth;
    public static float orthoHalfHeight;
    public static short screenWidth;
    public static short screenHeight;
    /** Scene height over surface height. */
    public static float scale = 1f;
    /** Surface height over scene height. */
    public static float heightZoom = 1f;

    private GlScreen() {
    }

    public static void setScreenSize(int w, int h) {
        designWidth = w;
        designHeight = h;
        width = w;
        height = h;
        halfWidth = w / 2f;
        halfHeight = h / 2f;
        orthoHalfWidth = halfWidth;
        orthoHalfHeight = halfHeight;
        screenWidth = (short) w;
        screenHeight = (short) h;
    }

    /**
     * Recomputes scale and heightZoom from the scene height and the surface height.
     */
    public static void updateScale() {
        if (screenHeight > 0 && height > 0) {
            scale = (float) height / screenHeight;
            heightZoom = (float) screenHeight / height;
        } else {
            scale = 1f;
            heightZoom = 1f;
        }
    }

    /**
     * Converts x,y pairs in place from screen to GL coordinates: (0,0) becomes
     * (-halfWidth, halfHeight).
     */
    public static void convertToGl(float[] xy) {
        for (int i = 0; i + 1 < xy.length; i += 2) {
            xy[i] = xy[i] - halfWidth;
            xy[i + 1] = halfHeight - xy[i + 1];
        }
    }

    /**
     * Adds dx to every x and dy to every y of the x,y pairs.
     */
    public static void offsetVertices(float[] xy, float dx, float dy) {
        for (int i = 0; i + 1 < xy.length; i += 2) {
            xy[i] += dx;
            xy[i + 1] += dy;
        }
    }

    /**
     * Fills color with an opaque 0xRRGGBB.
     */
    public static void setArgbColor(float[] color, int rgb) {
        color[0] = ((rgb >> 16) & 0xff) / 255f;
        color[1] = ((rgb >> 8) & 0xff) / 255f;
        color[2] = (rgb & 0xff) / 255f;
        color[3] = 1f;
    }

    /**
     * Fills color with 0xAARRGGBB (straight, not premultiplied).
     */
    public static void setAlpha(float[] color, int argb) {
        setColor(color, ((argb >>> 24) & 0xff) / 255f, argb);
    }

    /**
     * Fills color with 0xRRGGBB at the given alpha (straight, not premultiplied).
     */
    public static void setColor(float[] color, float alpha, int rgb) {
        color[0] = ((rgb >> 16) & 0xff) / 255f;
        color[1] = ((rgb >> 8) & 0xff) / 255f;
        color[2] = (rgb & 0xff) / 255f;
        color[3] = alpha;
    }
}
