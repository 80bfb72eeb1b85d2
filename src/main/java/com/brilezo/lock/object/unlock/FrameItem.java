package com.brilezo.lock.object.unlock;

import android.graphics.Rect;
import android.graphics.RectF;

import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.FrameLinkBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * One frame of an {@link UnlockFrame}: a sprite dragged along a path from its start area to its
 * end area. The drag position picks the sprite frame from frameLink.getSpFrame() in steps of
 * step pixels. States: 0 idle (default action), 1 dragging (frame action), 2 done (the end area
 * was reached: finish action, owner.onScrollStart()), 3 returning (back action, then idle).
 * A frame, back or finish action of index 0 means "no action".
 */
final class FrameItem {

    static final int STATE_IDLE = 0;
    static final int STATE_DRAGGING = 1;
    static final int STATE_DONE = 2;
    static final int STATE_RETURNING = 3;

    private final UnlockFrame owner;
    private FrameLinkCallback listener;
    private int state;
    private int mode;
    private boolean topDown;
    private float left;
    private float top;
    com.taltenia.sprite.anim.Sprite sprite;
    com.taltenia.sprite.anim.Sprite backSprite;
    com.taltenia.sprite.anim.Sprite frontSprite;
    Sprite backImage;
    Sprite frontImage;
    private int defAction;
    private int frameAction;
    private int backAction;
    private int finishAction;
    private int startBackAction;
    private ActionLinkBean[] spFinishLinks;
    private ActionLinkBean[] finishLinks;
    private float backX;
    private float backY;
    private float foreX;
    private float foreY;
    private float startX;
    private float startY;
    private float startWidth;
    private float startHeight;
    private float endX;
    private float endY;
    private float endWidth;
    private float endHeight;
    private float pathStartX;
    private float pathStartY;
    private float pathEndX;
    private float pathEndY;
    private FrameLinkBean frameLink;
    private MusicPlayer midPlayer;
    private float step;
    private Rect hitRect;
    private Rect clipRect;

