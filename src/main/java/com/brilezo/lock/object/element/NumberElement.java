/*
 * Shows an integer value as images, either composed from one texture per digit (srcType 1) or as
 * one texture per value (srcType 2), and cross-fades from the old value to the new one.
 * retainValue sets a new value, takes a reference on each texture it needs and queues the old
 * value. update loads any missing textures for the current value and releases the queued
 * references once the old value has faded out. draw fades the old value out and the new one in,
 * and when the size is dirty it remeasures and asks the group to lay out again. The textures array
 * is indexed by digit or by value, and reference counts keep each Sprite alive while a shown value
 * uses it.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;

import com.taltenia.Sprite;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekEleExpBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Number element implementation.
 */
final class NumberElement extends BaseElement {
    final ScreenRenderer host2;
    /**
     * 0 enables the cross-fade; any other value draws the current value at full alpha without
     * fading.
     */
    byte state = 0;
    Sprite[] textures;
    /**
     * -1 means no value has been set. previousValue holds the value that is fading out.
     */
    int currentValue;
    int previousValue;
    float currentAlpha;
    float previousAlpha;
    /**
     * Values whose texture references are still held, kept oldest first until update or release
     * drops them.
     */
    List<Integer> pendingRelease;
    /**
     * Filled only for values of 100 or more; shorter values are split into digits arithmetically
     * instead.
     */
    char[] previousChars;
    char[] currentChars;
    /**
     * When true, values under 10 show a leading zero, so 7 is drawn as 07.
     */
    boolean padZero;

    private NumberElement(ScreenRenderer host) {
        super(host, (byte) 0);
        padZero = true;
        currentValue = -1;
        previousValue = -1;
        currentAlpha = 1;
        previousAlpha = 0;
        host2 = host;
    }

    NumberElement(ScreenRenderer host, byte unused) {
        this(host);
    }

