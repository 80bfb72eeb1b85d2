/*
 * Keeps one GLTextBitmap together with the text it was built from, so callers can set text every
 * frame and a new bitmap is made only when the text changes. Every setter clears on null or empty
 * text, returns early when the text equals the cached one, and otherwise releases the old bitmap
 * before asking the subclass factory for a new one. Only the text is compared, so a new paint,
 * color, size or width with the same text keeps the old bitmap. draw forwards to
 * GLTextBitmap.drawWithMode, and the sizes read 0 while nothing is cached.
 */
package com.telmerex.lib.graphics.gl10;

import android.graphics.Paint;
import android.text.TextUtils;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLTextCache {
    private GLTextBitmap font = null;
    private String text = null;

    protected abstract GLTextBitmap createFont(String text, int color, float size);

    protected abstract GLTextBitmap createFont(String text, Paint mPaint, float wrapWidth);

    protected abstract GLTextBitmap createFont(String text, Paint paint);

    protected abstract GLTextBitmap createFont();

    private void clearCache() {
        text = null;
        if (null != font) {
            font.release();
            font = null;
        }
    }

    /**
     * With the outline off this defers to setText, so turning the outline on or off with the same
     * text keeps the bitmap already made.
     */
    public final void setOutlinedText(String newText, Paint paint, Paint outlinePaint, boolean enableOutline) {
        if (enableOutline) {
            if (TextUtils.isEmpty(newText) || (null == paint || null == outlinePaint)) {
                clearCache();
            } else if (!newText.equals(text)) {
                clearCache();
                text = newText;
                // The argument-free factory is used so renderOutlined can draw into the result;
                // outlinePaint contributes only its color.
                font = createFont();
                font.renderOutlined(newText, paint, outlinePaint.getColor(), paint.getColor());
            }
        } else
            setText(newText, paint);
    }

    public final void setText(String newText, int color, float size) {
        if (TextUtils.isEmpty(newText)) {
            clearCache();
        } else if (!newText.equals(text)) {
            clearCache();
            text = newText;
            font = createFont(newText, color, size);
        }
    }

    public final void setText(String newText, Paint paint) {
        if (TextUtils.isEmpty(newText)) {
            clearCache();
        } else if (!newText.equals(text)) {
            clearCache();
            text = newText;
            font = createFont(newText, paint);
        }
    }

    public final void setEllipsizedText(String newText, Paint paint, final float maxWidth) {
        if (TextUtils.isEmpty(newText)) {
            clearCache();
        } else if (!newText.equals(text)) {
            clearCache();
            // text keeps the full string, not the shortened one, so the next call compares against
            // what the caller passed.
            text = newText;
            float neededWidth = paint.measureText(text);
            // A text that fits within maxWidth is rendered whole with no dots.
            if (neededWidth > maxWidth) {
                final float trimWidth = maxWidth - paint.measureText("...");
                StringBuffer textBuffer = new StringBuffer();
                float currentWidth = 0;
                char[] ca = text.toCharArray();
                // Each character's width is checked before it is appended, so the kept part stays
                // within trimWidth; e.g. maxWidth 100 and a 12 px "..." give trimWidth 88.
                for (int i = 0, len = ca.length; i < len; ++i) {
                    char ch = ca[i];
                    float chWidth = paint.measureText(ca, i, 1);
                    if (currentWidth + chWidth > trimWidth) {
                        break;
                    }
                    textBuffer.append(ch);
                    currentWidth += chWidth;
                }
                newText = textBuffer.append("...").toString();
            }
            font = createFont(newText, paint);
        }
    }

    public final void setWrappedText(String newText, Paint paint, float wrapWidth) {
        if (TextUtils.isEmpty(newText)) {
            clearCache();
        } else if (!newText.equals(text)) {
            clearCache();
            text = newText;
            font = createFont(newText, paint, wrapWidth);
        }
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy) {
        // Defaults to mode 0 and full alpha 1.0.
        draw(gl, canvas, dx, dy, 0);
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy, int mode) {
        draw(gl, canvas, dx, dy, mode, 1.0f);
    }

    public final void draw(GL10 gl, GlCanvas canvas, float dx, float dy, int mode, float alpha) {
        if (null != font) {
            font.drawWithMode(gl, canvas, dx, dy, mode, alpha);
        }
    }

    public final int getWidth() {
        return null == font ? 0 : font.getWidth();
    }

    public final int getHeight() {
        return null == font ? 0 : font.getHeight();
    }

    /**
     * Same effect as clearCache; the instance stays usable, and a later setter builds a new
     * bitmap.
     */
    public final void release() {
        text = null;
        if (null != font) {
            font.release();
            font = null;
        }
    }
}
