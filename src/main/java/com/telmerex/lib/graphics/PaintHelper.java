package com.telmerex.lib.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Makes the paints of text drawn on the lock screen.
 */
public final class PaintHelper {

    private PaintHelper() {
    }

    /**
     * @param color ARGB color of the text
     * @param size text size before scaling
     * @param scale factor of the screen size
     * @return an anti-aliased text paint
     */
    public static Paint createPaint(int color, float size, boolean bold, boolean italic, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * scale);
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        paint.setFakeBoldText(bold);
        return paint;
    }
}