    @Override
    final void update() {
        if (state == 0) {
            // Queued references are dropped only once the old value's alpha has reached 0, so its
            // textures stay valid for as long as it is drawn.
            if (previousValue >= 0 && previousAlpha <= 0.0F) {
                releasePending();
            }
            int v = currentValue;
            if (srcType == 2) {
                if (v >= 0 && needsLoad(v)) {
                    textures[v] = host2.loadImageTexture(srcNames[v]);
                }
            } else {
                // With per-digit textures, 0 needs only digit 0, and any other value loads
                // whichever of its digit textures are missing.
                if (v == 0) {
                    if (needsLoad(v)) {
                        textures[v] = host2.loadImageTexture(srcNames[v]);
                    }
                } else {
                    // Multiplying by 10 supplies the padded zero: 7 becomes 70, so the loop visits
                    // digits 0 and 7.
                    if (padZero && v < 10) {
                        v = v * 10;
                    }
                    int digit;
                    // Peels digits from the right: 305 gives 5, then 30 gives 0, then 3 gives 3,
                    // and the loop stops at 0.
                    for (; v > 0; v = (v - digit) / 10) {
                        digit = v % 10;
                        if (needsLoad(digit)) {
                            textures[digit] = host2.loadImageTexture(srcNames[digit]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Allocates one slot per source name but loads only mainIndex now. That texture's size becomes
     * the reference size, so the main frame measures exactly baseWidth by baseHeight and other
     * frames scale relative to it.
     */
    @Override
    final void loadFromBean(TimeDateWeekEleExpBean bean) {
        super.loadFromBean(bean);
        if (srcNames != null) {
            textures = new Sprite[srcNames.length];
            textures[mainIndex] = host2.loadImageTexture(srcNames[mainIndex]);
            refWidth = textures[mainIndex].getWidth();
            refHeight = textures[mainIndex].getHeight();
            measureFrame(mainIndex, textures[mainIndex]);
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (srcType == 1) {
            if (state == 0) {
                // The old value loses 0.1 alpha per draw call. The clamp below snaps tiny
                // leftovers from repeated float subtraction to exactly 0, which is the condition
                // update waits for.
                if (previousValue >= 0 && previousAlpha > 0) {
                    drawNumber(gl, canvas, previousValue, previousChars, previousAlpha);
                    previousAlpha = previousAlpha - 0.1F;
                    if (previousAlpha < 1.0E-4F) {
                        previousAlpha = 0.0F;
                    }
                }
                // The new value appears once previousAlpha has fallen below 0.3, about eight calls
                // after retainValue, so the two briefly overlap. With no old value it appears at
                // once and then fades in by 0.1 per call.
                if (currentValue >= 0 && (previousValue < 0 || previousAlpha < 0.3F)) {
                    drawNumber(gl, canvas, currentValue, currentChars, currentAlpha);
                    if (currentAlpha < 1.0F) {
                        currentAlpha = currentAlpha + 0.1F;
                    }
                    // The size is recomputed only while the new value is visible, after which the
                    // group repositions its members around the new width.
                    if (dirty && group != null) {
                        measureValue(currentValue);
                        group.layout();
                    }
                }
            } else {
                drawNumber(gl, canvas, currentValue, currentChars, 1.0F);
                if (dirty && group != null) {
                    measureValue(currentValue);
                    group.layout();
                }
            }
        } else {
            // Type 10 per-value elements are drawn only while the host's optionalVisible is set.
            if (srcType == 2 && (type != 10 || host2.optionalVisible)) {
                if (state == 0) {
                    if (previousValue >= 0 && previousAlpha > 0) {
                        drawDigit(gl, canvas, previousValue, previousAlpha, false);
                        previousAlpha = previousAlpha - 0.1F;
                        if (previousAlpha <= 0.0F) {
                            previousAlpha = 0.0F;
                        }
                    }
                    if (currentValue >= 0 && (previousValue < 0 || previousAlpha < 0.3F)) {
                        this.drawDigit(gl, canvas, currentValue, currentAlpha, false);
                        if (currentAlpha < 1.0F) {
                            currentAlpha = currentAlpha + 0.1F;
                        }
                        if (dirty && group != null) {
                            selectFrame(currentValue);
                            group.layout();
                        }
                    }
                } else {
                    // Passing dirty as skip leaves the first call after a change undrawn. When a
                    // group is set, selectFrame then clears dirty, so the next call draws.
                    drawDigit(gl, canvas, currentValue, 1.0F, dirty);
                    if (dirty && group != null) {
                        selectFrame(currentValue);
                        group.layout();
                    }
                }
            }
        }
    }

    @Override
    final void release() {
        // The current value's references and any queued ones are dropped before the array is
        // discarded, and the host is notified afterwards.
        if (textures != null) {
            releaseValue(currentValue);
            releasePending();
            textures = null;
        }
        srcNames = null;
        frameWidths = null;
        frameHeights = null;
        group = null;
        currentChars = null;
        previousChars = null;

        host2.onElementReleased();
    }

    /**
     * Draws the single texture for one value and draws nothing if the array or slot is missing,
     * the index is out of range, or skip is set. Frames are measured lazily here because update
     * may load textures long after loadFromBean. Embedded elements ignore the anchor.
     */
    private void drawDigit(GL10 gl, GlCanvas canvas, int index, float alpha, boolean skip) {
        if (textures == null || index >= textures.length || textures[index] == null || skip) {
            return;
        }
        if (!textures[index].isLoaded()) {
            textures[index].render(gl);
        }
        if (frameWidths[index] == 0) {
            measureFrame(index, textures[index]);
        }
        canvas.drawTextureAligned2(gl, textures[index].getTextureId(), host2.getOffsetX() + x, host2.getOffsetY() + y,
                frameWidths[index], frameHeights[index], embedded ? 0 : anchor, alpha);
    }

    /**
     * Starts a new cross-fade with the old value at full alpha and the new one at 0.
     */
    public final void retainValue(int value) {
        previousAlpha = 1.0F;
        currentAlpha = 0.0F;

        previousValue = currentValue;
        currentValue = value;

        previousChars = null;
        currentChars = null;

        // Character arrays exist only for values of three or more digits, which drawNumber and
        // measureValue read for those values.
        if (previousValue >= 100) {
            previousChars = String.valueOf(previousValue).toCharArray();
        }
        if (currentValue >= 100) {
            currentChars = String.valueOf(currentValue).toCharArray();
        }

        // Marking a type 10 element hidden makes LayoutGroup include it in the next layout.
        if (type == 10) {
            hidden = true;
        }

        dirty = true;
        int i = currentValue;
        if (srcType == 2) {
            retainTexture(i);
        } else {
            if (LibConfig.tracing) {
                FileLogger.debug("MemoryPool", "MemObject retainRefer, value " + i + ", name:" + host2.getName());
            }
            // With padZero, 0 shows as 00, so digit 0 is retained twice; releaseValue releases it
            // twice to match.
            if (i == 0) {
                retainTexture(0);
                if (padZero) {
                    retainTexture(0);
                }
            } else {
                // The split matches update and releaseValue: 7 with padding retains 0 and 7, and
                // 12 retains 2 and 1.
                if (padZero && i < 10) {
                    i = i * 10;
                }
                int v;
                for (; i > 0; i = (i - v) / 10) {
                    v = i % 10;
                    retainTexture(v);
                }
            }
        }
        // Queue the previous value for release.
        if (previousValue != -1) {
            // update releases this value only after its fade ends, so its textures remain usable
            // while it is still drawn.
            int i2 = previousValue;
            if (pendingRelease == null) {
                pendingRelease = new ArrayList<Integer>(2);
            }
            pendingRelease.add(Integer.valueOf(i2));
        }
    }

    /**
     * Releases queued values oldest first until the queue is empty.
     */
    private void releasePending() {
        while (pendingRelease != null && pendingRelease.size() > 0) {
            int i = pendingRelease.remove(0);
            releaseValue(i);
        }
    }

    /**
     * Two-digit and padded values sum both frame widths plus one space and take the taller frame:
     * widths 30 and 28 with space 4 give 62. Values of 100 or more need currentChars, and they sum
     * every digit's width plus space between each pair. Unpadded single digits use that digit's
     * frame alone.
     */
    private void measureValue(int i) {
        if (textures != null) {
            if (i >= 10 || padZero) {
                if (i < 100) {
                    byte b1 = (byte) (i / 10);
                    byte b2 = (byte) (i % 10);
                    width = frameWidths[b1] + frameWidths[b2] + space;
                    height = Math.max(frameHeights[b1], frameHeights[b2]);
                } else {
                    int j = currentChars.length;
                    float f1 = space * (j - 1);
                    float f2 = 0;
                    float f3 = 0;
                    for (byte b = 0; b < j; b++) {
                        // Subtracting 48, the code of '0', turns a digit character into its
                        // texture index.
                        byte b3 = (byte) (currentChars[b] - 48);
                        f2 += frameWidths[b3];
                        if (f3 < frameHeights[b3]) {
                            f3 = frameHeights[b3];
                        }
                    }
                    width = f2 + f1;
                    height = f3;
                }
            } else {
                width = frameWidths[i];
                height = frameHeights[i];
            }
        }
        dirty = false;
    }

    /**
     * Loads a fresh texture when the slot is empty or unusable, and otherwise adds one reference
     * to the existing one.
     */
    private void retainTexture(int index) {
        if (needsLoad(index)) {
            textures[index] = host2.loadImageTexture(srcNames[index]);
        } else {
            textures[index].retain();
        }
    }

    /**
     * A slot needs loading if it is empty or recycled, or if it was released without having been
     * loaded.
     */
    private boolean needsLoad(int index) {
        return textures[index] == null || textures[index].isRecycled()
                || (!textures[index].isLoaded() && textures[index].isReleased());
    }

    /**
     * Negative indices such as -1 (no value) are ignored. Clearing the slot once the count reaches
     * 0 makes needsLoad reload it next time.
     */
    private void releaseTexture(int index) {
        if (index < 0 || textures[index] == null) {
            return;
        }
        textures[index].release();
        if (textures[index].getRefCount() <= 0) {
            textures[index] = null;
        }
    }

    /**
     * Splits the value exactly as retainValue did, so each reference taken there is released once.
     * A value of -1 releases nothing on either path.
     */
    private void releaseValue(int value) {
        if (srcType == 2) {
            releaseTexture(value);
        } else {
            if (LibConfig.tracing) {
                FileLogger.debug("MemoryPool", "MemObject releaseRefer, value " + value + ", name:" + host2.getName());
            }
            if (value == 0) {
                releaseTexture(0);
                if (padZero) {
                    releaseTexture(0);
                }
            } else {
                if (padZero && value < 10) {
                    value = value * 10;
                }
                int v;
                for (; value > 0; value = (value - v) / 10) {
                    v = value % 10;
                    releaseTexture(v);
                }
            }
        }
    }

    /**
     * Draws the value at the given alpha. Unpadded values under 10 use one texture, values under
     * 100 use two textures side by side (7 padded becomes 0 then 7), and larger values are drawn
     * one character at a time.
     */
    private void drawNumber(GL10 gl, GlCanvas canvas, int value, char[] chars, float alpha) {

        if (textures == null) {
            //If Sprites aren't loaded, just return
            return;
        }

        if (value < 10 && !padZero) {
            //If value is less than 10 and no have to pad, just draw value
            if (value < textures.length && textures[value] != null) {
                //Load the texture if needed
                if (!textures[value].isLoaded()) {
                    textures[value].render(gl);
                }
                if (frameWidths[value] == 0) {
                    measureFrame(value, textures[value]);
                }
                canvas.drawTextureAligned2(gl, textures[value].getTextureId(), host2.getOffsetX() + x, host2.getOffsetY() + y,
                        frameWidths[value], frameHeights[value], embedded ? 0 : anchor, alpha);
            }
            return;
        }

        // Nothing is drawn for two-digit values until both digit textures exist.
        if (value < 100) {

            byte i = (byte) (value / 10);
            byte j = (byte) (value % 10);

            if (i < textures.length && j < textures.length && textures[i] != null && textures[j] != null) {
                //Both digit textures exist
                if (frameWidths[i] == 0) {
                    measureFrame(i, textures[i]);
                }
                if (frameWidths[j] == 0) {
                    measureFrame(j, textures[j]);
                }
                // Embedded elements place the left digit at the element position. Otherwise the
                // pair's combined box is anchored, using the element's height.
                if (embedded) {
                    //Draw at the element position without anchoring

                    if (!textures[i].isLoaded()) {
                        textures[i].render(gl);
                    }
                    if (!textures[j].isLoaded()) {
                        textures[j].render(gl);
                    }
                    float x1 = host2.getOffsetX() + x;
                    float y1 = host2.getOffsetY() + y;

                    canvas.drawTextureAligned2(gl, textures[i].getTextureId(), x1, y1,
                            frameWidths[i], frameHeights[i], 0, alpha);

                    canvas.drawTextureAligned2(gl, textures[j].getTextureId(), x1 + frameWidths[i] + space, y1,
                            frameWidths[j], frameHeights[j], 0, alpha);
                } else {
                    //Align both digits by the element anchor

                    if (!textures[i].isLoaded()) {
                        textures[i].render(gl);
                    }
                    if (!textures[j].isLoaded()) {
                        textures[j].render(gl);
                    }

                    PointF pos = ScreenRenderer.computeAnchoredPoint(x, y, anchor, frameWidths[i] + frameWidths[j] + space, height);
                    float x1 = host2.getOffsetX() + pos.x;
                    float y1 = host2.getOffsetY() + pos.y;

                    canvas.drawTextureAligned2(gl, textures[i].getTextureId(), x1, y1,
                            frameWidths[i], frameHeights[i], 0, alpha);

                    canvas.drawTextureAligned2(gl, textures[j].getTextureId(), x1 + frameWidths[i] + space, y1,
                            frameWidths[j], frameHeights[j], 0, alpha);
                }
            }
        } else {

            {
                // For values of 100 or more, the first pass measures and loads each digit and
                // stores its width in the host's digitWidths by position, so digitWidths needs a
                // slot per character. For example, 305 with widths 30, 32 and 28 and space 4 spans
                // 98.
                int length = chars.length;
                float sumMyWidth = 0;
                float spaceAcum = (length - 1) * space;

                for (byte b = 0; b < length; b++) {

                    byte b1 = (byte) (chars[b] - 48);

                    if (textures[b1] != null) {
                        if (frameWidths[b1] == 0f) {
                            measureFrame(b1, textures[b1]);
                        }
                        if (!textures[b1].isLoaded()) {
                            textures[b1].render(gl);
                        }

                        host2.digitWidths[b] = frameWidths[b1];
                        sumMyWidth += host2.digitWidths[b];
                    }
                }

                // Embedded elements start at the element position, and each drawn digit advances x
                // by its width plus space. Digits without a texture are skipped without advancing.
                if (embedded) {
                    float x1 = host2.getOffsetX() + x;
                    float y1 = host2.getOffsetY() + y;

                    for (byte b = 0; b < length; b++) {
                        byte b1 = (byte) (chars[b] - 48);
                        if (textures[b1] != null) {
                            canvas.drawTextureAligned2(gl, textures[b1].getTextureId(), x1, y1,
                                    host2.digitWidths[b], height, 0, alpha);
                            x1 += (host2.digitWidths[b] + space);
                        }
                    }
                } else {
                    // The full span is anchored first, and digits are then laid left to right from
                    // the anchored corner.
                    PointF pos = ScreenRenderer.computeAnchoredPoint(x, y, anchor, sumMyWidth + spaceAcum, height);
                    float x1 = host2.getOffsetX() + pos.x;
                    float y1 = host2.getOffsetY() + pos.y;

                    for (byte b = 0; b < length; b++) {
                        byte b1 = (byte) (chars[b] - 48);
                        if (textures[b1] != null) {
                            canvas.drawTextureAligned2(gl, textures[b1].getTextureId(), x1, y1,
                                    host2.digitWidths[b], height, 0, alpha);
                            x1 += (host2.digitWidths[b] + space);
                        }
                    }
                }
            }
        }
    }
}