    FrameItem(UnlockFrame owner, FrameLinkCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /** A return that has played its animation out (UnlockFrame.onInit asks this every frame). */
    final boolean isRunning() {
        return state == STATE_RETURNING && (sprite == null || sprite.isFinished());
    }

    /** Ends a return: back to idle, the sound stopped. */
    final void stop() {
        if (midPlayer != null) {
            midPlayer.stop();
        }
        state = STATE_IDLE;
        reset();
    }

    /** Shows the default action again once idle (UnlockFrame.onInit calls this every frame). */
    final void reset() {
        if (state == STATE_IDLE && sprite != null && sprite.getAction() != defAction) {
            sprite.setAction(defAction);
        }
    }

    /** Clears the drag and tells the listener the shared finish links are gone. */
    final void resetState() {
        reset();
        if (listener != null && finishLinks != null) {
            listener.onActionLinksRemoved(finishLinks);
        }
    }

    /** The item itself rewinds its sprite; null when it has no sprite. */
    final FrameItem getAnimator() {
        return sprite != null ? this : null;
    }

    final void markFinished() {
        state = STATE_DONE;
    }

    final void move(float dx, float dy) {
        left += dx;
        top += dy;
        backX += dx;
        backY += dy;
        foreX += dx;
        foreY += dy;
        startX += dx;
        startY += dy;
        endX += dx;
        endY += dy;
        pathStartX += dx;
        pathStartY += dy;
        pathEndX += dx;
        pathEndY += dy;
        if (sprite != null) {
            sprite.setPosition(left, top);
        }
        if (backSprite != null) {
            backSprite.setPosition(backX, backY);
        }
        if (frontSprite != null) {
            frontSprite.setPosition(foreX, foreY);
        }
        if (hitRect != null) {
            hitRect.offset((int) dx, (int) dy);
        }
        if (clipRect != null) {
            clipRect.offset((int) dx, (int) dy);
        }
    }

    private void playAction(int action) {
        if (sprite != null && action != 0) {
            sprite.setAction(action);
        }
    }

    private static boolean inArea(float x, float y, float l, float t, float w, float h) {
        return new RectF(l, t, l + w, t + h).contains(x, y);
    }

    /** Feeds one touch sample to the drag; true while this item takes the gesture. */
    final boolean onTouch(TouchTracker tracker) {
        float sx = tracker.getStartPos().x;
        float sy = tracker.getStartPos().y;
        float cx = tracker.getCurPos().x;
        float cy = tracker.getCurPos().y;
        switch (state) {
            case STATE_IDLE:
                if (tracker.isDisabled() || !inArea(sx, sy, startX, startY, startWidth, startHeight)) {
                    return false;
                }
                state = STATE_DRAGGING;
                playAction(frameAction);
                if (midPlayer != null) {
                    midPlayer.start();
                }
                return true;
            case STATE_DRAGGING:
                if (inArea(cx, cy, endX, endY, endWidth, endHeight)) {
                    state = STATE_DONE;
                    playAction(finishAction);
                    if (listener != null) {
                        if (frameLink != null) {
                            listener.onFrameLinked(frameLink);
                        }
                        if (spFinishLinks != null) {
                            listener.onActionLinksAdded(spFinishLinks);
                        }
                    }
                    owner.onScrollStart();
                    return true;
                }
                if (tracker.isDisabled()) {
                    // Released short of the end area: play back to the start.
                    state = STATE_RETURNING;
                    playAction(startBackAction != 0 ? startBackAction : backAction);
                    if (midPlayer != null) {
                        midPlayer.stop();
                    }
                    return true;
                }
                followPath(cx, cy);
                return true;
            case STATE_DONE:
                // A drag that starts in the end area takes the frame back.
                if (tracker.isDragging() && inArea(sx, sy, endX, endY, endWidth, endHeight)) {
                    state = STATE_RETURNING;
                    playAction(backAction);
                    if (listener != null && spFinishLinks != null) {
                        listener.onActionLinksRemoved(spFinishLinks);
                    }
                    owner.onScrollEnd();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Projects the touch on the path and shows the sprite frame for that distance: with step 50,
     * a point 120 along the path gives index (int) (120 / 50) - 1 = 1.
     */
    private void followPath(float cx, float cy) {
        if (frameLink == null || frameLink.getSpFrame() == null || frameLink.getSpFrame().length == 0
                || step <= 0) {
            return;
        }
        float dx = pathEndX - pathStartX;
        float dy = pathEndY - pathStartY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0) {
            return;
        }
        float along = ((cx - pathStartX) * dx + (cy - pathStartY) * dy) / length;
        along = Math.max(0, Math.min(length, along));
        int index = (int) (along / step) - 1;
        int[] spFrame = frameLink.getSpFrame();
        if (index >= spFrame.length) {
            index = spFrame.length - 1;
        }
        if (sprite != null) {
            sprite.setFrame(index < 0 ? 0 : spFrame[index]);
        }
        if (listener != null) {
            listener.onFrameLinkedAt(frameLink, index);
        }
    }

    final void draw(GL10 gl, GlCanvas canvas) {
        float density = owner.getDensity();
        if (backImage != null) {
            canvas.drawTextureScaled(gl, backImage, backX, backY, density, density);
        }
        if (sprite != null) {
            sprite.draw(gl, canvas);
            if (state == STATE_RETURNING && sprite.isFinished()) {
                state = STATE_IDLE;
                reset();
            } else if (state != STATE_DRAGGING) {
                sprite.update();
            }
        } else if (state == STATE_RETURNING) {
            state = STATE_IDLE;
        }
        if (frontImage != null) {
            canvas.drawTextureScaled(gl, frontImage, foreX, foreY, density, density);
        }
    }

    final void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        if (backSprite != null) {
            backSprite.release();
            backSprite = null;
        }
        if (frontSprite != null) {
            frontSprite.release();
            frontSprite = null;
        }
        if (backImage != null) {
            backImage.release();
            backImage = null;
        }
        if (frontImage != null) {
            frontImage.release();
            frontImage = null;
        }
        if (midPlayer != null) {
            midPlayer.destroy();
            midPlayer = null;
        }
        listener = null;
    }

    final int getState() {
        return state;
    }

    final void setState(int state) {
        this.state = state;
    }

    /** The frame action; 0 when the frame has no drag animation. */
    final int getFrameState() {
        return frameAction;
    }

    /** The back action; 0 when the frame has no return animation. */
    final int getBackState() {
        return backAction;
    }

    final void setListener(FrameLinkCallback listener) {
        this.listener = listener;
    }

    final void setMode(int mode) {
        this.mode = mode;
    }

    final void setTopDown(boolean topDown) {
        this.topDown = topDown;
    }

    final float getLeft() {
        return left;
    }

    final void setLeft(float left) {
        this.left = left;
    }

    final float getTop() {
        return top;
    }

    final void setTop(float top) {
        this.top = top;
    }

    final float getX() {
        return left;
    }

    final float getY() {
        return top;
    }

    /** Width of the frame's sprite (0 without one). */
    final float getWidth() {
        return sprite != null ? sprite.getWidth() : 0;
    }

    final float getHeight() {
        return sprite != null ? sprite.getHeight() : 0;
    }

    /** The end area is the frame's second rectangle. */
    final float getAltLeft() {
        return endX;
    }

    final float getAltTop() {
        return endY;
    }

    final float getAltWidth() {
        return endWidth;
    }

    final float getAltHeight() {
        return endHeight;
    }

    final void setDefAction(int defAction) {
        this.defAction = defAction;
        reset();
    }

    final void setFrameAction(int frameAction) {
        this.frameAction = frameAction;
    }

    final void setBackAction(int backAction) {
        this.backAction = backAction;
    }

    final void setFinishAction(int finishAction) {
        this.finishAction = finishAction;
    }

    final void setStartBackAction(int startBackAction) {
        this.startBackAction = startBackAction;
    }

    final void setSpFinishLinks(ActionLinkBean[] links) {
        this.spFinishLinks = links;
    }

    final void setFinishLinks(ActionLinkBean[] links) {
        this.finishLinks = links;
    }

    final float getBackX() {
        return backX;
    }

    final void setBackX(float backX) {
        this.backX = backX;
    }

    final float getBackY() {
        return backY;
    }

    final void setBackY(float backY) {
        this.backY = backY;
    }

    final float getForeX() {
        return foreX;
    }

    final void setForeX(float foreX) {
        this.foreX = foreX;
    }

    final float getForeY() {
        return foreY;
    }

    final void setForeY(float foreY) {
        this.foreY = foreY;
    }

    final void setStartX(float startX) {
        this.startX = startX;
    }

    final void setStartY(float startY) {
        this.startY = startY;
    }

    final void setStartWidth(float startWidth) {
        this.startWidth = startWidth;
    }

    final void setStartHeight(float startHeight) {
        this.startHeight = startHeight;
    }

    final void setEndX(float endX) {
        this.endX = endX;
    }

    final void setEndY(float endY) {
        this.endY = endY;
    }

    final void setEndWidth(float endWidth) {
        this.endWidth = endWidth;
    }

    final void setEndHeight(float endHeight) {
        this.endHeight = endHeight;
    }

    final void setPathStartX(float x) {
        this.pathStartX = x;
    }

    final void setPathStartY(float y) {
        this.pathStartY = y;
    }

    final void setPathEndX(float x) {
        this.pathEndX = x;
    }

    final void setPathEndY(float y) {
        this.pathEndY = y;
    }

    final FrameLinkBean getFrameLink() {
        return frameLink;
    }

    final void setFrameLink(FrameLinkBean frameLink) {
        this.frameLink = frameLink;
    }

    final void setMidPlayer(MusicPlayer midPlayer) {
        this.midPlayer = midPlayer;
    }

    final void setStep(float step) {
        this.step = step;
    }

    final void setHitRect(Rect hitRect) {
        this.hitRect = hitRect;
    }

    final void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }
}
