package com.taltenia.sprite.anim;

import android.content.Context;

/**
 * Loads a scene element's animation from its folder (see Sprite).
 */
public final class ElementLoader {

    private ElementLoader() {
    }

    /** Loads path + name at the device's own screen size. */
    public static Sprite loadElement(Context context, String path, String name) {
        return new Sprite(context, path, name, 0);
    }
}
