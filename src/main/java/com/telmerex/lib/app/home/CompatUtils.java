/*
 * Loads a drawable at a requested density only on SDK levels above ICE_CREAM_SANDWICH_MR1. On
 * older levels, or when the resource id is not found, getDensityDrawable returns null, so callers
 * must handle null and fall back to the normal drawable.
 */
package com.telmerex.lib.app.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 兼容层的工具类
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class CompatUtils {
    /**
     * 按指定密度获取图片，不支持或找不到时返回null
     */
    @SuppressLint("NewApi")
    public static Drawable getDensityDrawable(Resources res, int id, int density) {
        Drawable retVal = null;
        if (hasDensityApi()) {
            try {
                retVal = res.getDrawableForDensity(id, density);
            } catch (Resources.NotFoundException ignore) {
            }
        }

        return retVal;
    }

    /**
     * 是否有API 
     * @return true：有，反之，false
     */
    public static boolean hasDensityApi() {
        // The comparison is strict, so ICE_CREAM_SANDWICH_MR1 itself reports false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
}
