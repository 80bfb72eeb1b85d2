/*
 * Draws 2D shapes and textured quads through the fixed-function OpenGL ES 1.0 pipeline, taking
 * screen-space coordinates that GlScreen.convertToGl turns into GL coordinates before most draws.
 * A typical draw fills one of the shared scratch arrays (vertexCoords, texCoords, color) and
 * copies it into a direct FloatBuffer created on first use. It then sets the model-view, the
 * current color and the client arrays, calls glDrawArrays, and switches that state off again.
 * Canvas state stays in force until a reset, clear or pop call: the summed translation, alpha
 * scale or override, tint, and a stack of pushed GlMatrix transforms. The scratch arrays and
 * buffers are shared, so calls must run one at a time on the thread that owns the GL context.
 */
package com.telmerex.lib.graphics.gl10;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * Canvas for Opengl ES 1.0
 */
public final class GlCanvas {
    /** 颜色值范围为0.0f-1.0f,数组是{red,green,blue,alpha} */
    private float[] color = new float[4];
    /** 点的坐标值 */
    private float[] pointCoords = new float[2];
    /** 画线的坐标值 */
    private float[] lineColor = new float[4];
    /** 三角形的的坐标值 */
    private float[] triangleCoords = new float[6];

    /**Scratch vertex array for when normal vertex arrays won't do */
    private float[] vertexCoords = new float[8];

    /** texCoords 要映射到具体的顶点 */
    private float[] texCoords = new float[8];
    /** 用于矩阵运算 */
    private float[] matrixValues = new float[9];

    /**
     * Sizes are in bytes, four per float: 8 bytes hold one x,y pair, 16 hold two, 24 hold three
     * and 32 hold four. The 32-byte vertex and texture-coordinate buffers therefore fit exactly
     * one quad of four vertices. Because each put starts at position 0, any array copied into
     * their float views must have at most eight elements, or put throws BufferOverflowException.
     */
    private ByteBuffer pointByteBuffer = ByteBuffer.allocateDirect(8);
    private ByteBuffer lineByteBuffer = ByteBuffer.allocateDirect(16);
    private ByteBuffer triangleByteBuffer = ByteBuffer.allocateDirect(24);
    private ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(32);
    private ByteBuffer texCoordByteBuffer = ByteBuffer.allocateDirect(32);

    /** 顶点缓冲区 */
    private FloatBuffer vertexBuffer;

    /** 纹理坐标缓冲区 */
    private FloatBuffer texCoordBuffer;

    /** 是否有透明度缩放 */
    private boolean hasAlphaScale;

    /** 透明度缩放值 */
    private float alphaScale;

    /** 是否有alpha混合的颜色 */
    private boolean hasAlphaOverride;

    /** 颜色值混合透明度 */
    private float alphaOverride;

    /** 是否有颜色过滤 */
    private boolean hasTint;

    /** 颜色值 */
     private int tintColor;

    /** 是否有平移 */
    private boolean hasTranslation;

    /** 距离移动 */
    private float translateX;

    /**
     * Holds the negated sum of the y values passed to translate, because the y axis is inverted
     * there. It is handed to glTranslatef unchanged.
     */
    private float translateY;

    /** 矩阵栈 */
    private Stack<GlMatrix> matrixStack = new Stack<GlMatrix>();

    /** 矩阵是否为激活 */
    private boolean matrixActive;

    /** 设置矩阵的缩放、旋转和平移 */
    public static void rotateAbout(GlMatrix matrix,float px,float py,float degrees,float sx,float sy) {

        // Works in a space centred on the screen with y pointing up. The pivot (px, py) is moved
        // into that space and turned by -degrees about the centre. The gap between the turned
        // pivot and the original, minus the shift that scaling alone gives, is divided by the
        // scale and passed to translate.
        float dx,dy,dist,ang,rx,ry;

        float radians = (float)Math.toRadians((double)degrees);

        // With halfWidth 240 and halfHeight 400, the pivot (340, 400) becomes (100, 0): 100 right
        // of the centre, and level with it.
        px = -(GlScreen.halfWidth-px);
        py = -(py-GlScreen.halfHeight);
        dist = (float)Math.abs(Math.sqrt(px*px + py*py));
        // Polar form of the pivot. The angle has the rotation subtracted, so with degrees 90 the
        // pivot (100, 0) gets ang -pi/2, which gives rx of about 0 and ry = -100.
        ang = (float)Math.atan2(py,px) - radians;

        rx = (float)Math.cos(ang)*dist;
        ry = (float)Math.sin(ang)*dist;

        // dx and dy are how far scaling alone moves the pivot. With sx = 2 and px = 100, dx = 200
        // - 100 = 100.
        dx = (px*sx)-px;
        dy = (py*sy)-py;

        matrix.scale(sx, sy);
        matrix.rotate(degrees);

        // A zero sx or sy gives an infinite or NaN offset here. With degrees 0 and sx = sy = 1, rx
        // = px, ry = py and dx = dy = 0, so translate receives (0, 0). The 90-degree example above
        // at unit scale receives (0 - 100 - 0, -100 - 0 - 0) = (-100, -100).
        matrix.translate((rx-px-dx)/sx,(ry-py-dy)/sy);

    }

