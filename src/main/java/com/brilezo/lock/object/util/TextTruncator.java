package com.brilezo.lock.object.util;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Shortens a one-line text to a width: a text that fits is returned as it is, a longer one is cut
 * and ends in "...", the same way GLTextCache.setEllipsizedText trims its labels.
 */
public final class TextTruncator {

    private TextTruncator() {
    }

    public static String truncate(String text, Paint paint, float maxWidth) {
        if (TextUtils.isEmpty(text) || paint.measureText(text) <= maxWidth) {
            return text;
        }
        final float trimWidth = maxWidth - paint.measureText("...");
        StringBuilder kept = new StringBuilder();
        float width = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            float charWidth = paint.measureText(chars, i, 1);
            if (width + charWidth > trimWidth) {
                break;
            }
            kept.append(chars[i]);
            width += charWidth;
        }
        return kept.append("...").toString();
    }
}
