package com.telmerex.lib.graphics;

import android.graphics.Paint;

/**
 * Lays text out in lines; see {@link TextSplitter#split}.
 */
public final class TextLayout {

    private TextLayout() {
    }

    /** @return the lines of text no wider than width pixels */
    public static String[] splitLines(String text, int width, Paint paint) {
        return TextSplitter.split(text, width, paint);
    }
}
