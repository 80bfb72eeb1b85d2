package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

/**
 * One particle of a SlideEffect: where it is, how it moves and fades, and, for an animated one,
 * its sprite and the actions it plays when it starts, ends, fades out or leaves the screen.
 */
final class Particle {
    final SlideEffect owner;
    /** 0 = dead (skipped and reused), 1 = alive. */
    byte state;
    float x;
    float y;
    float speedX;
    float speedY;
    /** speedX is multiplied by this after each move. */
    float speedXFactor;
    /** Added to speedY after each move. */
    float speedYChange;
    float scale;
    /** 0 to 255. */
    int alpha;
    /** Added to alpha after each move. */
    int alphaChange;
    /** Degrees. */
    int angle;
    /** Image of a still particle, or frame of an animated one. */
    int frameIndex;
    boolean animated;
    boolean continueMove;
    Sprite animation;
    byte startAction;
    byte endAction;
    byte endTimes;
    byte overAlphaAction;
    byte overAlphaTimes;
    byte outsideLeftAction;
    byte outsideRightAction;
    byte outsideTopAction;
    byte outsideBottomAction;
    byte outsideTimes;

    Particle(SlideEffect owner, byte unused) {
        this.owner = owner;
    }
}
