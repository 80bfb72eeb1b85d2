/*
 * Builds, draws and drives a set of frame items that together form one unlock effect. onLoad reads
 * a binary config bean and creates one FrameItem per entry, with its sprites or images,
 * density-scaled positions, start and end rects, a path step, touch rects and an optional mid
 * player. onDraw layers each frame's back sprite, the item itself and its front sprite, optionally
 * under a rotation and scale about the hit rect centre. onTouch maps touches into that same
 * rotated space and sends them either to the current frame only or to every frame, while the
 * scroll callbacks move the current frame index. Most methods do nothing for frames until onLoad
 * has built the array, and setActive and onReset put the frames back to a start or finished state.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ScrollCallback;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnLockFrameLinkBean;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class UnlockFrame extends BaseEffect implements ScrollCallback {

    /**
     * Built by onLoad with frameCount slots; stays null before onLoad or when the config bean
     * cannot be loaded.
     */
    private FrameItem[] frames;
    /**
     * Set in onLoad when any frame starts with both its frame state and back state at 0; onReset
     * then forces every frame to state 2.
     */
    private boolean autoFinish;
    /**
     * Index of the frame that receives touches in ordered mode; raised by onScrollStart, lowered
     * by onScrollEnd and reset to 0 by setActive.
     */
    private int currentIndex;
    private int frameCount;
    /**
     * Read from the bean; handed to each frame on every setActive call and to the listener on
     * onReset when autoFinish is false.
     */
    private ActionLinkBean[] finishActionLink;
    /**
     * Kept so FrameItems created later in onLoad receive it through their constructor.
     */
    private FrameLinkCallback listener;
    /**
     * Reused on every draw call and set back to identity first, so the rotation never builds up
     * across frames.
     */
    GlMatrix matrix = new GlMatrix();

    public UnlockFrame(String name) {
        super(name);
    }

    @Override
    public final void onInit() {
        // Items already playing are stopped and idle ones are reset; null slots, left when onLoad
        // stops early, are skipped.
        if (frames != null) {
            for (FrameItem item : frames) {
                if (item != null) {
                    if (item.isRunning()) {
                        item.stop();
                    } else {
                        item.reset();
                    }
                }
            }
        }
    }

    @Override
    public final void move(float dx, float dy) {
        // The base position moves first, then each frame moves by the same delta so the frames
        // follow the effect.
        super.move(dx, dy);
        for (FrameItem food : frames) {
            food.move(dx, dy);
        }
    }


    /**
     * Frames built before this call get the listener through the loop, and frames built afterwards
     * get it from the stored field.
     */
    public final void setEventListener(FrameLinkCallback frameListener) {
        listener = frameListener;
        if (frames != null && frames.length > 0) {
            for (FrameItem frame : frames) {
                frame.setListener(frameListener);
            }
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        // A null bean leaves frames null, so drawing and touch handling fall through to the base
        // class.
        UnLockFrameLinkBean unLockFrameBean = loadBin(UnLockFrameLinkBean.class);
        if (unLockFrameBean != null) {

            try {
                // Base y for entries that are not top-down: usable height plus navigation bar
                // height, minus longSide scaled by density. Every y below adds 0 for top-down
                // entries or this value for the others.
                float usableHeight = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();
                initEffects(gl, unLockFrameBean.getHelpfile(),
                        unLockFrameBean.isTopDownHelp(),
                        unLockFrameBean.getHelpx(),
                        unLockFrameBean.getHelpy(),
                        unLockFrameBean.getHelpax(),
                        unLockFrameBean.getHelpay(), unLockFrameBean.getHelpshowid(),
                        unLockFrameBean.getHelphideid(), unLockFrameBean.getHelptitlefile(),
                        unLockFrameBean.isTopDownHelpTitle(),
                        unLockFrameBean.getHelptitlex(), unLockFrameBean.getHelptitley(),
                        unLockFrameBean.getHelptitleax(), unLockFrameBean.getHelptitleay(),
                        unLockFrameBean.getHelptitleshowid());
                loadSoundPlayer(unLockFrameBean.getMidopenfile());
                // The inherited index field takes the bean's open delay value.
                index = unLockFrameBean.getOpendelay();
                // Every per-frame array in the bean is read at index 0 to frameCount-1. An array
                // that is too short throws, and the catch below ends the loop.
                frameCount = unLockFrameBean.getSize();
                frames = new FrameItem[frameCount];
                finishActionLink = unLockFrameBean.getFinishActionLink();
                for (int i = 0; i < frameCount; i++) {
                    getDensity();
                    getSizeUnit();
                    frames[i] = new FrameItem(this, listener);
                    frames[i].setMode(unLockFrameBean.getMode()[i]);
                    // Sprite, start position and action setup happen only for names ending in
                    // .bin; other entries keep the item's defaults.
                    if (!TextUtils.isEmpty(unLockFrameBean.getSpFileName()[i])
                            && unLockFrameBean.getSpFileName()[i].endsWith(".bin")) {

                        // INIT START POS
                        frames[i].setTopDown(unLockFrameBean.getIsTopDownLock()[i]);
                        frames[i].setLeft(unLockFrameBean.getLockx()[i] * getDensity());
                        // Example: density 2, locky 10, not top-down, usableHeight 1000 gives top
                        // = 1000 + 20 = 1020.
                        frames[i].setTop((unLockFrameBean.getIsTopDownLock()[i] ?
                                0 : usableHeight) + unLockFrameBean.getLocky()[i] * getDensity());

                        // The loaded object is uploaded to GL and placed at the item's x and y, so
                        // it only appears when loading succeeded.
                        frames[i].sprite = loadSound(unLockFrameBean.getSpFileName()[i]);
                        if (frames[i].sprite != null) {
                            frames[i].sprite.load(gl);
                            frames[i].sprite.setPosition(frames[i].getX(), frames[i].getY());
                        }

                        //-------------------
                        // set the frame animation each frame's start action and finish action.
                        //-------------------
                        frames[i].setDefAction(unLockFrameBean.getDefAction()[i]);
                        // A missing frame, back or finish action array gives every frame action 0
                        // instead of failing.
                        if (unLockFrameBean.getFrameAction() == null) {
                            frames[i].setFrameAction(0);
                        } else {
                            frames[i].setFrameAction(unLockFrameBean.getFrameAction()[i]);
                        }
                        if (unLockFrameBean.getBackAction() == null) {
                            frames[i].setBackAction(0);
                        } else {
                            frames[i].setBackAction(unLockFrameBean.getBackAction()[i]);
                        }
                        if (unLockFrameBean.getSpfinishAction() == null) {
                            frames[i].setFinishAction(0);
                        } else {
                            frames[i].setFinishAction(unLockFrameBean.getSpfinishAction()[i]);
                        }
                        if (unLockFrameBean.getSpfinishActionLink() != null) {
                            frames[i].setSpFinishLinks(unLockFrameBean.getSpfinishActionLink().get(i));
                        }

                        frames[i].setStartBackAction(unLockFrameBean.getStartBackAction()[i]);

                        //-------------------
                        // set mark finished
                        //-------------------
                        if (frames[i].getFrameState() == 0
                                && frames[i].getBackState() == 0) {
                            frames[i].markFinished();
                            autoFinish = true;
                        }
                    }

                    // Back layer: a .bin name gives an animated sprite that onDraw draws and
                    // updates each pass; any other name gives a texture rendered once here. Both
                    // use the same density scaling and y base as the lock position.
                    if (!TextUtils.isEmpty(unLockFrameBean.getBackfile()[i])) {
                        if (unLockFrameBean.getBackfile()[i].endsWith(".bin")) {
                            frames[i].setBackX(unLockFrameBean.getBackx()[i] * getDensity());
                            frames[i].setBackY((unLockFrameBean.getIsTopDownLock()[i] ?
                                    0 : usableHeight) + unLockFrameBean.getBacky()[i] * getDensity());

                            frames[i].backSprite = loadSound(unLockFrameBean.getBackfile()[i]);
                            if (frames[i].backSprite != null) {
                                frames[i].backSprite.load(gl);
                                frames[i].backSprite.setPosition(frames[i].getBackX(), frames[i].getBackY());
                            }
                        } else {
                            frames[i].backImage = loadSimpleTexture(unLockFrameBean.getBackfile()[i]);
                            if (frames[i].backImage != null) {
                                frames[i].backImage.render(gl);
                                //-------------------
                                // set the frame back image start postion
                                //-------------------
                                frames[i].setBackX(unLockFrameBean.getBackx()[i] - unLockFrameBean.getBackax()[i]);
                                frames[i].setBackY(unLockFrameBean.getBacky()[i] - unLockFrameBean.getBackay()[i]);

                                frames[i].setBackX(unLockFrameBean.getBackx()[i] * getDensity());
                                frames[i].setBackY((unLockFrameBean.getIsTopDownLock()[i] ?
                                        0 : usableHeight) + unLockFrameBean.getBacky()[i] * getDensity());
                            }
                        }
                    }

                    // Front layer, set up the same way as the back layer; onDraw draws it after
                    // the item, so it appears over it.
                    if (!TextUtils.isEmpty(unLockFrameBean.getForefile()[i])) {
                        if (unLockFrameBean.getForefile()[i].endsWith(".bin")) {
                            frames[i].setForeX(unLockFrameBean.getForex()[i] * getDensity());
                            frames[i].setForeY((unLockFrameBean.getIsTopDownLock()[i] ?
                                    0 : usableHeight) + unLockFrameBean.getForey()[i] * getDensity());

                            frames[i].frontSprite = loadSound(unLockFrameBean.getForefile()[i]);
                            if (frames[i].frontSprite != null) {
                                frames[i].frontSprite.load(gl);
                                frames[i].frontSprite.setPosition(frames[i].getForeX(), frames[i].getForeY());
                            }
                        } else {
                            frames[i].frontImage = loadSimpleTexture(unLockFrameBean.getForefile()[i]);
                            if (frames[i].frontImage != null) {
                                frames[i].frontImage.render(gl);
                                //-------------------
                                // set the frame fore image start postion
                                //-------------------
                                frames[i].setForeX(unLockFrameBean.getForex()[i] - unLockFrameBean.getForeax()[i]);
                                frames[i].setForeY(unLockFrameBean.getForey()[i] - unLockFrameBean.getForeay()[i]);

                                frames[i].setForeX(unLockFrameBean.getForex()[i] * getDensity());
                                frames[i].setForeY((unLockFrameBean.getIsTopDownLock()[i] ?
                                        0 : usableHeight) + unLockFrameBean.getForey()[i] * getDensity());
                            }
                        }
                    }

                    // set the sp frame start and end
                    frames[i].setStartX(unLockFrameBean.getStartx()[i] * getDensity());
                    frames[i].setStartY((unLockFrameBean.getIsTopDownLock()[i] ?
                            0 : usableHeight) + unLockFrameBean.getStarty()[i] * getDensity());
                    frames[i].setStartWidth(unLockFrameBean.getStartWidth()[i] * getDensity());
                    frames[i].setStartHeight(unLockFrameBean.getStartHeight()[i] * getDensity());


                    // The end rect uses the same scaling as the start rect: x, width and height
                    // are multiplied by density, and y also gets the top-down base.
                    frames[i].setEndX(unLockFrameBean.getEndx()[i] * getDensity());
                    frames[i].setEndY((unLockFrameBean.getIsTopDownLock()[i] ?
                            0 : usableHeight) + unLockFrameBean.getEndy()[i] * getDensity());
                    frames[i].setEndWidth(unLockFrameBean.getEndWidth()[i] * getDensity());
                    frames[i].setEndHeight(unLockFrameBean.getEndHeight()[i] * getDensity());

                    // set the sp frame link start and end positions
                    float startX = unLockFrameBean.getPathstartx()[i] * getDensity();
                    // Path endpoints are scaled by density and then offset by the same top-down
                    // base as the other y values.
                    float startY = unLockFrameBean.getPathstarty()[i] * getDensity() +
                            (unLockFrameBean.getIsTopDownLock()[i] ? 0 : usableHeight);

                    float endX = unLockFrameBean.getPathendx()[i] * getDensity();
                    float endY = unLockFrameBean.getPathendy()[i] * getDensity() +
                            (unLockFrameBean.getIsTopDownLock()[i] ? 0 : usableHeight);

                    frames[i].setPathStartX(startX);
                    frames[i].setPathStartY(startY);

                    frames[i].setPathEndX(endX);
                    frames[i].setPathEndY(endY);

                    // set the sp frame actionLink array.
                    frames[i].setFrameLink(unLockFrameBean.getFramelink()[i]);

                    // The mid player is created only when a name is given, and its asset path is
                    // resolved against this effect's group.
                    if (!TextUtils.isEmpty(unLockFrameBean.getMidFileName()[i])) {
                        MusicPlayer midPlayer = new MusicPlayer();
                        midPlayer.load(resolveAssetPath(getGroup(), unLockFrameBean.getMidFileName()[i]));
                        frames[i].setMidPlayer(midPlayer);
                    }

                    // The straight-line path length is split evenly across the sprite frames.
                    // Example: start (0,0), end (300,400) gives a length of 500, and 10 sprite
                    // frames give a step of 50.
                    double frameLength = Math.sqrt((endX - startX) * (endX - startX)
                            + (endY - startY) * (endY - startY));
                    frames[i].setStep((float) frameLength / frames[i].getFrameLink().getSpFrame().length);

                    // set the draw shap rect.
                    int left = (int) (frames[i].getLeft());
                    // The int casts truncate, so a left of 10.7 becomes 10. The hit rect comes
                    // from the item's main bounds.
                    int top = (int) (frames[i].getTop());
                    int right = (int) (frames[i].getLeft() + frames[i].getWidth());
                    int bottom = (int) (frames[i].getTop() + frames[i].getHeight());
                    Rect hit = new Rect(left, top, right, bottom);

                    // The clip rect is built from the item's alternate bounds in the same way as
                    // the hit rect.
                    left = (int) (frames[i].getAltLeft());
                    top = (int) (frames[i].getAltTop());
                    right = (int) (frames[i].getAltLeft() + frames[i].getAltWidth());
                    bottom = (int) (frames[i].getAltTop() + frames[i].getAltHeight());
                    Rect clip = new Rect(left, top, right, bottom);
                    frames[i].setHitRect(hit);
                    frames[i].setClipRect(clip);
                }
                // A bean that is not disorder switches on ordered mode: only frames[currentIndex]
                // takes touches, and onScrollEnd may move it to state 2. In disorder mode every
                // frame takes each touch.
                finished = !(unLockFrameBean.isDisorder());
                // Released only after every per-frame value has been copied out.
                unLockFrameBean.onDestroy();
            } catch (Exception e) {
                // On failure, frames already built keep their data, later slots stay null, and
                // both finished and the bean release are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        try {
            // The rotate and scale about the hit rect centre apply only in folder mode while the
            // guide image is absent or not showing. The finally block tests the same condition, so
            // every push is matched by a pop even if drawing throws.
            if (isUseFolder() && ((imageEffect != null && !imageEffect.active) ||
                    imageEffect == null)) {
                // The matrix is cleared before rotateAbout so only this draw's angle and scale
                // apply.
                matrix.setIdentity();
                GlCanvas.rotateAbout(matrix, hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
                gl.glPushMatrix();
                canvas.pushMatrix(gl, matrix);
                // frameIndex is passed as the tint, and the finally block clears it.
                canvas.setTint(frameIndex);
            }
            if (frames != null) {
                // Each frame is drawn back, then item, then front, and later frames are drawn over
                // earlier ones.
                for (FrameItem food : frames) {
                    if (food != null && food.backSprite != null) {
                        food.backSprite.draw(gl, canvas);
                        food.backSprite.update();
                    }
                    if (food != null) {
                        food.draw(gl, canvas);
                    }
                    if (food != null && food.frontSprite != null) {
                        food.frontSprite.draw(gl, canvas);
                        food.frontSprite.update();
                    }
                }
                // The image effect is drawn after every frame, so it covers them.
                if (imageEffect != null) {
                    imageEffect.draw(gl, canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isUseFolder() && ((imageEffect != null && !imageEffect.active) ||
                    imageEffect == null)) {
                canvas.popMatrix(gl);
                gl.glPopMatrix();
                canvas.clearTint();
            }
        }

        // The chain effect is drawn after the finally block, outside the folder transform, and
        // still runs when frame drawing threw.
        if (chainEffect != null) {
            chainEffect.draw(gl, canvas);
        }
    }

    @Override
    public final boolean onTouch(TouchTracker tracker) {
        try {
            // Work on a copy so the transformed coordinates never reach the caller's tracker or
            // super.onTouch.
            TouchTracker bakTracker = new TouchTracker();
            tracker.copyTo(bakTracker);

            boolean result = false;
            // The original positions are read from the caller's tracker, not from the copy.
            float sx = tracker.getStartPos().x;
            float sy = tracker.getStartPos().y;
            float lx = tracker.getLastTouchPos().x;
            float ly = tracker.getLastTouchPos().y;
            float cx = tracker.getCurPos().x;
            float cy = tracker.getCurPos().y;
            if (isUseFolder()) {
                // Each position is mapped about the hit rect centre with the same angle and scale
                // that onDraw uses, so touches line up with where the frames appear.
                bakTracker.setStartPos(FlockerUtils.transformPoint(sx, sy, getHitRect().centerX(),
                        getHitRect().centerY(), angle, scale, scale));
                bakTracker.setLastTouchPos(FlockerUtils.transformPoint(lx, ly, getHitRect().centerX(),
                        getHitRect().centerY(), angle, scale, scale));
                bakTracker.setCurPos(FlockerUtils.transformPoint(cx, cy, getHitRect().centerX(),
                        getHitRect().centerY(), angle, scale, scale));

                PointF point = FlockerUtils.transformPoint(tracker.getScale(), tracker.getDy(),
                        0, 0, angle, scale, scale);
                bakTracker.setDx(point.x);
                bakTracker.setDy(point.y);

            }
            // handleTouch sees both the raw and the mapped tracker first; when it takes the event,
            // the frames never see it.
            if (handleTouch(tracker, bakTracker)) {
                return true;
            }
            if (frames != null) {
                // While an unlock is pending every touch is taken, and a move-locked tracker also
                // sets enabled.
                if (unlockRequested) {
                    if (bakTracker.isMoveLocked()) {
                        enabled = true;
                    }
                    return true;
                }
                if (finished) {
                    // Ordered mode: only the current frame is asked. The bound check lets touches
                    // fall through once the index reaches frameCount.
                    if (currentIndex < frameCount && frames[currentIndex].onTouch(bakTracker)) {
                        return true;
                    }
                } else {
                    boolean firstRect = false;
                    // Disorder mode: every item gets the event with no early break, so several
                    // frames can react to one touch. True is returned if any of them took it.
                    for (FrameItem item : frames) {
                        if (item != null) {
                            result = item.onTouch(bakTracker);
                            if (result) {
                                firstRect = true;
                            }
                        }
                    }
                    if (firstRect) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no frame took the touch or when handling threw; the base class gets the
        // original, untransformed tracker.
        return super.onTouch(tracker);
    }

    /**
     * Each scroll start moves on to the next frame. After the last frame, the index wraps to 0 and
     * onUnlockStart runs.
     */
    @Override
    public final void onScrollStart() {
        // Example with 3 frames: index 2 becomes 3, wraps to 0 and starts the unlock. With frames
        // null the index only grows.
        currentIndex++;
        if (frames != null && currentIndex == frames.length) {
            currentIndex = 0;
            onUnlockStart();
        }
    }

    @Override
    public final void setActive(boolean active) {
        try {
            if (frames != null) {
                for (FrameItem item : frames) {

                    if (item != null) {
                        // Each frame goes back to state 0 with its state reset, whether the effect
                        // is being activated or deactivated.
                        item.setState(0);
                        item.resetState();
                        item.setFinishLinks(finishActionLink);
                        // Animators are reset only when activating.
                        if (item.getAnimator() != null && active) {
                            item.getAnimator().reset();
                        }
                    }
                }
                // The index goes back to 0 only when frames exist.
                currentIndex = 0;
            }
            // The sound is stopped and reloaded only when activating, so the next open plays from
            // the start.
            if (soundPlayer != null && active) {
                soundPlayer.stop();
                soundPlayer.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void updateState() {
        // nothing to do here.
    }

    @Override
    public final void onScrollEnd() {
        // Ordered mode only: a current frame whose state is neither 0 nor 2 is moved to state 2.
        if (finished) {
            if (frames != null && currentIndex < frameCount) {
                if (frames[currentIndex].getState() != 2
                        && frames[currentIndex].getState() != 0) {
                    frames[currentIndex].setState(2);
                }
            }
        }
        // Paired with onScrollStart. Example: index 0 becomes 1 on start; on end frames[1] is
        // checked and the index returns to 0. The index never drops below 0.
        if (currentIndex > 0) {
            currentIndex--;
        }
    }

    @Override
    public final void releaseAll() {
        // The base class releases its own resources before the frames, listener and matrix are
        // dropped.
        super.releaseAll();
        if (frames != null && frames.length != 0) {
            // The loop runs to frameCount, skipping slots that onLoad left null.
            for (int i = 0; i < frameCount; i++) {
                if (frames[i] != null) {
                    frames[i].release();
                }
            }
        }
        // The listener and matrix are cleared, so a later setEventListener or onLoad is needed
        // before reuse.
        listener = null;
        if (matrix != null) {
            matrix.setIdentity();
            matrix = null;
        }
    }

    @Override
    protected final void onReset() {
        // With autoFinish, every frame is forced to state 2 and each frame link is reported to the
        // listener.
        if (autoFinish) {
            if (frames != null) {
                for (FrameItem item : frames) {
                    item.setState(2);
                    if (item.getFrameLink() != null) {
                        listener.onFrameLinked(item.getFrameLink());
                    }
                }
            }
        } else {
            // Otherwise the finish links go to the listener once, when both are present.
            if (listener != null && finishActionLink != null) {
                listener.onActionLinksAdded(finishActionLink);
            }
        }
    }

}
