/*
 * Counts a SpriteObject's progress through its items as PlaybackControl callbacks. start() adds
 * one only while the owner is animating, and pause() takes one back but not below zero. Once the
 * count equals items.length, start() or reset() wraps it to 0 and calls onUnlockStart(). Each
 * method is synchronized on this listener.
 */
package com.brilezo.lock.object.unlock;

import com.brilezo.lock.object.callback.PlaybackControl;

final class CounterListener implements PlaybackControl {
    final SpriteObject owner;

    CounterListener(SpriteObject o) {
        owner = o;
    }

    @Override
    public final synchronized void start() {
        if (owner.animating) {
            owner.currentIndex++;
            if (owner.items != null && owner.currentIndex == owner.items.length) {
                owner.currentIndex = 0;
                owner.onUnlockStart();
            }
        }
    }

    @Override
    public final synchronized void pause() {
        if (owner.currentIndex > 0) {
            owner.currentIndex--;
        }
    }

    @Override
    public final synchronized void reset() {
        if (owner.items != null && owner.currentIndex == owner.items.length) {
            owner.currentIndex = 0;
            owner.onUnlockStart();
        }
    }
}