    // ------------------------------------------------------------------------------------------
    // 基础功能函数.
    // ------------------------------------------------------------------------------------------
    /**
     * Reset / Disable Scissors
     */
    public static void disableScissor(GL10 gl) {
        // Ends the clipping that clipRect switches on. The scissor test otherwise stays enabled
        // for every later draw.
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    /**
     * Clear / Reset Translation
     */
    public final void resetTranslation() {
        // With the flag cleared, draws stop calling glTranslatef.
        this.translateX = 0f;
        this.translateY = 0f;
        this.hasTranslation = false;
    }

    /**
     * Add to the current Translation (y is inverted).
     *
     * @param x
     *            ScreenSpace float
     * @param y
     *            ScreenSpace float
     */
    public final void translate(float x, float y) {
        // Offsets add up: translate(10, 5) then translate(5, 5) stores translateX 15 and
        // translateY -10. The flag is recomputed, not just set, so offsets that sum back to
        // exactly zero, such as translate(10, 5) then translate(-10, -5), turn glTranslatef off
        // again.
        this.translateX += x;
        this.translateY -= y;
        this.hasTranslation = (translateX != 0.0f) || (translateY != 0.0f);
    }

    /**
     * Set Alpha Scaling.
     *
     * @param a
     *            float
     */
    public final void setAlphaScale(float a) {
        // Clamps to 0..1, so 1.3 becomes 1 and -0.2 becomes 0. Draws test hasAlphaScale before
        // hasAlphaOverride, so while a scale is set any override is skipped. resetAlpha or
        // resetAlphaScale clears it.
        if (a < 0) {
            alphaScale = 0;
        } else if (a > 1) {
            alphaScale = 1;
        } else {
            alphaScale = a;
        }
        this.hasAlphaScale = true;
    }

    /**
     * Set Tint Color via an integer containing an RGB value.
     *
     * @param rgbColor
     *            [0xRRGGBB]
     */
    public final void setTint(int rgbColor) {
        // Draws read only the low 24 bits, through the masks 0xff0000, 0x00ff00 and 0x0000ff, so
        // an alpha byte in rgbColor has no effect. Each channel becomes a multiplier of
        // channel/255: 0x80FF00 gives about 0.502, 1 and 0. clearTint turns the tint off.
        this.tintColor = rgbColor;
        this.hasTint = true;
    }


    /**
     * Fill a rect with black prior to drawing.
     *
     * @param gl
     *            GL10
     * @param alpha
     *            float
     */
    public final void fillScreen(GL10 gl, float alpha) {
        // Writes the shared color array as black with the given alpha. drawStripRect takes its
        // edges in the order x0, x1, y1, y0, so 0 and GlScreen.height are the two horizontal edges
        // and the quad covers the whole screen.
        color[3] = alpha;
        color[0] = 0;
        color[1] = 0;
        color[2] = 0;
        this.drawStripRect(gl, 0f, GlScreen.width, 0f, GlScreen.height, color);
    }

    /**
     * Draw Shadow
     *
     * @param gl
     *            GL10
     * @param x0
     *            ScreenSpace float
     * @param x1
     *            ScreenSpace float
     * @param y1
     *            ScreenSpace float
     */
    public final void drawShadowRect(GL10 gl, float x0, float x1, float y1) {
        // Black at half alpha. drawStripRect receives 0 as its left edge and x0 as its right edge,
        // with x1 and y1 in its two y slots.
        color[0] = 0;
        color[1] = 0;
        color[2] = 0;
        color[3] = 0.5f;
        this.drawStripRect(gl, 0f, x0, x1, y1, color);
    }

    /**
     * Clip Rect Function.
     *
     * @param gl
     *            GL10
     * @param x
     *            Virtual-Pixel
     * @param y
     *            Virtual-Pixel
     * @param width
     *            Virtual-Pixel
     * @param height
     *            Virtual-Pixel
     */
    public final void clipRect(GL10 gl, float x, float y, float width, float height) {
        // The scissor test stays on after this returns, for every later draw, until disableScissor
        // is called.
        gl.glEnable(GL10.GL_SCISSOR_TEST);

        // Scales each value by designWidth/width or designHeight/height. With width 1080 and
        // designWidth 720, x 540 becomes 360.
        x = (x * GlScreen.designWidth) / GlScreen.width;
        y = (y * GlScreen.designHeight) / GlScreen.height;
        width = (width * GlScreen.designWidth) / GlScreen.width;
        height = (height * GlScreen.designHeight) / GlScreen.height;

        // The int casts truncate toward zero, so a converted 12.9 becomes 12.
        int scissorX = (int)x;
        int scissorWidth = (int)width;
        int scissorHeight = (int)height;
        // glScissor measures y from the bottom of the window, so the top-based y is flipped. With
        // designHeight 1280, y 100 and height 200, scissorY is 1280 - 100 - 200 = 980.
        int scissorY = (int)(GlScreen.designHeight - y - scissorHeight);

        // The model-view is reset or kept, and translated, the same way the draw methods do it.
        // The scissor box itself is given in window coordinates, which the model-view does not
        // change.
        if(!matrixActive)
            gl.glLoadIdentity();

        if (this.hasTranslation)
            gl.glTranslatef(this.translateX, this.translateY, 0);

        gl.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
    }

    /**
     * Line Drawing Function
     *
     * @param gl
     *            GL10
     * @param x1
     *            ScreenSpace float
     * @param y1
     *            ScreenSpace float
     * @param x2
     *            ScreenSpace float
     * @param y2
     *            ScreenSpace float
     * @param lineWidth
     *            Virtual-Pixel
     * @param rgbColor
     *            int [0xRRGGBB] or [0xAARRGGBB]
     */
    public final void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float lineWidth, int rgbColor) {
        // The four floats of lineColor carry the two endpoints (x1, y1) and (x2, y2). They go
        // through GlScreen.convertToGl and into a new float view of lineByteBuffer, which holds
        // exactly those four floats.
        lineColor[0] = x1;
        lineColor[1] = y1;
        lineColor[2] = x2;
        lineColor[3] = y2;
        // The order must be set before asFloatBuffer, because a view takes the byte order its
        // buffer has when the view is created.
        lineByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = lineByteBuffer.asFloatBuffer();
        GlScreen.convertToGl(lineColor);
        buffer.put(lineColor);
        // Rewinds so GL reads from the first endpoint; the put left the position at 4.
        buffer.position(0);

        gl.glLineWidth(lineWidth);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        // With no GlMatrix pushed, the model-view is reset, so the translations of earlier draws
        // don't pile up. With one pushed, the current model-view is kept so the pushed transform
        // still applies.
        if(!matrixActive)
            gl.glLoadIdentity();

        if (this.hasTranslation)
            gl.glTranslatef(this.translateX, this.translateY, 0);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer);
        // setArgbColor fills the shared color array. The alpha scale then multiplies color[3], and
        // the override replaces it only when no scale is set.
        GlScreen.setArgbColor(color, rgbColor);

        if (hasAlphaScale) {
            color[3] *= alphaScale;
        } else if (hasAlphaOverride) {
            color[3] = alphaOverride;
        }
        // The tint multiplies the line's RGB channel by channel. With tint 0x80FF00, a color of
        // (1, 1, 1) becomes about (0.502, 1, 0).
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            float R = 1.0f * r / 255;
            float G = 1.0f * g / 255;
            float B = 1.0f * b / 255;

