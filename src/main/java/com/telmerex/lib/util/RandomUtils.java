package com.telmerex.lib.util;

import android.content.Context;

import com.telmerex.lib.log.PackageUtils;

/**
 * Helpers under the name some screens use; see {@link PackageUtils}.
 */
public final class RandomUtils {

    private RandomUtils() {
    }

    /** @return a random int in [0, n) */
    public static int nextInt(int n) {
        return PackageUtils.randomInt(n);
    }

    public static int getScreenWidth(Context context) {
        return PackageUtils.getScreenWidth(context);
    }
}
