/*
 * Holds sprites, text textures and layout data for a DiyButtonScene. buildRects turns each group
 * of word beans into screen rectangles and alphas: every entry is offset from the group's first
 * entry, scaled by GlobalParam.widthScale and applied to baseRect. For that reason, baseRect must
 * be set before buildRects runs. release notifies the owner first, then frees both sprites and
 * invalidates both text textures.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.taltenia.TextTexture;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.UnlockGiditalWordDataBean;

import java.util.ArrayList;
import java.util.List;

public final class DigitalWordLayout {
    final DiyButtonScene owner;
    Sprite mainSprite;
    int buttonMode;
    int normalAction;
    int pressAction;
    int downAction;
    String path;
    boolean reloadPending;
    boolean dirty;
    Sprite frameSprite;
    int upAction;
    boolean tipHidden;
    RectF clipRect;
    int successAction;
    int failAction;
    int elementId;
    String basePath;
    List<float[]> alphas;
    RectF baseRect;
    String spriteImage;
    String maskImage;
    String clipImage;
    List<RectF[]> rects;
    com.taltenia.Sprite texture;
    int imageZoom;
    float offsetY;
    float offsetX;
    float showZoom;
    int actionIndex;
    boolean active;
    TextTexture pressSprite;
    TextTexture hoverSprite;
    List<UnlockGiditalWordDataBean[]> wordBeans;

    public DigitalWordLayout(DiyButtonScene that) {
        owner = that;
        // Relative asset folder used until another path is assigned.
        basePath = "Scene1/210000/";
    }

    public final void buildRects() {
        if (wordBeans != null) {
            // Rebuilds both lists from scratch, so rects.get(n) and alphas.get(n) always describe
            // the same group n.
            rects = new ArrayList<RectF[]>();
            alphas = new ArrayList<float[]>();
            // Each group must hold at least one bean, because entry 0 is the reference point for
            // all offsets.
            for (UnlockGiditalWordDataBean[] tmpSpriteConfig : wordBeans) {
                final int len = tmpSpriteConfig.length;
                RectF[] arr = new RectF[len];
                final float[] arr2 = new float[len];
                float xs = tmpSpriteConfig[0].getX() * GlobalParam.widthScale;
                float ys = tmpSpriteConfig[0].getY() * GlobalParam.widthScale;
                for (int i = 0; i < len; i++) {
                    // Both axes are scaled by widthScale. For example, with scale 1.5, a first
                    // bean at (100,200) and this bean at (140,200), the offset is (60,0), so this
                    // rect is baseRect moved 60 to the right.
                    float offsetX = tmpSpriteConfig[i].getX() * GlobalParam.widthScale - xs;
                    float offsetY = tmpSpriteConfig[i].getY() * GlobalParam.widthScale - ys;
                    arr[i] = new RectF(baseRect.left + offsetX, baseRect.top + offsetY,
                            offsetX + baseRect.right, offsetY + baseRect.bottom);
                    // Alpha is stored as a percentage; 80 becomes 0.8.
                    arr2[i] = (float) tmpSpriteConfig[i].getAlpha() / 100f;
                }
                rects.add(arr);
                alphas.add(arr2);
            }
        }
    }

    public final void setFrame(int index) {
        if (frameSprite != null) {
            frameSprite.setFrame(index);
        }
    }

    public final void release() {
        // The owner is told before any sprite or texture is freed.
        owner.onLayoutReleased();
        if (frameSprite != null) {
            frameSprite.release();
            frameSprite = null;
        }
        if (mainSprite != null) {
            mainSprite.release();
            mainSprite = null;
        }
        if (pressSprite != null) {
            pressSprite.invalidate();
            pressSprite = null;
        }
        if (hoverSprite != null) {
            hoverSprite.invalidate();
            hoverSprite = null;
        }
    }
}
