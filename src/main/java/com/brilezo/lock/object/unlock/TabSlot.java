package com.brilezo.lock.object.unlock;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * One column ("reel") of a LockTabPanel: the panel's pictures stacked vertically and scrolled by
 * a vertical drag. When it comes to rest on a picture, the panel is told which one
 * (onTabSelected). activate() spins the reel by itself (the panel's lever) and stops it on a
 * picture chosen at random; deactivate() stops a spin where it is.
 */
final class TabSlot {
    /** Frames a settle or a spin takes. */
    private static final int SETTLE_FRAMES = 6;
    private static final int SPIN_FRAMES = 30;
    private static final Random RANDOM = new Random();

    final LockTabPanel owner;
    byte index;
    float startX;
    float currentX;
    boolean scrolling;
    boolean pressed;
    private int selection;
    private String code;
    /** Scroll position in pixels: picture i sits in the window at offset i * tabSlotHeight. */
    private float offset;
    private float downOffset;
    private float targetOffset;
    private int framesLeft;

    TabSlot(LockTabPanel owner) {
        this.owner = owner;
    }

    private int count() {
        return owner.tabItems == null ? 0 : owner.tabItems.length;
    }

    private float cycle() {
        return count() * owner.tabSlotHeight;
    }

    final void initPosition() {
        currentX = startX;
        offset = 0;
        scrolling = false;
        pressed = false;
    }

    final void setSelection(int item) {
        if (count() == 0) {
            return;
        }
        selection = ((item % count()) + count()) % count();
        offset = selection * owner.tabSlotHeight;
        targetOffset = offset;
        scrolling = false;
    }

    /** Takes the picture nearest to the window as the selection and its code. */
    final void updateSelection() {
        if (count() == 0 || owner.tabSlotHeight <= 0) {
            return;
        }
        int item = Math.round(offset / owner.tabSlotHeight);
        selection = ((item % count()) + count()) % count();
        code = owner.tabItems[selection].code;
    }

    final String getCode() {
        return code;
    }

    /** Spins the reel; it stops on a random picture and reports it. */
    final void activate() {
        if (count() == 0) {
            return;
        }
        int turns = count() + RANDOM.nextInt(count());
        targetOffset = (Math.round(offset / owner.tabSlotHeight) + turns) * owner.tabSlotHeight;
        framesLeft = SPIN_FRAMES;
        scrolling = true;
    }

    final void deactivate() {
        scrolling = false;
        framesLeft = 0;
    }

    /** Moves the reel to the nearest picture. */
    final void settle() {
        if (owner.tabSlotHeight <= 0) {
            return;
        }
        targetOffset = Math.round(offset / owner.tabSlotHeight) * owner.tabSlotHeight;
        framesLeft = SETTLE_FRAMES;
        scrolling = true;
    }

    /** One animation step, once per frame. */
    final void initialize() {
        if (!scrolling || pressed) {
            return;
        }
        if (framesLeft > 1) {
            offset += (targetOffset - offset) / framesLeft;
            framesLeft--;
            return;
        }
        offset = targetOffset;
        if (cycle() > 0) {
            offset %= cycle();
        }
        scrolling = false;
        updateSelection();
        owner.onTabSelected(index, selection);
    }

    final void reset() {
        scrolling = false;
        pressed = false;
        framesLeft = 0;
        code = null;
    }

    final boolean onTouch(TouchTracker tracker) {
        if (tracker.isMoveLocked()) {
            float x = tracker.getStartPos().x;
            float y = tracker.getStartPos().y;
            pressed = x >= currentX && x <= currentX + owner.tabInnerWidth
                    && y >= owner.tabTop - owner.tabViewOffHeight && y <= owner.tabBottom + owner.tabViewOffHeight;
            if (pressed) {
                scrolling = false;
                code = null;
                downOffset = offset;
            }
            return pressed;
        }
        if (!pressed) {
            return false;
        }
        if (tracker.isDisabled()) {
            pressed = false;
            settle();
        } else {
            offset = downOffset - (tracker.getCurPos().y - tracker.getStartPos().y);
            scrolling = true;
        }
        return true;
    }

    final void draw(GL10 gl, GlCanvas canvas) {
        int n = count();
        float slot = owner.tabSlotHeight;
        if (n == 0 || slot <= 0) {
            return;
        }
        float margin = (slot - owner.tabInnerHeight) / 2;
        float cycle = cycle();
        float shown = ((offset % cycle) + cycle) % cycle;
        // The picture in the window and its neighbours above and below.
        int first = (int) Math.floor(shown / slot);
        for (int k = first - 1; k <= first + 1; k++) {
            Sprite texture = owner.tabItems[((k % n) + n) % n].texture;
            if (texture == null) {
                continue;
            }
            if (!texture.isLoaded()) {
                texture.render(gl);
            }
            float y = owner.tabTop + margin + k * slot - shown;
            canvas.drawTexture(gl, texture, currentX, y, owner.tabInnerWidth, owner.tabInnerHeight);
        }
    }

    final void release() {
        code = null;
        scrolling = false;
        pressed = false;
    }
}
