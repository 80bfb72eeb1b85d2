package com.telmerex.lib.graphics;

import android.graphics.Paint;

/**
 * Lays text out in lines; see {@link TextSplitter#split}.
 */
public final class TextLayoutUtils {

    private TextLayoutUtils() {
    }

    /** @return the lines of text no wider than width pixels */
    public static String[] splitLines(String text, int width, Paint paint) {
        return TextSplitter.split(text, width, paint);
    }

    /** @return the height of one line of the paint's text, from ascent to descent */
    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
