package com.telmerex.flocker.common;

/**
 * The flags of {@link AppFeatures} under the name LampFunctionView reads them by
 * (FlockerConfig.debug is AppFeatures.debug).
 */
public final class FlockerConfig extends AppFeatures {
    private FlockerConfig() {
    }
}
