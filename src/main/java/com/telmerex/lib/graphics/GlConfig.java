package com.telmerex.lib.graphics;

/**
 * The EGL attribute lists under the names some callers use; see {@link EglConfigs}.
 */
public final class GlConfig extends EglConfigs {

    public static final int[] DEFAULT_CONFIG = defaultConfigs;

    public static final int[] defaultConfig = defaultConfigs;

    private GlConfig() {
    }
}
