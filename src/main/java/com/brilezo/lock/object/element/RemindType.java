package com.brilezo.lock.object.element;

/**
 * Which way a decoration's sprite faces (its skin state). The values follow the skin index of the
 * element bin: 0 faces front, 1 leans left, 2 leans right; NONE is no skin applied yet.
 */
final class RemindType {
    static final int NONE = -1;
    static final int POSITIVE = 0;
    static final int LEFT_OBLIQUE = 1;
    static final int RIGHT_OBLIQUE = 2;

    private RemindType() {
    }
}
