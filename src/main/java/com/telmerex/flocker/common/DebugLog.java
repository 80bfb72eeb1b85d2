package com.telmerex.flocker.common;

/**
 * The flags of {@link AppFeatures} under the name SlideUnlockView reads them by
 * (DebugLog.debugLog is AppFeatures.debugLog).
 */
public final class DebugLog extends AppFeatures {
    private DebugLog() {
    }
}
