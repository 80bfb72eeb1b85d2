/*
 * Renders text with an Android Paint into an ARGB_8888 bitmap sized from font metrics and measured
 * width, then turns it into a GL texture on first draw. Constructors, setLines and renderOutlined
 * only fill the bitmap field. A draw call that finds no texture runs uploadTexture, which builds a
 * texture through the subclass factory, registers it in MemoryPool, renders it with the given GL10
 * and drops the bitmap reference. width and height, set while rendering, are the sizes passed to
 * drawTextureAligned. release recycles the bitmap, resets the texture and turns every later draw
 * into a no-op.
 */
package com.telmerex.lib.graphics.gl10;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.graphics.TextLineSplitter;
import com.telmerex.lib.graphics.gl10.memory.MemObject;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text rendered into a bitmap and uploaded as a GL texture. see {@link GLTextCache}
 */
public abstract class GLTextBitmap {

    protected static final String logTag = LibConfig.logTagPrefix + "GLFontBmp";
    /**
     * Shared by every instance: it clears no flags and turns on anti-aliasing and bitmap filtering
     * for each draw on the canvases it is set on.
     */
    protected static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Bitmap bitmap;
    private int width;
    private int height;
    private boolean released;

    protected GlRenderable texture;

    public GLTextBitmap() {
        released = false;
    }

    public GLTextBitmap(String text, int color, float fontSize) {
        released = false;
        try {
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(fontSize);
            // Adding 2.5 before truncating leaves a margin; e.g. a text height of 20.3 gives 22.
            height = (int) (textHeight(paint) + 2.5F);
            width = (int) (paint.measureText(text) + 2.5F);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paint.setAntiAlias(true);
            Paint.Align tmpAlign = paint.getTextAlign();
            // The Paint made above keeps the default LEFT alignment, so left stays 0.25 here.
            float left = (float) 0.25;
            paint.setTextAlign(Paint.Align.LEFT);
            if (tmpAlign == Paint.Align.CENTER)
                left = (width - paint.measureText(text)) / 2;
            else if (tmpAlign == Paint.Align.RIGHT)
                left = width - paint.measureText(text) - (float) .5;
            // Centers the ascent-to-descent box vertically, then moves down by baselineOffset to
            // the baseline; e.g. height 22, text height 20.3 and offset 16 give 16.85.
            float bottom = (height - textHeight(paint)) / 2 + baselineOffset(paint);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            // The background is filled with the color argument and the text is drawn white on top;
            // a failure anywhere leaves bitmap null, so draws return without drawing.
            canvas.drawColor(color);
            canvas.drawText(text, left, bottom, paint);
            paint.setTextAlign(tmpAlign);
            this.bitmap = bitmap;
        } catch (Throwable t) {
            this.bitmap = null;
        }
    }

    public GLTextBitmap(String text, Paint paint) {
        released = false;
        try {
            height = (int) (textHeight(paint) + 1.5F);
            width = (int) (paint.measureText(text) + 1.5F);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Anti-aliasing stays on in the caller's paint afterwards; only the alignment is put
            // back at the end.
            paint.setAntiAlias(true);
            Paint.Align tmpAlign = paint.getTextAlign();
            float left = (float) 0.5;
            paint.setTextAlign(Paint.Align.LEFT);
            // Text is always drawn LEFT aligned, so the paint's own alignment is emulated through
            // the x start; e.g. width 52 and a 50.4 text width give a centered start of 0.8.
            if (tmpAlign == Paint.Align.CENTER)
                left = (width - paint.measureText(text)) / 2;
            else if (tmpAlign == Paint.Align.RIGHT)
                left = width - paint.measureText(text) - (float) 0.5;
            float bottom = (height - textHeight(paint)) / 2 + baselineOffset(paint);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            canvas.drawText(text, left, bottom, paint);
            paint.setTextAlign(tmpAlign);
            this.bitmap = bitmap;
        } catch (Throwable t) {
            this.bitmap = null;
        }
    }

    public GLTextBitmap(String text, Paint paint, float wrapWidth) {
        released = false;
        try {
            // renderLines uses wrapWidth as the bitmap width when the split gives more than one
            // line.
            bitmap = renderLines(TextLineSplitter.split(text, wrapWidth, paint), paint, wrapWidth);
        } catch (Throwable t) {
            bitmap = null;
        }
    }

