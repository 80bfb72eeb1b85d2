package com.telmerex.flocker.common;

/**
 * The flags of {@link AppFeatures} under the name SceneDeleteTask reads them by
 * (Bugs.debugLog is AppFeatures.debugLog).
 */
public final class Bugs extends AppFeatures {
    private Bugs() {
    }
}
