/*
 * Holds a label, the text to set on it and the paint to use, for FontQueueListener to apply later.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;

import com.taltenia.text.TextLabel;

final class PendingDraw {
    Paint paint;
    String text;
    TextLabel hint;
    final FontListView owner;

    private PendingDraw(FontListView owner) {
        super();
        this.owner = owner;
    }

    PendingDraw(FontListView owner, byte marker) {
        this(owner);
    }
}
