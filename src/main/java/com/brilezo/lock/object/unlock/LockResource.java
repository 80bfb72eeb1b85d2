/*
 * Holds one sprite with its click and connection rectangles and connection offset, which
 * GestureLockObject.onLoad fills from the bean scaled by density.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

public final class LockResource {
    float clickHeight;
    float clickWidth;
    float clickX;
    float clickY;
    float connHeight;
    float connOffsetX;
    float connOffsetY;
    float connWidth;
    float connX;
    float connY;
    final GestureLockObject owner;
    Sprite sprite;

    public LockResource(GestureLockObject gestureLockObject) {
        this.owner = gestureLockObject;
    }
}
