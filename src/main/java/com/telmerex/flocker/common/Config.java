package com.telmerex.flocker.common;

/**
 * The flags of {@link AppFeatures} under the name ThemeImgTimelyTask reads them by
 * (Config.DEBUG is AppFeatures.DEBUG).
 */
public final class Config extends AppFeatures {
    private Config() {
    }
}
