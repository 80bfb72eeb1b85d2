/*
 * Runs a full-screen flashlight prompt that dims the screen, shows a lamp sprite and lets a tap on
 * the lamp switch the flash on or off. Each call to onInit advances one frame of a three-phase
 * cycle. First the shade's alpha rises, then the sprite's actions are stepped, then the alpha
 * falls and dismiss clears the overlay and reports to the callback. onPostDraw re-registers the
 * element as the scene overlay after every draw. The tapPending flag is shared by onInit, onTouch
 * and both key handlers, so input only takes effect once the sprite has reached an action that
 * sets it.
 */
package com.brilezo.lock.object.functional;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.scene.LockSceneMode;
import com.taltenia.sprite.anim.Sprite;

import javax.microedition.khronos.opengles.GL10;

public final class LampRemind
extends LockElement {
    // 0: shade fades in, 1: lamp sprite runs, 2: shade fades out and the element closes
    private int phase;
    /**
     * Its color's alpha is rewritten from alpha on every frame, and onDraw fills the screen with
     * that color.
     */
    private Paint shadePaint;
    /**
     * Kept between 0 and 229 by the clamps in onInit.
     */
    private int alpha = 0;

    /**
     * Time of the last accepted tap, used to ignore taps that come within 500 ms of it.
     */
    private long lastTapTime;
    private Sprite lampSprite;
    /**
     * Built in onLoad; taps that start outside it are ignored.
     */
    private Rect hitArea;
    /**
     * True while the sprite waits for a tap or key; cleared as soon as one of them starts the next
     * animation.
     */
    private boolean tapPending;
    
    public LampRemind(String string) {
        super(string);
        this.setCanTouch(true);
        this.setDepth(9888025);
        this.setObjType(9015);
        this.setName("LampRemind");
        this.setLayer(9015);
        this.setAnchor(20);
        this.setPhase(0);
    }

    /**
     * Only phase 0 needs setup: it creates the paint once and resets alpha to 0, so a fade-in
     * starts from fully transparent.
     */
    private void setPhase(int n) {
        this.phase = n;
        switch (n) {
            case 0: {
                if (this.shadePaint == null) {
                    this.shadePaint = new Paint();
                    this.shadePaint.setColor(-16777216);
                }
                this.alpha = 0;
                this.shadePaint.setAlpha(this.alpha);
            }
            default:
        }
    }

    /**
     * Clears the scene overlay before notifying the callback, so the callback sees the element
     * already removed.
     */
    private void dismiss() {
        LockSceneMode.setOverlay(null);
        if (this.getCallback() != null) {
            this.getCallback().onSelected(this);
        }
    }

    /**
     * Advances one frame per call. During the fade-in alpha goes 35, 70 … 210, and on the seventh
     * call 245 is clamped to 229 and phase 1 begins. The fade-out reverses this: from 229 it
     * reaches -16 on the seventh call, which is clamped to 0 before dismissing.
     */
    @Override
    public final void onInit() {
        super.onInit();
        switch (this.phase) {
            case 0: {
                this.alpha += 35;
                if (this.alpha < 229) break;
                this.alpha = 229;
                this.setPhase(1);
                break;
            }
            case 1: {
                if (this.lampSprite == null) break;
                // Sprite actions form a chain. Action 0 plays until finished, then action 1 waits
                // for a tap. Action 2 plays, then action 3 plays and re-arms tapPending. Action 4
                // plays and then starts the fade-out.
                switch (this.lampSprite.getAction()) {
                    case 0: {
                        if (this.lampSprite.isFinished()) {
                            this.lampSprite.setAction(1);
                        }
                        break;
                    }
                    case 1: {
                        this.tapPending = true;
                        // If the flash is already on while waiting, the sprite moves straight to
                        // action 2 without a tap.
                        if (!FlashController.on) break;
                        this.tapPending = false;
                        this.lampSprite.setAction(2);
                        this.lampSprite.setFrame(0);
                        break;
                    }
                    case 2: {
                        if (this.lampSprite.isFinished()) {
                            this.lampSprite.setAction(3);
                        }
                        break;
                    }
                    case 3: {
                        if (!this.lampSprite.isFinished()) break;
                        this.tapPending = true;
                        break;
                    }
                    case 4: {
                        if (!this.lampSprite.isFinished()) break;
                        this.setPhase(2);
                        break;
                    }
                }
                // Updated every frame in phase 1, whichever action branch ran.
                this.lampSprite.update();
                break;
            }
            case 2: {
                this.alpha -= 35;
                if (this.alpha > 0) break;
                this.alpha = 0;
                this.dismiss();
            }
        }
        // Pushes the new alpha into the paint so the next onDraw uses it.
        if (this.shadePaint != null) {
            this.shadePaint.setAlpha(this.alpha);
        }
    }

    /**
     * Places the lamp at the middle of the screen's short side and at the bottom edge. It then
     * builds a hit box 100 density units wide, centered on the lamp, and 189 density units tall,
     * ending at the lamp's y. At density 2 that is 200 by 378 pixels.
     */
    @Override
    public final void onLoad(GL10 gL10) {
        super.onLoad(gL10);
        this.lampSprite = new Sprite(FLockerApp.appContext, "LOC_SPRITE/", "ui_shoudian.bin", 0);
        this.lampSprite.setAction(1);
        this.lampSprite.setPosition(GlobalParam.minScreenSize >> 1, GlobalParam.usableHeight + GlobalParam.navBarHeight);
        if (this.lampSprite != null) {
            float f = 100.0f * this.getDensity();
            int left = (int) (this.lampSprite.getX() - f / 2.0f);
            int top = (int) (this.lampSprite.getY() - 189.0f * this.getDensity());
            int right = (int) (this.lampSprite.getX() + f / 2.0f);
            int bottom = (int) this.lampSprite.getY();
            this.hitArea = new Rect(left, top, right, bottom);
        }
        // Starts the sprite on action 0 so onInit plays it through before waiting on action 1.
        this.lampSprite.setAction(0);
    }

    @Override
    public final void onDraw(GL10 gL10, GlCanvas glCanvas) {
        super.onDraw(gL10, glCanvas);
        // The shade is drawn in every phase; the lamp only in phase 1.
        glCanvas.fillRect(gL10, 0.0f, GlobalParam.minScreenSize, 0.0f, GlobalParam.usableHeight + GlobalParam.navBarHeight, this.shadePaint.getColor());
        switch (this.phase) {
            case 1: {
                if (this.lampSprite == null) break;
                this.lampSprite.draw(gL10, glCanvas);
                break;
            }
        }
    }

    /**
     * Any key while a tap is awaited starts the closing action 4; every key is consumed either
     * way.
     */
    @Override
    public final boolean onKeyDown(int n, KeyEvent keyEvent) {
        if (this.tapPending) {
            this.tapPending = false;
            this.lampSprite.setAction(4);
            this.lampSprite.setFrame(0);
        }
        return true;
    }

    /**
     * A tap only counts in phase 1 while tapPending is set, and only when it starts inside the hit
     * box and the tracker reports disabled and not dragging.
     */
    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        if (this.phase == 1 && this.tapPending && this.hitArea != null && this.hitArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y) && touchTracker.isDisabled() && !touchTracker.isDragging()) {
            long l = System.currentTimeMillis() - this.lastTapTime;
            if (l >= 500) {
                this.lastTapTime = System.currentTimeMillis();
                // If the flash is lit, the tap plays action 4 and the prompt closes afterwards.
                // Otherwise it plays action 2 and tapPending stays set.
                if (FlashController.on) {
                    this.tapPending = false;
                    this.lampSprite.setAction(4);
                    this.lampSprite.setFrame(0);
                    FlashController.turnOffAsync();
                } else {
                    this.lampSprite.setAction(2);
                    this.lampSprite.setFrame(0);
                    FlashController.turnOnAsync();
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int n, KeyEvent keyEvent) {
        if (this.tapPending) {
            this.tapPending = false;
            this.lampSprite.setAction(4);
            this.lampSprite.setFrame(0);
        }
        return true;
    }

    /**
     * In special mode the prompt closes as soon as it is shown.
     */
    @Override
    public final void onShow() {
        if (FlockerUtils.isSpecialMode()) {
            this.dismiss();
        }
    }

    @Override
    public final void onPostDraw() {
        LockSceneMode.setOverlay(this);
    }

    /**
     * Releases the sprite's resources before dropping the references to it, the paint and the hit
     * box.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (this.lampSprite != null) {
            this.lampSprite.release();
        }
        this.lampSprite = null;
        if (this.shadePaint != null) {
            this.shadePaint = null;
        }
        this.hitArea = null;
    }
}
