/*
 * Builds a circle or arc as a GL vertex fan from a shared table of one-degree steps and draws it
 * through GlCanvas. The constructor, init followed by build(), or the five-value build fills
 * vertices with a center point and 360 rim points. It then passes them through
 * GlScreen.convertToGl and copies them into a direct float buffer. draw rewrites the start of that
 * buffer and passes a vertex count derived from the requested angle. After release, build and draw
 * both read the nulled arrays and throw.
 */
package com.telmerex.lib.graphics.gl10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shape of circle represents with gl10 api
 * 
 */
public final class GLCircle {
    // cos and negated sin for each degree
    private static float[] table;
    static {
        // Entry k, floats 2k and 2k+1, holds (k+1) degrees because angle advances before the first
        // write; the 361 entries let build index j from 0 to 360.
        table = new float[722];
        float angle = 0f;
        for (short i = 0; i < 722; i += 2) {
            angle += 0.017453292F;
            table[i] = (float) Math.cos(angle);
            table[i + 1] = -(float) Math.sin(angle);
        }
    }

    private float[] vertices = new float[722];
    private FloatBuffer buffer;
    private float angle;
    private float centerY;
    private float depth;
    private float[] color = new float[4];

    private final float scale = 1;

    public GLCircle() {
    }

    private float radius;
    private float from;

    /**
     * Keeps the shape's values for build(); each means what it means in the five-value build.
     */
    public final void init(float radius, float dy, float depth, float from, float angle) {
        this.radius = radius;
        this.centerY = dy;
        this.depth = depth;
        this.from = from;
        this.angle = angle;
    }

    /**
     * Before any init call all kept values are 0, and from 0 is not above 0, so the rim winds with
     * j falling from 0 and wrapping to 359.
     */
    public final void build() {
        build(radius, centerY, depth, from, angle);
    }

    /**
     * Builds the circle shape starting at 90 degrees
     */
    public GLCircle(float radius, float dy, float depth) {
        build(radius, dy, depth, 90f, 180f);
    }

    /**
     * @param from start angle in degrees, its sign selects the winding direction
     * @param angle indicate range of the section
     */
    public final void build(float radius, float dy, float depth, float from, float angle) {
        if (Math.abs(from) > 360) {
            from %= 360;
        }
        if (Math.abs(angle) > 360) {
            angle %= 360;
        }
        vertices[0] = 0;// center x
        vertices[1] = 0;// center y
        // The direction comes from the sign before normalizing; e.g. from -90 winds with j
        // falling, starting at 270 once 360 is added.
        boolean clockwise = from > 0;
        short i = 2;
        if (Math.abs(from) > 360) {
            from %= 360;
        }
        if (from < 0) {
            from += 360;
        }
        int j = (int) (Math.abs(from) / scale);
        while (i < 722) {
            // Only values outside 0..360 wrap, e.g. 361 becomes 1 and -1 becomes 359; 360 itself
            // is a valid entry.
            if (j < 0 || j > 360) {
                j = (j + 360) % 360;
            }
            // Negating the stored negated sine gives each rim point radius times (cos, sin) of its
            // angle.
            vertices[i] = table[j << 1] * radius;
            vertices[i + 1] = -table[(j << 1) + 1] * radius;
            i += 2;
            if (clockwise) {
                ++j;
            } else {
                --j;
            }
        }
        // radius and from are not stored here, so build() keeps using those given to init.
        this.angle = angle;
        this.centerY = dy;
        this.depth = depth;

        GlScreen.convertToGl(vertices);
        // init vertices buffer for gl.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        buffer = byteBuffer.asFloatBuffer();
        buffer.put(vertices);
        buffer.position(0);
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy, int color, float angle) {
        GlScreen.setArgbColor(this.color, color);
        if (Math.abs(angle) > 360) {
            angle %= 360;
        }
        // With scale 1, e.g. angle 180 gives vc 181, used both as the number of floats rewritten
        // at the buffer start and as the count passed to drawBuffer.
        int vc = (int) (Math.abs(angle) / scale) + 1;
        float[] fillColor = this.color;
        buffer.put(vertices, 0, vc);
        buffer.position(0);
        canvas.drawBuffer(gl, dx, dy, fillColor, vc, buffer);
    }

    public final void release() {
        color = null;
        buffer.clear();
        vertices = null;
    }

    public final void applyColor() {
        GlScreen.setArgbColor(color, 0);
    }
}
