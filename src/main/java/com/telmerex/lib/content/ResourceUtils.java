package com.telmerex.lib.content;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up resource ids by name, in this app or in another package such as "android".
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** @return the id of the view id named name in the package, 0 when there is none */
    public static int getIdentifier(Context context, String name, String packageName) {
        return context.getResources().getIdentifier(name, "id", packageName);
    }

    /** @return the id of the string named name in the package's resources, 0 when there is none */
    public static int findIdentifier(Resources resources, String name, String packageName) {
        return resources.getIdentifier(name, "string", packageName);
    }

    /** @return the id of this app's drawable named name, 0 when there is none */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** @return the id of this app's string named name, 0 when there is none */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
