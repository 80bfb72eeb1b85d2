/*
 * Wraps one LockElement as a movable piece of an ElementSet and moves it by changing its offsets.
 * In an animating set, a held item is pushed by (spacing, offsetX) steps and, after parent.frame
 * ms, walked back to its last position, where cancel() and the listener's pause() end the run.
 * Otherwise the user drags it through dragBy(), which can trigger activate(), and a returning item
 * eases back to its last position over state frames.
 */
package com.brilezo.lock.object.unlock;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;

import javax.microedition.khronos.opengles.GL10;

final class ElementItem extends MovableObject {
    LockElement sprite3;
    final ElementSet parent;

    public ElementItem(ElementSet o) {
        super(o.getDensity(), o.dirty, o.animating);
        parent = o;
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        if (sprite3 != null) {
            sprite3.onDraw(gl, canvas);
            sprite3.onInit();

            float ox, oy;

            if (parent.animating) {
                if (held) {
                    if ((pressed || steps != 0 && parent.frame != 0 && ++tick < steps)) {
                        // Return leg: tick counts down from steps and each frame subtracts one
                        // (spacing, offsetX) step, so steps 4 gives three back steps. At tick 0
                        // the sprite snaps to its last position, the run is cancelled and the
                        // listener paused.
                        if (pressed) {
                            if (steps > 0 && --tick > 0) {
                                ox = sprite3.getOffsetX() - spacing;
                                oy = sprite3.getOffsetY() - offsetX;

                                sprite3.setOffsetX(ox);
                                sprite3.setOffsetY(oy);
                                sprite3.onTransformChanged();
                            } else if (steps == 0 || steps > 0 && tick <= 0) {
                                ox = sprite3.getLastX();
                                oy = sprite3.getLastY();

                                sprite3.setOffsetX(ox);
                                sprite3.setOffsetY(oy);
                                sprite3.onTransformChanged();

                                cancel();

                                if (listener != null) {
                                    listener.pause();
                                }
                                pressed = false;
                            }
                        }
                    } else {
                        // The turnaround waits parent.frame ms from the first frame that reaches
                        // here, kept in lastTime; with frame 0 and steps above 0 it turns at once.
                        // Setting tick to steps starts the return count-down.
                        if (steps == 0 || parent.frame == 0 || steps > 0 && tick >= steps) {
                            if (parent.frame != 0) {
                                if (lastTime == 0L) {
                                    lastTime = System.currentTimeMillis();
                                }

                                if ((System.currentTimeMillis() - lastTime) >= parent.frame) {
                                    pressed = true;
                                    tick = steps;
                                    showPressedFrame();
                                }
                            } else if (steps > 0) {
                                pressed = true;
                                tick = steps;
                                showPressedFrame();
                            }
                        }
                        // Forward push of one (spacing, offsetX) step, applied only for positive
                        // steps.
                        if (steps > 0) {
                            ox = sprite3.getOffsetX() + spacing;
                            oy = sprite3.getOffsetY() + offsetX;

                            sprite3.setOffsetX(ox);
                            sprite3.setOffsetY(oy);
                            sprite3.onTransformChanged();
                        }
                    }
                }
            } else {

                // After parent.frame ms a released item is marked pressed with state 5, shows its
                // hover frame, which also sets held, and pauses the listener; with frame 0 nothing
                // happens here.
                if (released) {
                    if (parent.frame != 0) {
                        if (lastTime == 0L) {
                            lastTime = System.currentTimeMillis();
                        }

                        if ((System.currentTimeMillis() - lastTime) >= parent.frame) {
                            pressed = true;
                            pressed = true;
                            state = 5;
                            showHoverFrame();
                            if (listener != null) {
                                listener.pause();
                            }
                        }
                    }
                } else {
                    if (pressed) {
                        // Each frame moves 1/state of the remaining distance to the last position,
                        // so from 300 toward 200 with state 5 it goes 280, 260, 240, 220, 200. At
                        // state 0 it snaps there and clears pressed and held.
                        if (state > 0) {
                            ox = sprite3.getOffsetX();
                            oy = sprite3.getOffsetY();
                            ox = (ox - sprite3.getLastX()) / state;
                            oy = (oy - sprite3.getLastY()) / state;
                            state--;
                            ox = sprite3.getOffsetX() - ox;
                            oy = sprite3.getOffsetY() - oy;

                            sprite3.setOffsetX(ox);
                            sprite3.setOffsetY(oy);
                            sprite3.onTransformChanged();
                        } else {
                            pressed = false;
                            held = false;

                            ox = sprite3.getLastX();
                            oy = sprite3.getLastY();

                            sprite3.setOffsetX(ox);
                            sprite3.setOffsetY(oy);
                            sprite3.onTransformChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean hitTest(float x, float y) {
        // Tests the sprite box widened by 16 density units on every side, 32 px at density 2; when
        // the set is dirty, navBarHeight is first subtracted from y.
        if (sprite3 != null) {
            if (parent.dirty) {
                y -= GlobalParam.navBarHeight;
            }

            int delta = (int) (16 * parent.getDensity());
            float x0 = sprite3.getLeft() - delta;
            float x1 = sprite3.getLeft() + sprite3.getWidth() + delta;
            float y0 = sprite3.getTop() - delta;
            float y1 = sprite3.getTop() + sprite3.getHeight() + delta;
            return (x >= x0 && x <= x1 && y >= y0 && y <= y1);
        } else {
            return false;
        }
    }

    @Override
    public final boolean handleTouch(TouchTracker tracker) {
        // Ignored once triggered or without a sprite. Animating sets pass whether the set's state
        // is 1, and non-held items pass true, to handleTouchEvent(). A held item follows dragBy()
        // while pressed, activating when it returns true, and goes to onRelease() with its current
        // offsets when the tracker is disabled.
        if (!isTriggered() && sprite3 != null) {
            if (parent.animating) {
                return handleTouchEvent(tracker, parent.state == 1);
            } else {
                if (held) {
                    if (tracker.isPressed()) {
                        if (dragBy(false, tracker.getScale(),
                                tracker.getDy(),
                                sprite3.getOffsetX(), sprite3.getOffsetY(),
                                sprite3.getLastX(), sprite3.getLastY(),
                                baseX, baseY)) {
                            activate();
                        } else {
                            sprite3.onTransformChanged();
                        }
                    } else if (tracker.isDisabled()) {
                        float x = sprite3.getOffsetX();
                        float y = sprite3.getOffsetY();
                        float sx = baseX;
                        float sy = baseY;
                        onRelease(x, y);
                    } else {
                        return false;
                    }
                } else {
                    return handleTouchEvent(tracker, true);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void resetPosition() {
        if (sprite3 != null) {
            sprite3.setOffsetX(sprite3.getLastX());
            sprite3.setOffsetY(sprite3.getLastY());
            sprite3.onTransformChanged();
        }
        reset();
        setIdleFrame();
    }

    @Override
    public final void translate(float dx, float dy) {
        // The base point, the sprite and its last position shift by the same delta, so the return
        // target moves with the item.
        baseX = baseX + dx;
        baseY = baseY + dy;

        if (sprite3 != null) {
            sprite3.move(dx, dy);
            sprite3.setLastX(sprite3.getLastX() + dx);
            sprite3.setLastY(sprite3.getLastY() + dy);
        }
    }

    @Override
    public final void showHoverFrame() {
        super.showHoverFrame();
        held = true;
    }

    @Override
    public final void setPosition(float x, float y) {
        sprite3.setOffsetX(x);
        sprite3.setOffsetY(y);
        sprite3.onTransformChanged();
    }

    @Override
    public final void activate() {
        // The set's currentIndex is raised before the superclass activation runs.
        parent.currentIndex++;
        super.activate();
    }

    @Override
    public final float getLeft() {
        // right and bottom hold the anchor set by ElementSet from the config times density, so the
        // corner is the offset minus the anchor.
        return sprite3.getOffsetX() - right;
    }

    @Override
    public final float getTop() {
        return sprite3.getOffsetY() - bottom;
    }

    @Override
    public final float getWidth() {
        return sprite3.getWidth();
    }

    @Override
    public final float getHeight() {
        return sprite3.getHeight();
    }

    @Override
    public final void dispose() {
        // Once the sprite is dropped, draw(), hitTest() and handleTouch() return without work
        // because each checks it for null.
        super.dispose();
        if (sprite3 != null) {
            sprite3.releaseAll();
            sprite3 = null;
        }
    }
}
