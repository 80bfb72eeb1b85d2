/*
 * Drives one animated sprite of a gesture lock object. load copies a LockResource, layout places
 * the sprite and builds its body and touch rectangles, and update and draw then run each frame. A
 * byte state picks which frame list the sprite plays: idle eases the angle back to baseAngle, the
 * aim states turn toward a target point, and the one-shot states return to idle when their
 * animation finishes. Hit tests check segments or touch start points against the rectangles that
 * layout built.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.Collision;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.PackageUtils;

import java.math.BigDecimal;

import javax.microedition.khronos.opengles.GL10;

public final class ObjectAnimation {

    /**
     * Private copy made by load; layout shifts its connection offsets in place.
     */
    LockResource props;

    final GestureLockObject owner;

    /**
     * Selects the frame list in setState and the per-tick behaviour in update; values 0 to 8 have
     * cases.
     */
    byte state;
    int phase;
    int count;

    boolean tracking;

    float posY;
    float posX;

    float targetX, targetY;

    float baseAngle, angle;
    /**
     * When anchored is false, layout shifts posY by the screen offset; wrapped marks an idle
     * rotation that crosses 0/360; clockwise gives the direction it turns.
     */
    boolean anchored, clockwise, wrapped;

    RectF bodyRect, touchRect;

    int[] idleFrames;
    int[] moveFrames;
    int[] aimFrames;
    int[] jumpFrames;
    int[] fallFrames;
    int[] spinFrames;
    int[] hitFrames;
    int[] dieFrames;

    public ObjectAnimation(GestureLockObject owner) {
        this.owner = owner;
    }

    // Angle in degrees from (fx, fy) towards (tx, ty), measured against the vertical axis
    static float computeAngle(float fx, float fy, float tx, float ty) {
        float angle = 0.0f;
        // Axis-aligned cases are handled directly. Angles grow clockwise from straight up, where
        // screen y points down.
        if (fx == tx) {
            angle = fy > ty ? 0.0f : 180.0f;
        } else if (fy == ty) {
            angle = fx < tx ? 90.0f : 270.0f;
        } else {
            if (fx != tx) {
                double degrees = (float) (Math.atan2(fy - ty, fx - tx) * 180.0 / Math.PI);
                BigDecimal decimal = new BigDecimal(degrees);
                decimal.setScale(4, BigDecimal.ROUND_DOWN);
                angle = decimal.floatValue();
            }
            // Maps the atan2 result onto the clockwise-from-up scale. For example, from (0,10) to
            // (10,0), atan2(10,-10) is 135 and abs(135-90) gives 45. From (10,10) to (0,0), atan2
            // gives 45 and abs(45+270) gives 315.
            angle = fx < tx ? (fy > ty ? Math.abs(angle - 90.0f) : Math.abs(angle + 270.0f)) : Math.abs(angle + 270.0f);
        }
        return angle;
    }

    void setState(byte state) {
        this.state = state;
        if (props != null && props.sprite != null) {
            int[] frames = null;
            switch (this.state) {
                case 0:
                    frames = idleFrames;
                    // Picks the shorter way back to baseAngle. With base 0 and angle 350, offset
                    // 350 is over 180, so wrapped is set, offset becomes 10, and clockwise is
                    // true; update then turns 350 to 360 and snaps to 0. With angle 90, offset 90
                    // gives counter-clockwise steps down to 0.
                    if (baseAngle != angle) {
                        wrapped = false;
                        float offset = angle - baseAngle;
                        if (offset > 180) wrapped = true;
                        if (offset > 180) offset = 360 - offset;
                        if (offset < -180) wrapped = true;
                        if (offset < -180) offset = -360 - offset;
                        angle = offset == 0 ? baseAngle : angle;
                        clockwise = wrapped ? offset > 0 : offset < 0;
                    }
                    // draw later sets the rotation from angle, so this value is only shown until
                    // the next draw.
                    props.sprite.setRotation(baseAngle);
                    break;
                case 1:
                    frames = moveFrames;
                    break;
                case 2:
                    frames = aimFrames;
                    break;
                case 3:
                    frames = jumpFrames;
                    break;
                case 4:
                    frames = fallFrames;
                    break;
                case 5:
                    frames = spinFrames;
                    break;
                case 6:
                    frames = hitFrames;
                    break;
                case 7:
                    frames = dieFrames;
                    break;
                default:
                    break;
            }
            if (frames != null) {
                // One action is chosen from the state's list using PackageUtils.randomInt over its
                // length.
                int index = PackageUtils.randomInt(frames.length);
                props.sprite.setAction(frames[index]);
            }
        }
    }

    // Places the sprite and its hit areas relative to the current position
    void layout() {
        // Each call adds this offset to posY again when not anchored, and adds posX/posY to the
        // connection offsets again. Layout is therefore meant to run once after each load.
        float offset = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * owner.getDensity();
        if (!anchored) {
            posY = offset + posY;
        }
        angle = baseAngle;
        if (props != null) {
            if (props.sprite != null) {
                props.sprite.setPosition(posX, posY);
                props.sprite.setRotation(angle);
                // idleFrames must already be set here whenever a sprite is loaded.
                int index = PackageUtils.randomInt(idleFrames.length);
                props.sprite.setAction(idleFrames[index]);
            }
            float bodyLeft = posX + props.clickX;
            float bodyTop = posY + props.clickY;
            float bodyRight = props.clickWidth + bodyLeft;
            float bodyBottom = props.clickHeight + bodyTop;
            // hitsBody and hitsTouch read bodyRect and touchRect without a null check, so layout
            // must run with props loaded before they are called.
            bodyRect = new RectF(bodyLeft, bodyTop, bodyRight, bodyBottom);
            float touchLeft = posX + props.connX;
            float touchTop = posY + props.connY;
            float touchRight = props.connWidth + touchLeft;
            float touchBottom = props.connHeight + touchTop;
            touchRect = new RectF(touchLeft, touchTop, touchRight, touchBottom);
            // The connection offsets become absolute screen coordinates, which the aim states in
            // update use as the rotation origin.
            props.connOffsetX = posX + props.connOffsetX;
            props.connOffsetY = posY + props.connOffsetY;
        }
    }

    void applyState(byte state) {
        setState(state);
    }

    void draw(GL10 gl, GlCanvas context) {
        if (props != null && props.sprite != null) {
            props.sprite.setRotation(angle);
            props.sprite.draw(gl, context);
        }
    }

    boolean hitsBody(float x1, float y1, float x2, float y2) {
        // Coordinates are truncated to int before the segment/rectangle test.
        return Collision.intersects((int) x1, (int) y1, (int) x2, (int) y2, (int) bodyRect.left, (int) bodyRect.top,
                (int) bodyRect.right, (int) bodyRect.bottom);
    }

    // Advances the rotation towards the base angle and the sprite animation by one step
    void update() {
        if (props != null && props.sprite != null) {
            switch (state) {
                case 0:
                    if (baseAngle != angle) {
                        if (clockwise) {
                            angle += 10.0f;
                            // A wrapped clockwise turn passes 360, so it stops at baseAngle+360
                            // and then snaps back to baseAngle.
                            if (angle >= (wrapped ? baseAngle + 360.0f : baseAngle)) {
                                angle = baseAngle;
                                wrapped = false;
                            }
                        } else {
                            angle -= 10.0f;
                            // A wrapped counter-clockwise turn jumps from below zero to the top of
                            // the range before it is compared with baseAngle.
                            if (angle <= 0.0f && wrapped) angle += 360.0f;
                            if (angle <= baseAngle) {
                                angle = baseAngle;
                                wrapped = false;
                            }
                        }
                    }
                    // When phase is 0, a finished idle animation restarts with a newly chosen idle
                    // action.
                    if (phase == 0 && props.sprite.isFinished()) {
                        setState((byte) 0);
                    }
                    break;
                case 2:
                    // When tracking, the aim states point from the absolute connection point
                    // toward targetX/targetY every tick.
                    if (tracking) {
                        angle = computeAngle(props.connOffsetX, props.connOffsetY, targetX, targetY);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // One-shot states return to idle once the sprite reports that it has finished.
                    if (props.sprite.isFinished()) {
                        setState((byte) 0);
                    }
                    break;
                case 8:
                    if (tracking) {
                        angle = computeAngle(props.connOffsetX, props.connOffsetY, targetX, targetY);
                    }
                    break;
                default:
                    break;
            }
            // The sprite advances every tick in every state, including states with no case.
            props.sprite.update();
        }
    }

    boolean hitsTouch(float x1, float y1, float x2, float y2) {
        return Collision.intersects((int) x1, (int) y1, (int) x2, (int) y2, (int) touchRect.left, (int) touchRect.top,
                (int) touchRect.right, (int) touchRect.bottom);
    }

    void release() {
        // After release, draw and update do nothing and hitTest returns false, because their null
        // checks fail.
        if (props != null) {
            props = null;
        }
        idleFrames = null;
        moveFrames = null;
        aimFrames = null;
        jumpFrames = null;
        spinFrames = null;
        dieFrames = null;
        fallFrames = null;
        hitFrames = null;
        bodyRect = null;
        touchRect = null;
    }

    public final void reset() {
        // Setting angle equal to baseAngle first makes setState skip the wrap calculation, so no
        // rotation easing happens.
        angle = baseAngle;
        setState((byte) 0);
    }

    public final void load(LockResource lockResource) {
        // A new LockResource and a copied Sprite keep the shared source untouched when layout
        // later shifts the offsets.
        props = new LockResource(owner);
        props.sprite = new Sprite();
        props.sprite.copyFrom(lockResource.sprite);
        props.clickX = lockResource.clickX;
        props.clickY = lockResource.clickY;
        props.clickWidth = lockResource.clickWidth;
        props.clickHeight = lockResource.clickHeight;
        props.connX = lockResource.connX;
        props.connY = lockResource.connY;
        props.connWidth = lockResource.connWidth;
        props.connHeight = lockResource.connHeight;
        props.connOffsetX = lockResource.connOffsetX;
        props.connOffsetY = lockResource.connOffsetY;
    }

    public final boolean hitTest(TouchTracker tt) {
        if (bodyRect != null) {
            // Only the gesture's start position is tested, against the body rectangle and not the
            // touch rectangle.
            return bodyRect.contains(tt.getStartPos().x, tt.getStartPos().y);
        }
        return false;
    }
}
