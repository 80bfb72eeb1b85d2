package com.brilezo.lock.object.element;

/**
 * Maps each {@link Mode} value to the index used when switching over it.
 */
final class ModeIndexMap {
    /**
     * Slots not assigned below stay 0. Each constant is 1-based, so it is stored at its value
     * minus 1.
     */
    static final int[] indices = new int[Mode.values().length];

    static {
        // Each assignment is guarded on its own, so a missing Mode constant leaves only its slot
        // at 0 and class initialisation still succeeds.
        try {
            indices[Mode.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Mode.SECOND - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Mode.THIRD - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Mode.FOURTH - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
