package com.telmerex.lib.graphics;

/**
 * The text splitter under the name some callers use; see {@link TextSplitter#split}.
 */
public final class TextLineSplitter extends TextSplitter {

    private TextLineSplitter() {
    }
}