    public GLTextBitmap(String text, Paint paint, float wrapWidth, String ellipsizeTips) {
        released = false;
        try {
            // Empty or null text leaves bitmap null; this constructor catches Exception only, so
            // an Error from createBitmap reaches the caller.
            if (!TextUtils.isEmpty(text)) {
                final int maxLine = 4;
                String[] lines = TextLineSplitter.split(text, wrapWidth, paint);
                if (null != lines && lines.length > maxLine) {
                    String[] truncatedLines = new String[maxLine];
                    System.arraycopy(lines, 0, truncatedLines, 0, maxLine);
                    if (!TextUtils.isEmpty(ellipsizeTips)) {
                        String line = truncatedLines[maxLine - 1];
                        float neededWidth = paint.measureText(line);
                        final float ellipsizeWidth = 12;
                        // The tips are added only when the fourth line plus 12 exceeds wrapWidth;
                        // e.g. wrapWidth 200 and a 195-wide line give 207, so the line is cut,
                        // while a 180-wide line is kept whole with no tips.
                        if (neededWidth + ellipsizeWidth > wrapWidth) {
                            final float trimWidth = wrapWidth - paint.measureText(ellipsizeTips);
                            StringBuffer textBuffer = new StringBuffer();
                            float currentWidth = 0;
                            for (int i = 0, len = line.length(); i < len; ++i) {
                                char ch = line.charAt(i);
                                currentWidth += paint.measureText(line, i, i + 1);
                                // Characters are kept while the running width, including the
                                // current one, stays below trimWidth; e.g. tips 15 wide and
                                // wrapWidth 200 keep text narrower than 185.
                                if (currentWidth < trimWidth) {
                                    textBuffer.append(ch);
                                } else {
                                    break;
                                }
                            }
                            line = textBuffer.append(ellipsizeTips).toString();
                            truncatedLines[maxLine - 1] = line;
                        }
                    }
                    // wrapWidth 0 makes renderLines size the bitmap to the widest line.
                    bitmap = renderLines(truncatedLines, paint, 0);
                } else {
                    bitmap = renderLines(lines, paint, 0);
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
    }

    /** measure the font with paint current settings */
    private static float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so e.g. ascent -18 and descent 5 give 23.
        return fm.descent - fm.ascent;
    }

    /** calculate baseline based on paint settings */
    private static float baselineOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With leading 0 and ascent -18 the baseline sits 18 below the top of the text box.
        return fm.leading - fm.ascent;
    }

    /**
     * The returned object must also be a MemObject, since uploadTexture casts it.
     */
    protected abstract GlRenderable createTexture();

    private Bitmap renderLines(String[] lines, Paint paint, float wrapWidth) {
        int lineHeight = (int) (textHeight(paint) + 1.5F);
        int lineCount = lines.length;
        if (wrapWidth > 0) {
            // With wrapWidth set, a multi-line result is wrapWidth + 1.5 wide, truncated, while a
            // single line is as wide as its text; an empty array throws at lines[0].
            if (lineCount > 1)
                width = (int) (wrapWidth + 1.5F);
            else
                width = (int) (paint.measureText(lines[0]) + 1.5F);
        } else {
            width = 0;
            float maxWidth = 0.f;
            float lineWidth;
            for (String lineText : lines) {
                lineWidth = paint.measureText(lineText);
                maxWidth = maxWidth < lineWidth ? lineWidth : maxWidth;
            }
            width = (int) (maxWidth + 1.5F);
        }
        // Each line gets one extra pixel; e.g. line height 24 and 3 lines give 75. An empty array
        // gives height 0, which createBitmap rejects with an exception.
        height = lineHeight * lineCount + lineCount;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Paint.Align tmpAlign = paint.getTextAlign();
        float left = (float) 0.5;
        paint.setTextAlign(Paint.Align.LEFT);
        // Integer division: with 75 and 72 the top gap is 1, and the baseline offset is added to
        // it.
        float topOffset = (height - lineHeight * lineCount) / 2 + baselineOffset(paint);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        for (byte i = 0; i < lineCount; ++i) {
            if (tmpAlign == Paint.Align.CENTER) {
                canvas.drawText(lines[i], (width - paint.measureText(lines[i])) / 2, topOffset, paint);
            } else {
                if (tmpAlign == Paint.Align.RIGHT) {
                    // For RIGHT, left is recomputed per line; for LEFT it stays 0.5.
                    left = width - paint.measureText(lines[i]) - (float) .5;
                }
                canvas.drawText(lines[i], left, topOffset, paint);
            }
            topOffset += lineHeight;
        }
        paint.setTextAlign(tmpAlign);

        return bitmap;
    }

    // upload the pending bitmap into a new texture, or drop the old texture
    private void uploadTexture(GL10 gl) {
        // A pending bitmap always yields a new texture; the bitmap is handed over with keepBitmap
        // set, and this object's reference is dropped without recycling it.
        if (null != bitmap) {
            texture = createTexture();
            texture.setKeepBitmap(true);
            texture.setBitmap(bitmap);
            MemObject memObj = (MemObject) texture;
            MemoryPool.put(memObj.getName(), memObj);
            memObj.release();
            texture.render(gl);
            bitmap = null;
        } else if (null != texture) {
            texture.reset();
            texture = null;
        }
    }

    /**
     * Draws the line in outlineColor at the eight one-pixel neighbor offsets and then in
     * paintColor on top, giving a one-pixel outline; the paint's color and alignment are restored.
     * The new bitmap is uploaded only by a draw that finds no texture.
     */
    public final void renderOutlined(String line, Paint paint, int outlineColor, int paintColor) {
        height = (int) (textHeight(paint) + 1.5F);
        width = (int) (paint.measureText(line) + 1.5F);
        int tColor = paint.getColor();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint.setAntiAlias(true);
        Paint.Align tmpAlign = paint.getTextAlign();
        float left = (float) 0.5;
        paint.setTextAlign(Paint.Align.LEFT);
        if (tmpAlign == Paint.Align.CENTER)
            left = (width - paint.measureText(line)) / 2;
        else if (tmpAlign == Paint.Align.RIGHT)
            left = width - paint.measureText(line) - (float) 0.5;
        float bottom = (height - textHeight(paint)) / 2 + baselineOffset(paint);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        // An empty line still yields a blank bitmap 1 wide, from 0 + 1.5 truncated.
        if (!TextUtils.isEmpty(line)) {
            paint.setColor(outlineColor);
            canvas.drawText(line, left - 1, bottom - 1, paint);
            canvas.drawText(line, left - 1, bottom + 1, paint);
            canvas.drawText(line, left + 1, bottom - 1, paint);
            canvas.drawText(line, left + 1, bottom + 1, paint);
            canvas.drawText(line, left - 1, bottom, paint);
            canvas.drawText(line, left + 1, bottom, paint);
            canvas.drawText(line, left, bottom - 1, paint);
            canvas.drawText(line, left, bottom + 1, paint);

            paint.setColor(paintColor);
            canvas.drawText(line, left, bottom, paint);
        }
        paint.setTextAlign(tmpAlign);
        paint.setColor(tColor);
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy) {
        if (!released) {
            if (null == texture) {
                uploadTexture(gl);
                if (null == texture) {
                    return;
                }
            }
            // Mode 33, scale 1 and alpha 1 are fixed here, while drawWithMode takes mode and alpha
            // as arguments.
            canvas.drawTextureAligned(gl, texture.getTextureId(), dx, dy, width, height, 33, 1.0f);
        }
    }

    public final void drawScaled(GL10 gl, GlCanvas canvas, float dx, float dy, float scale, float alpha) {
        if (!released) {
            if (null == texture) {
                uploadTexture(gl);
                if (null == texture) {
                    return;
                }
            }
            // The size is scaled from the stored width and height with mode 6; e.g. scale 0.5 on
            // 100 by 24 draws 50 by 12.
            canvas.drawTextureAligned(gl, texture.getTextureId(), dx, dy, width * scale, height * scale, 6, alpha);
        }
    }

    public final void drawWithMode(GL10 gl, GlCanvas canvas, float dx, float dy, int mode, float alpha) {
        if (!released) {
            if (null == texture) {
                uploadTexture(gl);
                if (null == texture) {
                    return;
                }
            }
            canvas.drawTextureAligned(gl, texture.getTextureId(), dx, dy, width, height, mode, alpha);
        }
    }

    /**
     * Replaces only the pending bitmap and width and height; an existing texture is not reset, so
     * draws keep showing it at the new size.
     */
    public final void setLines(String[] lines, Paint paint) {
        try {
            bitmap = renderLines(lines, paint, 0);
        } catch (Throwable t) {
            bitmap = null;
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void release() {
        // Only a bitmap still pending, not yet uploaded, is left to recycle here.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        released = true;
        if (null != texture) {
            texture.reset();
        }
        texture = null;
    }

}
