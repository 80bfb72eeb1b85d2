package com.brilezo.lock.object.unlock;

import com.taltenia.Sprite;

/**
 * One picture a LockTabPanel slot can show: its index in the scene's list, its two-digit code
 * ("03" for index 3) and its texture.
 */
final class TabItem {
    final LockTabPanel owner;
    byte index;
    String code;
    Sprite texture;

    private TabItem(LockTabPanel owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored. It only selects this constructor.
     */
    TabItem(LockTabPanel owner, byte unused) {
        this(owner);
    }
}
