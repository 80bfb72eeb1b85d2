/*
 * Pairs a Sprite with a click box in pixels, relative to the owning element's position.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

/** 琴键锁纹理 */
public final class ChordResource {

    Sprite sprite;

    float clickX;

    float clickY;

    float clickWidth;

    float clickHeight;

    final ChordLock owner;

    public ChordResource(ChordLock owner) {
        this.owner = owner;
    }
}
