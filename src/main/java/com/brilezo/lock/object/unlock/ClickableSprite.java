/*
 * Drives one tappable sprite. Each frame, updateFrame compares a numeric level against two
 * thresholds to pick the sprite frame. On a tap, handleTouch picks a random hit frame and, when
 * sound is on, starts the MusicPlayer at the same index. resetFrame returns to the normal frame
 * and stops that player. hitFrames and actions share actionIndex, so they are expected to line up
 * by index, and release frees the sprite and destroys every non-null player.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.audio.MusicPlayer;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

public final class ClickableSprite {
    private Sprite sprite;
    private boolean enabled;
    private MusicPlayer[] actions;
    private RectF bounds;
    private int[] hitFrames;
    private int actionIndex;
    private int lowThreshold;
    private int highThreshold;
    private int normalFrame;
    private int pressedFrame;
    private int highFrame;

    /**
     * Changes the frame only when it differs and either the sprite is disabled or its current
     * animation has finished, so an enabled sprite's running animation is not cut short.
     */
    private void setFrameIfChanged(Sprite target, int frame) {
        if (target != null && target.getFrame() != frame && (!enabled || target.isFinished())) {
            target.setFrame(frame);
        }
    }

    public final void resetFrame() {
        if (sprite != null) {
            sprite.setFrame(normalFrame);
            // Guards against having no players or an index left over from a longer array;
            // actionIndex is set only by handleTouch.
            if (actions == null || actions.length == 0 || actionIndex >= actions.length) {
                return;
            }
            actions[actionIndex].stop();
        }
    }

    public final void updateFrame(double level) {
        if (sprite != null) {
            sprite.update();
            // Enabled: a level at or above highThreshold shows highFrame, at or above lowThreshold
            // shows pressedFrame, else the normal frame. For example, thresholds 40 and 70 with
            // level 55 give pressedFrame. The high check comes first, so it wins if the ranges
            // overlap.
            if (enabled) {
                if (level >= highThreshold) {
                    if (sprite.getFrame() != highFrame) {
                        sprite.setFrame(highFrame);
                    }
                } else if (level >= lowThreshold) {
                    if (sprite.getFrame() != pressedFrame) {
                        sprite.setFrame(pressedFrame);
                    }
                } else {
                    setFrameIfChanged(sprite, normalFrame);
                }
            } else if (sprite.getFrame() != normalFrame) {
                if (sprite.isFinished()) {
                    sprite.setFrame(normalFrame);
                }
            }
        }
    }

    public final void setNormalFrame(int i) {
        normalFrame = i;
    }

    public final void setBounds(RectF rect) {
        bounds = rect;
    }

    public final void setSprite(Sprite target) {
        sprite = target;
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        if (sprite != null) {
            sprite.draw(gl, canvas);
        }
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final void setHitFrames(int[] frames) {
        hitFrames = frames;
    }

    public final void setActions(MusicPlayer[] players) {
        actions = players;
    }

    public final boolean handleTouch(TouchTracker tracker) {
        boolean inside = false;
        // The hit test uses the touch's start position, not its current one.
        if (bounds != null
                && bounds.contains(tracker.getStartPos().x, tracker.getStartPos().y)) {
            // When the tracker reports disabled and is not dragging, the touch picks a random hit
            // frame and its matching player, and it is consumed even if no sound plays.
            if (tracker.isDisabled() && !tracker.isDragging()) {
                if (hitFrames == null || hitFrames.length == 0) {
                    return false;
                }
                actionIndex = PackageUtils.randomInt(hitFrames.length);
                setFrameIfChanged(sprite, hitFrames[actionIndex]);
                if (actions != null) {
                    // Plays only if a player exists at the chosen index; sound errors are printed
                    // rather than thrown, so the tap still counts.
                    if (actions.length - 1 >= actionIndex) {
                        try {
                            if (FlockerPreferences.isSoundEnabled()) {
                                actions[actionIndex].start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
            // A drag that began inside the bounds restores the normal frame and is not consumed.
            if (tracker.isDragging()) {
                setFrameIfChanged(sprite, normalFrame);
                return false;
            }
        }
        // Touches outside the bounds, or inside ones that are neither taps nor drags, end here
        // unconsumed.
        return inside;
    }

    public final Sprite getSprite() {
        return sprite;
    }

    public final void setPressedFrame(int i) {
        pressedFrame = i;
    }

    /**
     * References are cleared after freeing, so a second call skips the already released objects.
     */
    public final void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        bounds = null;
        hitFrames = null;
        if (actions != null) {
            for (MusicPlayer player : actions) {
                if (player != null) {
                    player.destroy();
                }
            }
            actions = null;
        }
    }

    public final void setHighFrame(int i) {
        highFrame = i;
    }

    public final void setHighThreshold(int i) {
        highThreshold = i;
    }

    public final void setLowThreshold(int i) {
        lowThreshold = i;
    }
}
