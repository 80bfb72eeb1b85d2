package com.telmerex.lib.util;

import com.telmerex.lib.log.PackageUtils;

/**
 * Conversions of values read from the server.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** @return the int in s, or 0 when s is not a number */
    public static int toInt(String s) {
        return PackageUtils.toInt(s);
    }
}
