/*
 * Builds a full circle of 90 points, one every 4 degrees and scaled by a radius, and draws it
 * through GlCanvas.drawCircleBuffer with a stored RGBA color. build passes the points through
 * GlScreen.convertToGl and copies them into a direct native-order buffer. The ready flag keeps
 * draw from running before build has finished.
 */
package com.telmerex.lib.graphics.gl10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GLCircleFan {
    // cos and negated sin, 4 degrees apart
    private static float[] table;
    static {
        // Entry k holds 4(k+1) degrees because the angle advances before each write, so the 90
        // entries end at 360.
        table = new float[180];
        float angle = 0f;
        for (short i = 0; i < 180; i += 2) {
            angle += 0.06981317F;
            table[i] = (float) Math.cos(angle);
            table[i + 1] = -(float) Math.sin(angle);
        }
    }

    private float[] vertices = new float[180];
    private float angle;
    private float centerY;
    private float depth;
    private float[] color = new float[4];
    private FloatBuffer buffer;
    private boolean ready = false;

    public GLCircleFan() {
    }

    public GLCircleFan(float radius) {
        build(radius, 100, 100);
        GlScreen.setArgbColor(color, 0xFFFFFFFF);
    }


    public final void release() {
        color = null;
        buffer.clear();
        vertices = null;
    }

    public final void build(float radius, float dy, float depth) {
        ready = false;
        // The field named angle receives the radius.
        this.angle = radius;
        for (short i = 0; i < 180; i += 2) {
            vertices[i] = table[i] * radius;
            vertices[i + 1] = -table[i + 1] * radius;
        }
        this.centerY = dy;
        this.depth = depth;

        GlScreen.convertToGl(vertices);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        buffer = byteBuffer.asFloatBuffer();
        buffer.put(vertices);
        buffer.position(0);
        ready = true;
    }

    public final void setColor(float alpha, float red, float green, float blue) {
        // Arguments arrive alpha first but are stored as red, green, blue, alpha.
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy) {
        float[] fillColor = this.color;
        if (ready) {
            canvas.drawCircleBuffer(gl, dx, dy, fillColor, buffer);
        }
    }
}
