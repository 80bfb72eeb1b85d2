package com.telmerex.lib.graphics;

import android.graphics.Paint;

/**
 * Wraps text to a width; see {@link TextSplitter#split}.
 */
public final class TextWrapper {

    private TextWrapper() {
    }

    /** @return the lines of text no wider than width */
    public static String[] wrap(String text, float width, Paint paint) {
        return TextSplitter.split(text, width, paint);
    }
}
