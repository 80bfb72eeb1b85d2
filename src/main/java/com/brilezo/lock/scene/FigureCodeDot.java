/*
 * A grid dot that adds its row-major position index and a link to the owning FigureCodeView;
 * getLeft and getRight return centerY minus and plus halfSize, the dot's vertical bounds.
 */
package com.brilezo.lock.scene;

final class FigureCodeDot extends PatternDot {

    int index;
    final FigureCodeView owner;

    private FigureCodeDot(FigureCodeView figureCodeView) {
        super(figureCodeView, (byte) 0);
        owner = figureCodeView;
    }

    FigureCodeDot(FigureCodeView figureCodeView, byte unused) {
        this(figureCodeView);
    }

    final float getLeft() {
        return centerY - halfSize;
    }

    final float getRight() {
        return centerY + halfSize;
    }
}
