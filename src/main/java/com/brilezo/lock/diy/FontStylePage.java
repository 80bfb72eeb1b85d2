/*
 * Draws a translucent panel above the item row for the DIY text item whose index was passed to
 * setIndex, with three position buttons and two layout buttons, and writes the user's choices to
 * LockSettings. setIndex loads the item's position value (getIndexValue3) and layout value
 * (getIndexValue4). draw shows the current values at full opacity and the other buttons at 0.5.
 * When the layout is 0, the position buttons use the alignImageNames textures; otherwise they use
 * the verticalImageNames textures, drawn in the same rectangles. handleEvent records the button a
 * touch starts on and commits only if the touch ends on that same button, then saves the value and
 * calls diyTexture.selectItem for the item.
 */
package com.brilezo.lock.diy;

import android.graphics.RectF;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.diyscence1.NamePairPredicate;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class FontStylePage extends IndexedScene {
    /**
     * Only ever set to null, in onPause.
     */
    protected NamePairPredicate scene = null;

    /**
     * Drawn in alignRects when selectedStyle is 0.
     */
    private static final String alignImageNames[] = {
            "ui_diy_font_style_left1.png",
            "ui_diy_font_mid1.png",
            "ui_diy_font_right1.png",
    };

    /**
     * One button per layout value; draw picks the highlighted one by comparing selectedStyle with
     * the button index.
     */
    private static final String styleImageNames[] = {
            "ui_diy_font_style_cross1.png",
            "ui_diy_font_style_vertical1.png",
    };

    /**
     * These textures have no rectangles of their own: draw places them in alignRects when
     * selectedStyle is not 0, so there must be no more of them than align rectangles.
     */
    private static final String verticalImageNames[] = {
            "ui_diy_font_top1.png",
            "ui_diy_font_m1.png",
            "ui_diy_font_bottom1.png",
    };
    private Sprite[] alignBitmaps;
    private Sprite[] styleBitmaps;
    private Sprite[] verticalBitmaps;
    private RectF[] alignRects;
    private RectF[] styleRects;
    /**
     * Position value of the current item; the button with the same index is drawn at full opacity.
     */
    private int selectedAlign;
    /**
     * Layout value of the current item; it also chooses which texture set the position buttons
     * use.
     */
    private int selectedStyle;
    // indices past the align buttons refer to the style buttons
    private int pressedIndex = -1;
    /**
     * Set when a touch starts inside the panel band, so the end of that touch is reported as
     * handled even when it misses every button.
     */
    private boolean inDragZone = false;

    /**
     * 76*textSize tall, placed directly above the item row.
     */
    private float panelHeight;

    /**
     * Passes (byte) 1 to IndexedScene, loads every texture from IMAGES/ and computes the button
     * rectangles once; all sizes are multiples of textSize.
     */
    public FontStylePage(LockScene engine) {
        super(engine, (byte) 1);
        panelHeight = textSize * 76;

        final int alignImageCount = alignImageNames.length;
        final int styleImageCount = styleImageNames.length;
        final int verticalImageCount = verticalImageNames.length;
        alignBitmaps = new Sprite[alignImageCount];
        alignRects = new RectF[alignImageCount];

        styleBitmaps = new Sprite[styleImageCount];
        styleRects = new RectF[styleImageCount];

        verticalBitmaps = new Sprite[verticalImageCount];

        final float alignImagePaddingH = textSize * 26;
        final float alignImagePaddingStep = textSize * 40;

        final float alignImagePaddingVStep = textSize * 26;

        final float imageWidth = textSize * 28;
        final float imageHeight = textSize * 28;

        // The panel sits directly above the item row; icons start 26*textSize below its top.
        float alignY = margin - itemHeight - panelHeight;
        float alignStartX = alignImagePaddingH;
        float alignStartY = alignY + alignImagePaddingVStep;

        for (int i = 0; i < alignImageCount; i++) {
            alignBitmaps[i] = TextureLoader
                    .loadTexture("IMAGES/" + alignImageNames[i]);
            // With textSize 1, the left edges are 26, 94 and 162, each button 28 wide.
            float rectLeft = alignStartX + (imageWidth + alignImagePaddingStep) * i;
            alignRects[i] = new RectF(rectLeft, alignStartY,
                    (rectLeft +
                            imageWidth), alignStartY + imageHeight);
        }

        for (int i = 0; i < styleImageCount; i++) {
            styleBitmaps[i] = TextureLoader
                    .loadTexture("IMAGES/" + styleImageNames[i]);
            float rightX = keyInset - alignImagePaddingH;
            // Right-aligns the buttons: i=1 ends at keyInset - 26*textSize and i=0 ends 68*textSize left
            // of that. The (1 - i) term assumes exactly two style images.
            float startX = rightX - (1 - i) * (imageWidth + alignImagePaddingStep);
            // With keyInset 720 and textSize 1, button 1 spans 666 to 694 and button 0 spans 598
            // to 626.
            styleRects[i] = new RectF(startX - imageWidth, alignStartY, startX,
                    alignStartY + imageHeight);
        }

        for (int i = 0; i < verticalImageCount; i++) {
            verticalBitmaps[i] = TextureLoader
                    .loadTexture("IMAGES/" + verticalImageNames[i]);
        }
    }

    @Override
    public final void update2() {
        super.update2();
    }

    @Override
    public final void setIndex(int ix) {
        index = ix;
        if (index != -1) {
            LockSettings settings = new LockSettings();

            selectedAlign = settings.getIndexValue3(index);
            selectedStyle = settings.getIndexValue4(index);
            settings.close();
            if (engine.toolbar != null && engine.currentObject != null) {
                ColorBar.setColorMode(0);
                engine.toolbar.setTarget(engine.currentObject);
            }
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas mCanvas) {
        super.draw(gl, mCanvas);

        // Same band the constructor used: from panelHeight above the item row down to the row's
        // top.
        final float top = margin - itemHeight - panelHeight;
        final float bottom = margin - itemHeight;

        // The 0x99 alpha makes a partly transparent black backdrop across the full width up to
        // keyInset.
        mCanvas.fillRect(gl, 0, keyInset, top, bottom, 0x99000000);

        if (selectedStyle == 0) {
            int length = alignImageNames.length;
            for (int i = 0; i < length; i++) {
                if (selectedAlign == i) {
                    mCanvas.drawTexture(gl, alignBitmaps[i], alignRects[i], 1f);
                } else {
                    mCanvas.drawTexture(gl, alignBitmaps[i], alignRects[i], 0.5f);
                }
            }
        } else {
            int length = verticalImageNames.length;
            for (int i = 0; i < length; i++) {
                if (selectedAlign == i) {
                    mCanvas.drawTexture(gl, verticalBitmaps[i], alignRects[i], 1f);
                } else {
                    mCanvas.drawTexture(gl, verticalBitmaps[i], alignRects[i], 0.5f);
                }
            }
        }
        int length = styleImageNames.length;
        for (int i = 0; i < length; i++) {
            if (selectedStyle == i) {
                mCanvas.drawTexture(gl, styleBitmaps[i], styleRects[i], 1f);
            } else {
                mCanvas.drawTexture(gl, styleBitmaps[i], styleRects[i], 0.5f);
            }
        }

    }

    @Override
    public final boolean onKeyDown2(int keyCode, KeyEvent event) {
        return super.onKeyDown2(keyCode, event);
    }

    @Override
    public final boolean handleEvent(TouchTracker touch) {
        boolean hit = super.handleEvent(touch);
        boolean handled = hit;
        releaseItems();
        if (!hit) {
            if (touch.isMoveLocked()) {
                float x = touch.getStartPos().x;
                float y = touch.getStartPos().y;
                // Each hit box is widened by 10*textSize on every side.
                float offset = textSize * 10;
                final int alignCount = alignRects.length;
                final float top = margin - itemHeight - panelHeight;
                final float bottom = margin - itemHeight;
                // Any start inside the panel band marks the touch as handled, even if it misses
                // every button.
                if (y >= top &&
                        y <= bottom) {
                    handled = true;
                    inDragZone = true;
                }
                // Position buttons are tested first, so a start inside the widened boxes of both
                // kinds picks the position button.
                for (int i = 0; i < alignCount; i++) {
                    if (x > alignRects[i].left - offset && x < alignRects[i].right + offset) {
                        if (y > alignRects[i].top - offset && y < alignRects[i].bottom + offset) {
                            pressedIndex = i;
                            return true;
                        }
                    }
                }

                int styleCount = styleRects.length;
                for (int i = 0; i < styleCount; i++) {
                    if (x > styleRects[i].left - offset && x < styleRects[i].right + offset) {
                        if (y > styleRects[i].top - offset && y < styleRects[i].bottom + offset) {
                            // Layout button i is stored as 3 + i, so the second layout button
                            // becomes 4.
                            pressedIndex = alignCount + i;
                            return true;
                        }
                    }
                }
            } else if (touch.isDisabled()) {
                float x = touch.getLastTouchPos().x;
                float y = touch.getLastTouchPos().y;
                float offset = 10 * textSize;
                int alignCount = alignRects.length;
                // A commit needs the end position inside the same widened box that was pressed.
                // With pressedIndex -1 the else branch runs, and its pressedIndex >= 0 test stops
                // it.
                if (pressedIndex >= 0 && pressedIndex < alignCount) {
                    if (x > alignRects[pressedIndex].left - offset
                            && x < alignRects[pressedIndex].right + offset) {
                        if (y > alignRects[pressedIndex].top - offset
                                && y < alignRects[pressedIndex].bottom + offset) {
                            if (index != -1) {
                                selectedAlign = pressedIndex;
                                LockSettings settings = new LockSettings();
                                // Only a changed value is written: it is compared through
                                // getIndexValue3 and stored through setIndexValue2, after which
                                // diyTexture.selectItem is called with the item index.
                                if (settings.getIndexValue3(index) != selectedAlign) {
                                    settings.setIndexValue2(selectedAlign, index);
                                    settings.close();
                                    engine.diyTexture.selectItem(index);
                                } else {
                                    settings.close();
                                }
                            }
                        }
                    }
                } else {
                    if (pressedIndex >= 0 && x > styleRects[(pressedIndex - alignCount)].left - offset
                            && x < styleRects[(pressedIndex - alignCount)].right + offset) {
                        if (y > styleRects[(pressedIndex - alignCount)].top - offset
                                && y < styleRects[(pressedIndex - alignCount)].bottom + offset) {
                            if (index != -1) {
                                // For pressedIndex 4 this is layout 1.
                                selectedStyle = pressedIndex - alignCount;
                                LockSettings settings = new LockSettings();
                                // Compared through getIndexValue4, the same getter setIndex reads,
                                // and stored through setIndexValue3.
                                if (settings.getIndexValue4(index) != selectedStyle) {
                                    settings.setIndexValue3(selectedStyle, index);
                                    settings.close();
                                    engine.diyTexture.selectItem(index);
                                } else {
                                    settings.close();
                                }
                            }
                        }
                    }
                }

                // Cleared at the end of every touch, hit or miss, so each commit needs its own
                // press.
                pressedIndex = -1;
                if (inDragZone) {
                    inDragZone = false;
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        scene = null;

        alignRects = null;
        styleRects = null;
        alignBitmaps = null;
        styleBitmaps = null;
        verticalBitmaps = null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

    }

    @Override
    public final float getContentHeight() {
        // Reports 2*textSize less than the panel height.
        return panelHeight - 2 * textSize;
    }
}
