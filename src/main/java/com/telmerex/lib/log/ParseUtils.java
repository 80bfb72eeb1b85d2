package com.telmerex.lib.log;

/**
 * Parsing of numbers and names read from scene files.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    /** @return the int in s, or def when s is not a number */
    public static int parseInt(String s, int def) {
        return PackageUtils.toInt(s, def);
    }

    /** @return the name trimmed and in lower case, the form file names are compared in */
    public static String normalize(String name) {
        return name == null ? null : name.trim().toLowerCase(java.util.Locale.US);
    }
}
