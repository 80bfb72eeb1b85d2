/*
 * Holds one text item's settings (text, font, size, color, alignment, mode, scale, angle) and its
 * DiyWordView, tied to the owning DiyItemLayer.
 */
package com.brilezo.lock.object.functional;

final class DiyWordState
{

    String text;
    String fontName;
    int size;
    int color;
    int alignment;
    int mode;
    float scale;
    float angle;
    DiyWordView word;
    final DiyItemLayer owner;

    private DiyWordState(DiyItemLayer diyitemlayer)
    {
        super();
        owner = diyitemlayer;
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    DiyWordState(DiyItemLayer diyitemlayer, byte byte0)
    {
        this(diyitemlayer);
    }
}
