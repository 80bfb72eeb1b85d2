package com.taltenia.sprite.anim;

import android.content.Context;

/**
 * Loads a scene element's animation from its folder (see Sprite).
 */
public final class ElementLoader {

    private ElementLoader() {
    }

    /** Loads path + name for the given screen size (0 or less: the device's; see Sprite). */
    public static Sprite loadSprite(Context context, String path, String name, int scale) {
        return new Sprite(context, path, name, scale);
    }

    /** Loads path + name at the device's own screen size. */
    public static Sprite loadElement(Context context, String path, String name) {
        return new Sprite(context, path, name, 0);
    }
}
