package com.telmerex.lib.graphics;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text into lines no wider than a given width, as the paint draws it.
 */
public class TextSplitter {

    protected TextSplitter() {
    }

    /**
     * Breaks text at its line breaks and wherever a line would grow wider than width; a line
     * breaks after its last space when it has one, else between characters. Each line holds at
     * least one character.
     * @return the lines; empty for empty text
     */
    public static String[] split(String text, float width, Paint paint) {
        List<String> lines = new ArrayList<String>();
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            final int end = paragraph.length();
            if (end == 0) {
                lines.add("");
                continue;
            }
            while (start < end) {
                int count = paint.breakText(paragraph, start, end, true, width, null);
                int stop = start + Math.max(1, count);
                if (stop < end && paragraph.charAt(stop) != ' ') {
                    int space = paragraph.lastIndexOf(' ', stop - 1);
                    if (space > start) {
                        stop = space + 1;
                    }
                }
                lines.add(stripTrailingSpace(paragraph.substring(start, stop)));
                start = stop;
                while (start < end && paragraph.charAt(start) == ' ') {
                    start++;
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    private static String stripTrailingSpace(String s) {
        int e = s.length();
        while (e > 0 && s.charAt(e - 1) == ' ') {
            e--;
        }
        return s.substring(0, e);
    }
}
