package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

public final class SlideSprite {

    final PasswordUnlockObject controller;
    int showAction;
    int successAction;
    int errorAction;
    int defAction;

    public SlideSprite(PasswordUnlockObject c) {
        controller = c;
    }

    Sprite sprite;

    /**
     * The sprite is released and nulled, so a second call does nothing.
     */
    static void releaseSprite(SlideSprite sprite) {
        if (sprite.sprite != null) {
            sprite.sprite.release();
            sprite.sprite = null;
        }
    }

}
