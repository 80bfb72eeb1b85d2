package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

public final class SlideSprite {

    final PasswordUnlockObject controller;
    int pressFrame;
    int releaseFrame;
    int doneFrame;
    int idleFrame;

    public SlideSprite(PasswordUnlockObject c) {
        controller = c;
    }

    Sprite texture;

    /**
     * The texture is released and nulled, so a second call does nothing.
     */
    static void release(SlideSprite sprite) {
        if (sprite.texture != null) {
            sprite.texture.release();
            sprite.texture = null;
        }
    }

}