            if (R < 0.0f)
                R = 0.0f;
            else if (R > 1.0f)
                R = 1.0f;
            if (G < 0.0f)
                G = 0.0f;
            else if (G > 1.0f)
                G = 1.0f;
            if (B < 0.0f)
                B = 0.0f;
            else if (B > 1.0f)
                B = 1.0f;
            color[0] *= R;
            color[1] *= G;
            color[2] *= B;

        }
        // The color given to glColor4f is not premultiplied, so this draw blends by source alpha.
        // The last line restores GL_ONE, GL_ONE_MINUS_SRC_ALPHA, the mode that matches the
        // premultiplied colors the texture draws set.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(color[0], color[1], color[2], color[3]);

        // GL_LINE_STRIP with two vertices draws one segment.
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_POINT_SMOOTH);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Fill Rectangle
     *
     * @param gl
     *            GL10
     * @param x0
     *            ScreenSpace int
     * @param x1
     *            ScreenSpace int
     * @param y1
     *            ScreenSpace int
     * @param y0
     *            ScreenSpace int
     * @param rgbColor
     *            int [0xRRGGBB] or [0xAARRGGBB]
     */
    public final void fillRect(GL10 gl, float x0, float x1, float y1, float y0, int rgbColor) {
        // Edges come in the order x0, x1, y1, y0. The Rect and RectF overloads pass left, right,
        // top, bottom in those slots.
        GlScreen.setArgbColor(color, rgbColor);
        this.drawStripRect(gl, x0, x1, y1, y0, color);
    }

    /**
     * Draw a float buffer as a triangle fan.
     *
     * @param gl
     *            GL10
     * @param x
     *            X Drawing Position
     * @param y
     *            Y Drawing Position
     * @param color
     *            Color float[red,green,blue,alpha]
     * @param count
     *            Vertex Count float
     * @param vertices
     *            FloatBuffer
     */
    public final void drawBuffer(GL10 gl, float x, float y, float[] color, int count, FloatBuffer vertices) {
        // GL_MODULATE multiplies the texture color by the current color. This method does not
        // enable GL_TEXTURE_2D itself, so the fan takes the color set below.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        // Point smoothing, line smoothing and multisampling are enabled only for this draw and
        // switched off again at the end.
        gl.glEnable(GL10.GL_MULTISAMPLE);

        if(!matrixActive)
            gl.glLoadIdentity();

        // x is added and y is subtracted, matching the inverted y of translate. With no canvas
        // translation, (30, 40) becomes glTranslatef(30, -40, 0). Neither value goes through
        // convertToGl.
        if (hasTranslation) {
            gl.glTranslatef(translateX + x, translateY - y, 0);
        } else {
            gl.glTranslatef(x, -y, 0);
        }

        // The caller's color array is changed in place: its alpha and, with a tint, its RGB are
        // multiplied. Passing the same array again with alpha scale 0.5 therefore gives 0.5, then
        // 0.25, then 0.125 of the first alpha.
        if (this.hasAlphaScale) {
            color[3] *= alphaScale;
        } else if (this.hasAlphaOverride) {
            color[3] = this.alphaOverride;
        }
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            float R = 1.0f * r / 255;
            float G = 1.0f * g / 255;
            float B = 1.0f * b / 255;

            if (R < 0.0f)
                R = 0.0f;
            else if (R > 1.0f)
                R = 1.0f;
            if (G < 0.0f)
                G = 0.0f;
            else if (G > 1.0f)
                G = 1.0f;
            if (B < 0.0f)
                B = 0.0f;
            else if (B > 1.0f)
                B = 1.0f;
            color[0] *= R;
            color[1] *= G;
            color[2] *= B;
        }
        gl.glColor4f(color[0], color[1], color[2], color[3]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // The vertices go to GL as given, without convertToGl, unlike the quad methods. count x,y
        // pairs are read from the buffer.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);

        // A triangle fan shares its first vertex: with count 5 it draws three triangles, (0,1,2),
        // (0,2,3) and (0,3,4).
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, count);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_POINT_SMOOTH);
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_MULTISAMPLE);
    }


    /**
     * Draw a float buffer of 90 vertices as a triangle fan.
     *
     * @param gl
     *            GL10
     * @param x
     *            X Drawing Position
     * @param y
     *            Y Drawing Position
     * @param color
     *            Color float[red,green,blue,alpha]
     * @param vertices
     *            FloatBuffer
     */
    public final void drawCircleBuffer(GL10 gl, float x, float y, float[] color, FloatBuffer vertices) {

        // Unlike drawBuffer, it asks for the nicest smoothing hints and leaves multisampling and
        // the texture environment untouched.
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);

        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation) {
            gl.glTranslatef(translateX + x, translateY - y, 0);
        } else {
            gl.glTranslatef(x, -y, 0);
        }

        if (this.hasAlphaScale) {
            // As in drawBuffer, the caller's array is multiplied in place.
            color[3] *= alphaScale;
        } else if (this.hasAlphaOverride) {
            color[3] = this.alphaOverride;
        }
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            float R = 1.0f * r / 255;
            float G = 1.0f * g / 255;
            float B = 1.0f * b / 255;

            if (R < 0.0f)
                R = 0.0f;
            else if (R > 1.0f)
                R = 1.0f;
            if (G < 0.0f)
                G = 0.0f;
            else if (G > 1.0f)
                G = 1.0f;
            if (B < 0.0f)
                B = 0.0f;
            else if (B > 1.0f)
                B = 1.0f;
            color[0] *= R;
            color[1] *= G;
            color[2] *= B;
        }
        gl.glColor4f(color[0], color[1], color[2], color[3]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);

        // The count is fixed at 90, so vertices must hold at least 90 x,y pairs, which is 180
        // floats.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 90);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_POINT_SMOOTH);
        gl.glDisable(GL10.GL_LINE_SMOOTH);
    }

    /**
     * Fill screen, with a color
     *
     * @param gl
     *            GL10
     * @param rgbColor
     *            int [0xAARRGGBB] !NOT! [0xRRGGBB]
     */
    public final void fillScreenWithColor(GL10 gl, int rgbColor) {
        // GlScreen.setAlpha fills the shared color array from rgbColor, and the quad then covers
        // the screen as in fillScreen.
        GlScreen.setAlpha(color, rgbColor);
        this.drawStripRect(gl, 0f, GlScreen.width, 0f, GlScreen.height, color);
    }

    /**
     * Draw Texture
     *
     * @param gl
     *            GL10
     * @param textureId
     *            int
     * @param x
     *            ScreenSpace float
     * @param y
     *            ScreenSpace float
     * @param textureWidth
     *            ScreenSpace float
     * @param textureHeight
     *            ScreenSpace float
     * @param align
     *            Base Alignment,see:3,6,10,17,24,33,36,40
     * @param alpha
     *            Alpha Opacity
     */
    public final void drawTextureAligned(GL10 gl, int textureId, float x, float y, float textureWidth,
                                         float textureHeight, int align, float alpha) {
        // A texture id of -1 makes the call draw nothing.
        if (textureId == -1) {
            return;
        }

        // Moves the anchor to the quad's top-left corner. With align 3, x 100, y 50 and a 40 by 20
        // quad, drawing starts at (80, 40). Codes not listed, 0 included, keep (x, y) as the
        // top-left.
        switch (align) {
            case 3: // HCENTER | VCENTER
                x -= textureWidth / 2;
                y -= textureHeight / 2;
                break;
            case 6: // VCENTER | LEFT
                y -= textureHeight / 2;
                break;
            case 10: // VCENTER | RIGHT
                x -= textureWidth;
                y -= textureHeight / 2;
                break;
            case 17: // TOP | HCENTER
                x -= textureWidth / 2;
                break;
            case 24: // TOP | RIGHT
                x -= textureWidth;
                break;
            case 33: // BOTTOM | HCENTER
                x -= textureWidth / 2;
                y -= textureHeight;
                break;
            case 36: // BOTTOM | LEFT
                y -= textureHeight;
                break;
            case 40: // BOTTOM | RIGHT
                x -= textureWidth;
                y -= textureHeight;
                break;
            default: // LEFT | TOP
                break;
        }

        // Update the vertices var
        vertexCoords[0] = x;
        // The vertices run bottom-left, bottom-right, top-left, top-right, with y growing
        // downward. As a triangle strip they form (0,1,2) and (1,2,3), which share the diagonal
        // and cover the rectangle.
        vertexCoords[1] = y + textureHeight;
        vertexCoords[2] = x + textureWidth;
        vertexCoords[3] = y + textureHeight;
        vertexCoords[4] = x;
        vertexCoords[5] = y;
        vertexCoords[6] = x + textureWidth;
        vertexCoords[7] = y;

        // Update the vertices buffer
        if (vertexBuffer == null) {
            // Created once and then shared by the quad and rect methods; each call overwrites its
            // eight floats.
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        // put leaves the position at 8, the end of the 32-byte buffer, so without the rewind GL
        // would start reading past the data.
        vertexBuffer.position(0);

        // Update the textureCoords var
        texCoords[0] = 0;
        // v is 1 at the two bottom vertices and 0 at the top ones, and u is 0 on the left and 1 on
        // the right, so the whole texture is stretched over the quad.
        texCoords[1] = 1;
        texCoords[2] = 1;
        texCoords[3] = 1;
        texCoords[4] = 0;
        texCoords[5] = 0;
        texCoords[6] = 1;
        texCoords[7] = 0;

        // Update the texture coordinates buffer
        if (texCoordBuffer == null) {
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        }
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        // A scale multiplies the argument and an override replaces it; the result is then clamped
        // to 0..1. Alpha 0.8 with scale 0.5 draws at 0.4.
        if (this.hasAlphaScale) {
            alpha *= alphaScale;
        } else if (this.hasAlphaOverride) {
            alpha = this.alphaOverride;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        // Tinting Values
        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        // The tint becomes per-channel multipliers; without one they stay at 1, so the texture
        // keeps its own colors.
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * b / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }
        // The RGB is premultiplied by alpha to suit the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend that
        // the rect and line methods restore. Alpha 0.5 with no tint sends (0.5, 0.5, 0.5, 0.5).
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        // Only the canvas translation is applied here; x and y are already baked into the
        // vertices.
        if (hasTranslation)
            gl.glTranslatef(translateX, translateY, 0);

        enableSmoothing(gl);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        // Enable the texture state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Point to our buffers
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Client arrays and texturing are switched off so the untextured rect and line draws that
        // follow don't pick them up.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        disableSmoothing(gl);

        // Leaves GL's current color at opaque white after the draw.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws the texture region u..u+uWidth by v..v+vHeight on a drawWidth by drawHeight quad that
     * starts at the origin. The quad is mapped through the affine part of an
     * android.graphics.Matrix and then passed to offsetVertices with the negated origin.
     */
    public final void drawTextureMatrix(GL10 gl, int textureId, Matrix matrix, float u, float v, float uWidth,
                                        float vHeight, float originX, float originY, float drawWidth, float drawHeight, float alpha) {

        if (textureId == -1) {
            return;
        }

        // getValues copies the nine matrix entries into the reused matrixValues array.
        matrix.getValues(matrixValues);

        // Update the vertices var
        vertexCoords[0] = 0;
        vertexCoords[1] = 0 + drawHeight;
        vertexCoords[2] = 0 + drawWidth;
        vertexCoords[3] = 0 + drawHeight;
        vertexCoords[4] = 0;
        vertexCoords[5] = 0;
        vertexCoords[6] = 0 + drawWidth;
        vertexCoords[7] = 0;

        // Apply Affine Transform from Matrix.
        float a = matrixValues[Matrix.MSCALE_X];
        // Only the six affine entries are read; the perspective row is not used. Each corner maps
        // to (a*x + b*y + c, d*x + e*y + f): with scale 2 and translation (10, 5), the corner (16,
        // 8) becomes (42, 21).
        float b = matrixValues[Matrix.MSKEW_X];
        float c = matrixValues[Matrix.MTRANS_X];
        float d = matrixValues[Matrix.MSKEW_Y];
        float e = matrixValues[Matrix.MSCALE_Y];
        float f = matrixValues[Matrix.MTRANS_Y];
        float x, y;
        // Each corner's old x and y are saved first, because the new x is written before the new y
        // is computed from the old x.
        x = vertexCoords[0];
        y = vertexCoords[1];
        vertexCoords[0] = a * x + b * y + c;
        vertexCoords[1] = d * x + e * y + f;

        x = vertexCoords[2];
        y = vertexCoords[3];
        vertexCoords[2] = a * x + b * y + c;
        vertexCoords[3] = d * x + e * y + f;

        x = vertexCoords[4];
        y = vertexCoords[5];
        vertexCoords[4] = a * x + b * y + c;
        vertexCoords[5] = d * x + e * y + f;

        x = vertexCoords[6];
        y = vertexCoords[7];
        vertexCoords[6] = a * x + b * y + c;
        vertexCoords[7] = d * x + e * y + f;

        // Offset the vertices origin
        GlScreen.offsetVertices(vertexCoords, -originX, -originY);

        // Update the vertices buffer
        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // Update the textureCoords var
        texCoords[0] = u + uWidth; // U+U
        texCoords[1] = 1 - v - vHeight; // V+V
        texCoords[2] = texCoords[0]; // U+U
        texCoords[3] = 1 - v; // V
        texCoords[4] = u; // U
        texCoords[5] = texCoords[1]; // V+V
        texCoords[6] = texCoords[4]; // U
        texCoords[7] = texCoords[3]; // V

        // Flip texture
        texCoords[0] = u; // U
        // The first vertex, (0, drawHeight) before mapping, gets (u, v + vHeight), and (0, 0) gets
        // (u, v). With u 0.25, uWidth 0.5, v 0 and vHeight 0.5, the quad shows u 0.25 to 0.75 and
        // v 0 to 0.5.
        texCoords[1] = v + vHeight; // V+V
        texCoords[2] = u + uWidth; // U+U
        texCoords[3] = texCoords[1]; // V+V
        texCoords[4] = texCoords[0]; // U
        texCoords[5] = v; // V
        texCoords[6] = texCoords[2]; // U+U
        texCoords[7] = texCoords[5]; // V

        // Update the texture coordinates buffer
        if (texCoordBuffer == null) {
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        }
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        if (this.hasAlphaScale) {
            alpha *= alphaScale;
        } else if (this.hasAlphaOverride) {
            alpha = alphaOverride;
        }

        // Alpha of zero or below becomes 0 and above 1 becomes 1, after the scale or override.
        if (alpha <= 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        // Tinting Values
        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int bl = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * bl / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }
        // Same premultiplied color as in the aligned draw.
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation)
            gl.glTranslatef(translateX, translateY, 0);

        enableSmoothing(gl);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        // Enable the texture state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Point to our buffers
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        disableSmoothing(gl);

        gl.glColor4f(1f, 1f, 1f, 1f);
    }

    /**
     * Rect's int edges widen to float; top goes to the y1 slot and bottom to the y0 slot.
     */
    public final void fillRect(GL10 gl, Rect dstRect, int rgbColor) {
        fillRect(gl, dstRect.left, dstRect.right, dstRect.top, dstRect.bottom, rgbColor);
    }

    /**
     * Same edge order as the Rect overload, with float edges.
     */
    public final void fillRect(GL10 gl, RectF dstRect, int rgbColor) {
        fillRect(gl, dstRect.left, dstRect.right, dstRect.top, dstRect.bottom, rgbColor);
    }

    /**
     * Multiplies the current GL model-view by the matrix's values; glMultMatrixf reads 16 floats
     * from offset 0. It then sets matrixActive, so the draws stop calling glLoadIdentity and build
     * on this model-view. The stack keeps the GlMatrix objects for popMatrix.
     */
    public final void pushMatrix(GL10 gl, GlMatrix matrix) {
        matrixStack.push(matrix);
        gl.glMultMatrixf(matrix.getValues(), 0);
        matrixActive = true;
    }

    public final void drawNinePatch(GL10 gl, GlSprite ninePatch, float x, float y, float width, float height) {
        // Full alpha, before any scale or override.
        drawNinePatch(gl, ninePatch, x, y, width, height, 1.0f);
    }

    public final void drawNinePatch(GL10 gl, GlSprite ninePatch, float x, float y, float width, float height, float alpha) {

        // A null sprite draws nothing. Because the catch below covers all drawing, errors inside
        // the draw don't reach the caller either.
        if (ninePatch == null) {
            return;
        }

        try {

            // Calls render when isLoaded reports false, before the texture id is read.
            if (!ninePatch.isLoaded()) {
                ninePatch.render(gl);
            }
            // A sprite that is not split is drawn as one quad, top-left anchored, over the whole
            // rectangle.
            if (ninePatch.isSplit() == false) {
                drawTextureAligned2(gl, ninePatch.getTextureId(), x, y, width, height, 0, 1.0f);
            } else {

                int texture = ninePatch.getTextureId();

                if (texture == -1) {
                    return;
                }

                // setRect must run before the quad getters, which are read right after it for this
                // destination.
                ninePatch.setRect(x, y, width, height);

                // Each entry of bounds is one quad of four x,y pairs. It goes through convertToGl
                // and into the shared 32-byte buffer, so an entry longer than eight floats makes
                // put throw, and the catch ends the draw.
                float[][] bounds = ninePatch.getStretchedQuads();
                short offset;
                int length = bounds.length;

                // Texturing and both client arrays are enabled once for all the quads and disabled
                // after the second loop.
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                if (vertexBuffer == null) {
                    vertexByteBuffer.order(ByteOrder.nativeOrder());
                    vertexBuffer = vertexByteBuffer.asFloatBuffer();
                }
                if (texCoordBuffer == null) {
                    texCoordByteBuffer.order(ByteOrder.nativeOrder());
                    texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
                }

                // Each stretched quad is drawn with its matching UVs from getStretchedUv at the
                // same index.
                for (offset = 0; offset < length; offset++) {

                    GlScreen.convertToGl(bounds[offset]);
                    vertexBuffer.put(bounds[offset]);
                    vertexBuffer.position(0);

                    // Update the texture coordinates buffer
                    texCoordBuffer.put(ninePatch.getStretchedUv(offset));
                    texCoordBuffer.position(0);

                    // 接着第一次的矩阵重新开始计算
                    if(!matrixActive)
                        gl.glLoadIdentity();

                    // The model-view is reset or kept and translated again for each quad, in the
                    // same way as a single draw.
                    if (hasTranslation) {
                        gl.glTranslatef(this.translateX, this.translateY, 0);
                    }

                    // segmentAlpha is a new copy for each quad, so the scale is applied once to
                    // the caller's alpha and never compounds. Alpha 0.8 with scale 0.5 gives 0.4
                    // for every quad.
                    float segmentAlpha = alpha;
                    if (this.hasAlphaScale) {
                        segmentAlpha *= alphaScale;
                    } else if (this.hasAlphaOverride) {
                        segmentAlpha = alphaOverride;
                    }

                    if (segmentAlpha < 0) {
                        segmentAlpha = 0;
                    } else if (segmentAlpha > 1) {
                        segmentAlpha = 1;
                    }

                    // Tinting Values
                    float[] tintValues = { 1.0f, 1.0f, 1.0f };
                    if (hasTint) {
                        int r = (tintColor & 0xff0000) >> 16;
                        int g = (tintColor & 0x00ff00) >> 8;
                        int b = (tintColor & 0x0000ff);
                        tintValues[0] = 1.0f * r / 255;
                        tintValues[1] = 1.0f * g / 255;
                        tintValues[2] = 1.0f * b / 255;
                        if (tintValues[0] < 0.0f) {
                            tintValues[0] = 0.0f;
                        } else if (tintValues[0] > 1.0f) {
                            tintValues[0] = 1.0f;
                        }
                        if (tintValues[1] < 0.0f) {
                            tintValues[1] = 0.0f;
                        } else if (tintValues[1] > 1.0f) {
                            tintValues[1] = 1.0f;
                        }
                        if (tintValues[2] < 0.0f) {
                            tintValues[2] = 0.0f;
                        } else if (tintValues[2] > 1.0f) {
                            tintValues[2] = 1.0f;
                        }
                    }
                    // Premultiplied, as in the single-quad texture draws.
                    gl.glColor4f(tintValues[0] * segmentAlpha, tintValues[1] * segmentAlpha, tintValues[2] * segmentAlpha, segmentAlpha);

                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                }

                // The fixed quads are drawn after the stretched ones, so where the two overlap the
                // fixed quads end up on top.
                bounds = ninePatch.getFixedQuads();
                length = bounds.length;
                for (offset = 0; offset < length; offset++) {

                    GlScreen.convertToGl(bounds[offset]);
                    vertexBuffer.put(bounds[offset]);
                    vertexBuffer.position(0);

                    texCoordBuffer.put(ninePatch.getFixedUv(offset));
                    texCoordBuffer.position(0);

                    // Same alpha rules as the stretched loop, worked out again for each fixed
                    // quad.
                    float segmentAlpha = alpha;
                    if (this.hasAlphaScale) {
                        segmentAlpha *= alphaScale;
                    } else if (this.hasAlphaOverride) {
                        segmentAlpha = alphaOverride;
                    }

                    if (segmentAlpha < 0) {
                        segmentAlpha = 0;
                    } else if (segmentAlpha > 1) {
                        segmentAlpha = 1;
                    }

                    float[] tintValues = { 1.0f, 1.0f, 1.0f };

                    if (hasTint) {
                        int r = (tintColor & 0xff0000) >> 16;
                        int g = (tintColor & 0x00ff00) >> 8;
                        int b = (tintColor & 0x0000ff);
                        tintValues[0] = 1.0f * r / 255;
                        tintValues[1] = 1.0f * g / 255;
                        tintValues[2] = 1.0f * b / 255;
                        if (tintValues[0] < 0.0f) {
                            tintValues[0] = 0.0f;
                        } else if (tintValues[0] > 1.0f) {
                            tintValues[0] = 1.0f;
                        }
                        if (tintValues[1] < 0.0f) {
                            tintValues[1] = 0.0f;
                        } else if (tintValues[1] > 1.0f) {
                            tintValues[1] = 1.0f;
                        }
                        if (tintValues[2] < 0.0f) {
                            tintValues[2] = 0.0f;
                        } else if (tintValues[2] > 1.0f) {
                            tintValues[2] = 1.0f;
                        }
                    }
                    gl.glColor4f(tintValues[0] * segmentAlpha, tintValues[1] * segmentAlpha, tintValues[2] * segmentAlpha, segmentAlpha);

                    // 接着第一次的矩阵重新开始计算
                    if(!matrixActive)
                        gl.glLoadIdentity();

                    if (hasTranslation)
                        gl.glTranslatef(this.translateX, this.translateY, 0);

                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                }
                // Switched off only on the split path; the unsplit path's drawTextureAligned2 call
                // cleans up after itself.
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisable(GL10.GL_TEXTURE_2D);
            }

        } catch (Exception e) {
            // 绘制失败时忽略
        }

        // Runs whether or not drawing failed, and leaves the current color at opaque white.
        gl.glColor4f(1f, 1f, 1f, 1f);
    }

    public final void drawNinePatch(GL10 gl, GlSprite ninePatch, Rect dstRect) {
        if (ninePatch == null) {
            return;
        }
        // width() and height() become the size, and left and top the anchor.
        drawNinePatch(gl, ninePatch, dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
    }

    /**
     * Loads the texture on demand, then draws with (x, y) as the top-left corner, align 0, at full
     * alpha before scale or override.
     */
    public final void drawTexture(GL10 gl, GlRenderable texture, float x, float y, float width, float height) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        drawTextureAligned2(gl, texture.getTextureId(), x, y, width, height, 0, 1.0f);
    }

    /**
     * Like the overload above, but the given alpha is passed through and then scaled or
     * overridden.
     */
    public final void drawTexture(GL10 gl, GlRenderable texture, float x, float y, float width, float height, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        drawTextureAligned2(gl, texture.getTextureId(), x, y, width, height, 0, alpha);
    }

    /**
     * Draw a region of the texture, starting at u = 0 and v = srcTop.
     * The alpha starts at 1 and is only affected by alpha scaling / override.
     */
    public final void drawTextureRegion(GL10 gl, GlRenderable texture, float srcTop, float srcWidth, float srcHeight,
            float x, float y, float width, float height) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }

        // srcTop -5 becomes 0. srcWidth and srcHeight are not clamped.
        if (srcTop < 0.0f) {
            srcTop = 0.0f;
        }

        // Same corner order as the aligned quads, with the destination given directly and no
        // alignment.
        vertexCoords[0] = x;
        vertexCoords[1] = y + height;
        vertexCoords[2] = x + width;
        vertexCoords[3] = vertexCoords[1];
        vertexCoords[4] = x;
        vertexCoords[5] = y;
        vertexCoords[6] = vertexCoords[2];
        vertexCoords[7] = y;

        // Pixel sizes become 0..1 coordinates by dividing by the texture size. In a 256 by 128
        // texture, srcTop 32, srcWidth 64 and srcHeight 32 give u from 0 to 0.25 and v from 0.25
        // to 0.5. A zero width or height gives NaN or infinite coordinates.
        float twidth = texture.getWidth();
        float theight = texture.getHeight();

        // u always starts at 0, so the region is anchored to the texture's left edge.
        texCoords[0] = 0 / twidth;
        texCoords[1] = (srcTop + srcHeight) / theight;
        texCoords[2] = (0 + srcWidth) / twidth;
        texCoords[3] = texCoords[1];
        texCoords[4] = texCoords[0];
        texCoords[5] = srcTop / theight;
        texCoords[6] = texCoords[2];
        texCoords[7] = texCoords[5];

        float alpha = 1.0f;

        // New float views of the shared byte buffers are used here instead of the vertexBuffer and
        // texCoordBuffer fields; the local texCoordBuffer hides the field of that name. Both views
        // write into the same memory the fields read.
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = vertexByteBuffer.asFloatBuffer();

        GlScreen.convertToGl(vertexCoords);
        vertices.put(vertexCoords);
        vertices.position(0);

        texCoordByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureId());

        // Because alpha starts at 1, a set scale becomes the alpha itself, so scale 0.3 draws at
        // 0.3.
        if (hasAlphaScale) {
            alpha = 1.0f * alphaScale;
        } else if (hasAlphaOverride) {
            alpha = alphaOverride;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * b / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }

        enableSmoothing(gl);

        // Premultiplied like the other texture draws.
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation)
            gl.glTranslatef(this.translateX, this.translateY, 0);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Unlike the aligned draws, this one does not set the color back to white afterwards.
        disableSmoothing(gl);

    }

    public final void drawTextureAligned(GL10 gl, GlRenderable texture, float x, float y, float width, float height,
            int align, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        // Loads the texture on demand and hands its id to drawTextureAligned2 with the given size
        // and alignment.
        drawTextureAligned2(gl, texture.getTextureId(), x, y, width, height, align, alpha);
    }

    public final void drawTextureRotated(GL10 gl, GlRenderable texture, float x, float y,
            int align, float scale, float degrees, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }

        // The size is the texture's own size times scale: a 64 by 32 texture at scale 1.5 becomes
        // 96 by 48, and the alignment shifts use these scaled sizes.
        float textureWidth = texture.getWidth() * scale;
        float textureHeight = texture.getHeight() * scale;

        // Same alignment codes as drawTextureAligned; anything not listed keeps (x, y) as the
        // top-left.
        switch (align) {
        case 3: // HCENTER | VCENTER
            x -= textureWidth / 2;
            y -= textureHeight / 2;
            break;

        case 6: // VCENTER | LEFT
            y -= textureHeight / 2;
            break;

        case 10: // VCENTER | RIGHT
            x -= textureWidth;
            y -= textureHeight / 2;
            break;

        case 17: // TOP | HCENTER
            x -= textureWidth / 2;
            break;

        case 24: // TOP | RIGHT
            x -= textureWidth;
            break;

        case 33: // BOTTOM | HCENTER
            x -= textureWidth / 2;
            y -= textureHeight;
            break;

        case 36: // BOTTOM | LEFT
            y -= textureHeight;
            break;

        case 40: // BOTTOM | RIGHT
            x -= textureWidth;
            y -= textureHeight;
            break;

        default: // LEFT | TOP
            break;
        }

        // Same corner order as the aligned quad: bottom-left, bottom-right, top-left, top-right.
        vertexCoords[0] = x;
        vertexCoords[1] = y + textureHeight;
        vertexCoords[2] = x + textureWidth;
        vertexCoords[3] = textureHeight + y;
        vertexCoords[4] = x;
        vertexCoords[5] = y;
        vertexCoords[6] = textureWidth + x;
        vertexCoords[7] = y;

        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        // Zero degrees skips the rotation. Otherwise the corners are shifted so the quad's centre
        // is the origin, turned, and shifted back, so the quad turns about its own centre rather
        // than the screen origin.
        if (degrees != 0) {
            // 绕中心点旋转
            float centerX = (vertexCoords[0] + vertexCoords[2]) / 2;
            // centerY averages a bottom vertex (y + height) and a top one (y); centerX averages
            // the left and right edges.
            float centerY = (vertexCoords[1] + vertexCoords[5]) / 2;
            GlScreen.offsetVertices(vertexCoords, -centerX, -centerY);
            // 90 degrees becomes pi/2 radians; cos and sin are worked out once for all four
            // corners.
            double rotation = (degrees * Math.PI) / 180.0D;
            double cos = Math.cos(rotation);
            double sin = Math.sin(rotation);
            byte vertexOffset = 0;
            // Steps vertexOffset through 0, 2, 4 and 6, turning one x,y pair each time, and stops
            // at 8 after the four corners. Both old values are read before either is written. At
            // 90 degrees, cos is about 0 and sin is 1, so a corner 10 right of the centre moves to
            // (0, -10).
            do {
                if (vertexOffset >= 8) {
                    break;
                }
                double x1 = vertexCoords[vertexOffset];
                double y1 = vertexCoords[vertexOffset + 1];
                vertexCoords[vertexOffset] = (float) (cos * x1 + sin * y1);
                vertexCoords[vertexOffset + 1] = (float) (cos * y1 - sin * x1);
                vertexOffset = (byte) (vertexOffset + 2);
            } while (true);
            GlScreen.offsetVertices(vertexCoords, centerX, centerY);
        }

        // The rotation happens in screen space, before convertToGl, so the angle is measured in
        // the same units as x and y.
        GlScreen.convertToGl(vertexCoords);
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // The full texture is mapped, with v = 1 on the bottom corners as in the aligned quad.
        texCoords[0] = 0;
        texCoords[1] = 1;
        texCoords[2] = 1;
        texCoords[3] = 1;
        texCoords[4] = 0;
        texCoords[5] = 0;
        texCoords[6] = 1;
        texCoords[7] = 0;

        if (texCoordBuffer == null) {
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        }
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureId());

        // Scale multiplies and override replaces, then the result is clamped to 0..1.
        if (hasAlphaScale) {
            alpha *= alphaScale;
        } else if (hasAlphaOverride) {
            alpha = alphaOverride;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * b / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }
        // Premultiplied color for the GL_ONE source blend.
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation)
            gl.glTranslatef(this.translateX, this.translateY, 0);

        enableSmoothing(gl);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(1f, 1f, 1f, 1f);

        disableSmoothing(gl);

    }

    /**
     * Uses the texture's full size and alpha 1, and hands the nine matrix values and the origin to
     * drawTextureTransformed.
     */
    public final void drawTextureMatrix(GL10 gl, GlRenderable texture, Matrix matrix,
            float originX, float originY) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }

        matrix.getValues(matrixValues);
        drawTextureTransformed(gl, texture.getTextureId(), matrixValues, originX, originY, texture.getWidth(), texture.getHeight(), 1);
    }

    /**
     * The quad is the texture size times scale: 64 by 32 at scale 0.5 maps a 32 by 16 quad.
     */
    public final void drawTextureMatrix(GL10 gl, GlRenderable texture, Matrix matrix,
            float originX, float originY, float scale, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        matrix.getValues(matrixValues);
        drawTextureTransformed(gl, texture.getTextureId(), matrixValues, originX, originY, texture.getWidth() * scale, texture.getHeight() * scale, alpha);
    }

    /**
     * u and v fill the width and height slots of drawTextureTransformed, so they size the quad;
     * the texture coordinates there stay the full 0..1 range.
     */
    public final void drawTextureMatrix(GL10 gl, GlRenderable texture, Matrix matrix,
            float originX, float originY, float u, float v, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        matrix.getValues(matrixValues);
        drawTextureTransformed(gl, texture.getTextureId(), matrixValues, originX, originY, u, v, alpha);
    }

    /**
     * left and top anchor the quad, and width() and height() size it, at full alpha.
     */
    public final void drawTexture(GL10 gl, GlRenderable texture, RectF dstRect) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        drawTextureAligned2(gl, texture.getTextureId(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height(), 0, 1.0f);
    }

    /**
     * Same as the overload above, with the given alpha passed through.
     */
    public final void drawTexture(GL10 gl, GlRenderable texture, RectF dstRect, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        drawTextureAligned2(gl, texture.getTextureId(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height(), 0, alpha);
    }

    /**
     * Clearing the flag is what stops tinting; the white value is only what tintColor holds while
     * no tint is set.
     */
    public final void clearTint() {
        hasTint = false;
        tintColor = 0xffffff;
    }

    /**
     * Sets the shared color to black at this alpha. It is the color the four-edge drawFilledRect
     * uses, so call this first.
     */
    public final void setAlpha(float alpha) {
        color[3] = alpha;
        color[0] = 0;
        color[1] = 0;
        color[2] = 0;
    }

    public final void fillScreenRed(GL10 gl) {
        // The shared color array is filled from 0xFF0000 and then drawn across the full screen,
        // like fillScreen.
        GlScreen.setArgbColor(color, 0xFF0000);
        this.drawStripRect(gl, 0f, GlScreen.width, 0f, GlScreen.height, color);
    }

    /**
     * Draws with whatever the shared color array holds. drawStripRect writes the scaled alpha and
     * tinted RGB back into that array, so with alpha scale 0.5, two calls in a row draw at 0.5 and
     * then 0.25 of the alpha setAlpha gave.
     */
    public final void drawFilledRect(GL10 gl, float x0, float x1, float y1, float y0) {
        this.drawStripRect(gl, x0, x1, y1, y0, color);
    }

    /**
     * The parameter color hides the field, so this.color names the shared array that
     * GlScreen.setColor fills.
     */
    public final void drawFilledRect(GL10 gl, float x0, float x1, float y1, float y0, float alpha, int color) {
        GlScreen.setColor(this.color, alpha, color);
        this.drawStripRect(gl, x0, x1, y1, y0, this.color);
    }

    /**
     * Uses the same affine mapping as the Matrix draw that takes u and v, reading the nine values
     * already copied into matrix, but maps the whole 0..1 texture. x and y are the origin and are
     * passed negated to offsetVertices.
     */
    private void drawTextureTransformed(GL10 gl, int textureId, float[] matrix, float x, float y, float width, float height, float alpha) {
        if (textureId == -1) {
            return;
        }

        // Update the vertices var
        vertexCoords[0] = 0;
        vertexCoords[1] = 0 + height;
        vertexCoords[2] = 0 + width;
        vertexCoords[3] = 0 + height;
        vertexCoords[4] = 0;
        vertexCoords[5] = 0;
        vertexCoords[6] = 0 + width;
        vertexCoords[7] = 0;

        // Apply Affine Transform from Matrix.
        float a = matrix[Matrix.MSCALE_X];
        float b = matrix[Matrix.MSKEW_X];
        float c = matrix[Matrix.MTRANS_X];
        float d = matrix[Matrix.MSKEW_Y];
        float e = matrix[Matrix.MSCALE_Y];
        float f = matrix[Matrix.MTRANS_Y];
        float X, Y;
        // The old X and Y are saved before each pair is overwritten, for the same reason as in the
        // other affine path.
        X = vertexCoords[0];
        Y = vertexCoords[1];
        vertexCoords[0] = a * X + b * Y + c;
        vertexCoords[1] = d * X + e * Y + f;

        X = vertexCoords[2];
        Y = vertexCoords[3];
        vertexCoords[2] = a * X + b * Y + c;
        vertexCoords[3] = d * X + e * Y + f;

        X = vertexCoords[4];
        Y = vertexCoords[5];
        vertexCoords[4] = a * X + b * Y + c;
        vertexCoords[5] = d * X + e * Y + f;

        X = vertexCoords[6];
        Y = vertexCoords[7];
        vertexCoords[6] = a * X + b * Y + c;
        vertexCoords[7] = d * X + e * Y + f;

        // Offset origin
        GlScreen.offsetVertices(vertexCoords, -x, -y);

        // Update the vertices buffer
        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // Update the textureCoords var
        texCoords[0] = 0;
        texCoords[1] = 1;
        texCoords[2] = 1;
        texCoords[3] = 1;
        texCoords[4] = 0;
        texCoords[5] = 0;
        texCoords[6] = 1;
        texCoords[7] = 0;

        // Update the texture coordinates buffer
        if (texCoordBuffer == null) {
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        }
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        if (this.hasAlphaScale) {
            alpha *= alphaScale;
        } else if (this.hasAlphaOverride) {
            alpha = this.alphaOverride;
        }

        // Zero or below becomes 0 and above 1 becomes 1, after the scale or override.
        if (alpha <= 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        // Tinting Values
        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int bl = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * bl / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }
        // Premultiplied by alpha, like the other texture draws.
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation)
            gl.glTranslatef(translateX, translateY, 0);

        enableSmoothing(gl);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        // Enable the texture state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Point to our buffers
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        disableSmoothing(gl);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Same alignment and quad layout as the other aligned draw, but takes the texture id and draws
     * at the given width and height: align 3 subtracts half of each, and align 40 subtracts all
     * of each.
     */
    public final void drawTextureAligned2(GL10 gl, int textureId, float x, float y, float width, float height, int align, float alpha) {
        // The main quad path behind the drawTexture, drawTextureScaled and nine-patch overloads; a
        // texture id of -1 draws nothing.
        if (textureId == -1) {
            return;
        }

        // With align 40, x 100, y 50 and a 40 by 20 quad, the top-left becomes (60, 30). Codes not
        // listed, 0 included, keep (x, y) as the top-left.
        switch (align) {
        case 3: // HCENTER | VCENTER
            x -= width / 2;
            y -= height / 2;
            break;
        case 6: // VCENTER | LEFT
            y -= height / 2;
            break;
        case 10: // VCENTER | RIGHT
            x -= width;
            y -= height / 2;
            break;
        case 17: // TOP | HCENTER
            x -= width / 2;
            break;
        case 24: // TOP | RIGHT
            x -= width;
            break;
        case 33: // BOTTOM | HCENTER
            x -= width / 2;
            y -= height;
            break;
        case 36: // BOTTOM | LEFT
            y -= height;
            break;
        case 40: // BOTTOM | RIGHT
            x -= width;
            y -= height;
            break;
        default:
            break;
        }

        // Bottom-left, bottom-right, top-left, top-right, so the strip's two triangles cover the
        // rectangle.
        vertexCoords[0] = x;
        vertexCoords[1] = y + height;
        vertexCoords[2] = x + width;
        vertexCoords[3] = y + height;
        vertexCoords[4] = x;
        vertexCoords[5] = y;
        vertexCoords[6] = x + width;
        vertexCoords[7] = y;

        // The shared vertex buffer is created once and refilled each call.
        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // Update the textureCoords var
        texCoords[0] = 0;
        // The full texture is stretched over the quad, with v = 1 on the two bottom corners.
        texCoords[1] = 1;
        texCoords[2] = 1;
        texCoords[3] = 1;
        texCoords[4] = 0;
        texCoords[5] = 0;
        texCoords[6] = 1;
        texCoords[7] = 0;

        // Update the texture coordinates buffer
        if (texCoordBuffer == null) {
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        }
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        // Scale multiplies the caller's alpha, override replaces it, then the result is clamped to
        // 0..1.
        if (hasAlphaScale) {
            alpha *= alphaScale;
        } else if (hasAlphaOverride) {
            alpha = alphaOverride;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        float[] tintValues = { 1.0f, 1.0f, 1.0f };
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            tintValues[0] = 1.0f * r / 255;
            tintValues[1] = 1.0f * g / 255;
            tintValues[2] = 1.0f * b / 255;
            if (tintValues[0] < 0.0f) {
                tintValues[0] = 0.0f;
            } else if (tintValues[0] > 1.0f) {
                tintValues[0] = 1.0f;
            }
            if (tintValues[1] < 0.0f) {
                tintValues[1] = 0.0f;
            } else if (tintValues[1] > 1.0f) {
                tintValues[1] = 1.0f;
            }
            if (tintValues[2] < 0.0f) {
                tintValues[2] = 0.0f;
            } else if (tintValues[2] > 1.0f) {
                tintValues[2] = 1.0f;
            }
        }
        // Sends RGB already multiplied by alpha; alpha 0.25 with tint 0xFFFFFF gives (0.25, 0.25,
        // 0.25, 0.25).
        gl.glColor4f(tintValues[0] * alpha, tintValues[1] * alpha, tintValues[2] * alpha, alpha);

        // 接着第一次的矩阵重新开始计算
        if(!matrixActive)
            gl.glLoadIdentity();

        // The anchor is already in the vertices, so only the canvas offset is translated.
        if (hasTranslation)
            gl.glTranslatef(translateX, translateY, 0);

        enableSmoothing(gl);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        disableSmoothing(gl);

        // Leaves the current color at opaque white.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public final void drawTextureScaled(GL10 gl, GlRenderable texture, float x,
            float y, float scaleX, float scaleY) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        // A 64-wide texture with scaleX 0.5 is drawn 32 wide.
        drawTextureAligned2(gl, texture.getTextureId(), x, y, texture.getWidth() * scaleX, texture.getHeight() * scaleY, 0, 1.0f);
    }

    public final void drawTextureScaled(GL10 gl, GlRenderable texture, float x,
            float y, float scaleX, float scaleY, float alpha) {
        if (texture == null) {
            return;
        }
        if (!texture.isLoaded()) {
            texture.render(gl);
        }
        // Same scaling as the overload above, with the given alpha passed on to be scaled or
        // overridden.
        drawTextureAligned2(gl, texture.getTextureId(), x, y, texture.getWidth() * scaleX, texture.getHeight() * scaleY, 0, alpha);
    }

    /**
     * Clear / Reset Alpha Scaling.
     */
    public final void resetAlpha() {
        // Clears both the override and the scale, unlike resetAlphaScale, which leaves the
        // override as it is.
        this.hasAlphaOverride = false;
        this.alphaOverride = 1f;

        this.hasAlphaScale = false;
        this.alphaScale = 1f;
    }

    /**
     * Draw a half transparent white rectangle outline.
     */
    public final void drawFadedRect(GL10 gl, float x1, float y1, float y0, float lineWidth) {
        // White at half alpha. The outline's left edge is 0, with x1 as the right edge and y1 and
        // y0 as the horizontal edges.
        color[0] = 1;
        color[1] = 1;
        color[2] = 1;
        color[3] = 0.5f;
        this.drawLineLoopRect(gl, 0f, x1, y1, y0, lineWidth, color);
    }

    private static void enableSmoothing(GL10 gl) {
        // Turns on line and point smoothing and asks for the nicest polygon smoothing; polygon
        // smoothing itself is not enabled. The quad methods pair this with disableSmoothing after
        // drawing.
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
    }

    private static void disableSmoothing(GL10 gl) {
        // Leaves the polygon smoothing hint as enableSmoothing set it.
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_POINT_SMOOTH);
    }

    /**
     * Draw a rectangle outline.
     */
    public final void strokeRect(GL10 gl, float x0, float x1, float y1, float y0, float lineWidth, int rgbColor) {
        // setArgbColor writes into the shared color array, which the outline then uses and, under
        // an alpha scale or tint, changes in place.
        GlScreen.setArgbColor(this.color, rgbColor);
        this.drawLineLoopRect(gl, x0, x1, y1, y0, lineWidth, this.color);
    }

    /**
     * Fill Rectangle
     *
     * @param x0
     *            ScreenSpace int
     * @param x1
     *            ScreenSpace int
     * @param y1
     *            ScreenSpace int
     * @param y0
     *            ScreenSpace int
     * @param color
     *            float[red,green,blue,alpha]
     */
    private void drawStripRect(GL10 gl, float x0, float x1, float y1, float y0, float[] color) {

        // Update the vertices var
        vertexCoords[0] = x0;
        // (x0, y0), (x1, y0), (x0, y1), (x1, y1): the strip's two triangles share the diagonal
        // from (x1, y0) to (x0, y1) and together fill the rectangle.
        vertexCoords[1] = y0;
        vertexCoords[2] = x1;
        vertexCoords[3] = y0;
        vertexCoords[4] = x0;
        vertexCoords[5] = y1;
        vertexCoords[6] = x1;
        vertexCoords[7] = y1;

        // Update the vertices buffer
        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // Unbinds any 2D texture before the untextured quad is drawn.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation) {
            gl.glTranslatef(translateX, translateY, 0);
        }

        // The shared or caller's color array is changed in place, so the scaled alpha and tinted
        // RGB stay in it after the draw.
        if (this.hasAlphaScale) {
            color[3] *= alphaScale;
        } else if (this.hasAlphaOverride) {
            color[3] = this.alphaOverride;
        }
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            float R = 1.0f * r / 255;
            float G = 1.0f * g / 255;
            float B = 1.0f * b / 255;
            if (R < 0.0f) {
                R = 0.0f;
            } else if (R > 1.0f) {
                R = 1.0f;
            }
            if (G < 0.0f) {
                G = 0.0f;
            } else if (G > 1.0f) {
                G = 1.0f;
            }
            if (B < 0.0f) {
                B = 0.0f;
            } else if (B > 1.0f) {
                B = 1.0f;
            }
            color[0] *= R;
            color[1] *= G;
            color[2] *= B;
        }

        // This color is not premultiplied, so blending uses source alpha for this quad only.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glColor4f(color[0], color[1], color[2], color[3]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Restores opaque white and the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend that the texture
        // draws expect.
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Rectangle outline
     *
     * @param x0
     *            ScreenSpace int
     * @param x1
     *            ScreenSpace int
     * @param y1
     *            ScreenSpace int
     * @param y0
     *            ScreenSpace int
     * @param lineWidth
     *            line width, smoothing is used only for 1
     * @param color
     *            float[red,green,blue,alpha]
     */
    private void drawLineLoopRect(GL10 gl, float x0, float x1, float y1, float y0, float lineWidth, float[] color) {

        // The corners go round the edge in order, (x0, y0), (x1, y0), (x1, y1), (x0, y1), which is
        // the order GL_LINE_LOOP needs to trace the outline without crossing it.
        vertexCoords[0] = x0;
        vertexCoords[1] = y0;
        vertexCoords[2] = x1;
        vertexCoords[3] = y0;
        vertexCoords[4] = x1;
        vertexCoords[5] = y1;
        vertexCoords[6] = x0;
        vertexCoords[7] = y1;

        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }

        GlScreen.convertToGl(vertexCoords);

        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        gl.glEnable(GL10.GL_POINT_SMOOTH);
        // Line smoothing is used only when the width is exactly 1.0; a width of 1.5 or 2 draws
        // unsmoothed lines.
        if (lineWidth == 1.0f) {
            gl.glEnable(GL10.GL_LINE_SMOOTH);
        }
        gl.glLineWidth(lineWidth);

        if(!matrixActive)
            gl.glLoadIdentity();

        if (hasTranslation) {
            gl.glTranslatef(translateX, translateY, 0);
        }

        // As in drawStripRect, the alpha and tint are written back into the color array.
        if (this.hasAlphaScale) {
            color[3] *= alphaScale;
        } else if (this.hasAlphaOverride) {
            color[3] = this.alphaOverride;
        }
        if (hasTint) {
            int r = (tintColor & 0xff0000) >> 16;
            int g = (tintColor & 0x00ff00) >> 8;
            int b = (tintColor & 0x0000ff);
            float R = 1.0f * r / 255;
            float G = 1.0f * g / 255;
            float B = 1.0f * b / 255;
            if (R < 0.0f) {
                R = 0.0f;
            } else if (R > 1.0f) {
                R = 1.0f;
            }
            if (G < 0.0f) {
                G = 0.0f;
            } else if (G > 1.0f) {
                G = 1.0f;
            }
            if (B < 0.0f) {
                B = 0.0f;
            } else if (B > 1.0f) {
                B = 1.0f;
            }
            color[0] *= R;
            color[1] *= G;
            color[2] *= B;
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glColor4f(color[0], color[1], color[2], color[3]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        // GL_LINE_LOOP joins the last corner back to the first, so four vertices draw all four
        // sides.
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_POINT_SMOOTH);
        if (lineWidth == 1.0f) {
            gl.glDisable(GL10.GL_LINE_SMOOTH);
        }

        // Restores the blend mode the texture draws expect.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    // ------------------------------------------------------------------------------------------
    // 模板测试和公共操作函数
    // ------------------------------------------------------------------------------------------
    public final void resetAlphaScale() {
        // Leaves any alpha override in place; resetAlpha clears both.
        this.hasAlphaScale = false;
        this.alphaScale = 1f;
    }

    // Stencil Functions
    public static void beginStencilWrite(GL10 gl) {
        // Call order for masking: beginStencilWrite, draw the mask shapes, then beginStencilTest
        // or beginStencilExclude, draw the content, and endStencil. The clear sets every stencil
        // value to the current clear value before the mask is drawn.
        gl.glEnable(GL10.GL_STENCIL_TEST);

        // Clear the stencil buffer
        gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

        // Disable writing to the color buffer
        gl.glColorMask(false, false, false, false);
        // With color and depth writes off, the mask shapes mark only the stencil buffer and leave
        // the visible image untouched.
        gl.glDepthMask(false);

        // set up stencil test
        gl.glStencilFunc(GL10.GL_ALWAYS, 1, 1);
        // set operation to write a 1 to the stencil location of each primitive
        // drawn on the stencil mask.
        gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
    }

    /**
     * Turns color and depth writes back on, so it must come after the mask is drawn. Pixels pass
     * only where the mask wrote 1; the comparison uses mask 1, so only the lowest stencil bit
     * counts.
     */
    public static void beginStencilTest(GL10 gl) {
        gl.glColorMask(true, true, true, true);
        gl.glDepthMask(true);

        // only draw where the stencil value is 1
        gl.glStencilFunc(GL10.GL_EQUAL, 1, 1);

        // don't modify the stencil buffer(s)
        gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
    }

    /**
     * The reverse of beginStencilTest: drawing is kept only outside the mask shapes, and the
     * stencil buffer stays unchanged.
     */
    public static void beginStencilExclude(GL10 gl) {
        gl.glColorMask(true, true, true, true);
        gl.glDepthMask(true);

        // only draw where the stencil value is not 1
        gl.glStencilFunc(GL10.GL_NOTEQUAL, 1, 1);

        // don't modify the stencil buffer(s)
        gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
    }

    /**
     * Only switches the test off; the stencil contents stay until the next beginStencilWrite
     * clears them. If the surface has no stencil buffer, GL treats the test as always passing, so
     * masking has no effect.
     */
    public static void endStencil(GL10 gl) {
        // Disable the Stencil Test
        gl.glDisable(GL10.GL_STENCIL_TEST);
    }

    /**
     * Drops every pushed matrix without touching GL. The next draw calls glLoadIdentity again,
     * which discards the pushed transforms from the model-view.
     */
    public final void clearMatrixStack() {
        matrixStack.clear();
        matrixActive = false;
    }

    /**
     * On an empty stack nothing happens. After the pop, if a matrix remains, its values are
     * multiplied onto the current GL model-view. If none remains, matrixActive is cleared so the
     * next draw reloads the identity.
     */
    public final void popMatrix(GL10 gl) {
        if (matrixStack.size() > 0) {
            matrixStack.pop();
            if (matrixStack.size() > 0) {
                gl.glMultMatrixf(matrixStack.peek().getValues(), 0);
            } else {
                matrixActive = false;
            }
        }
    }
}
