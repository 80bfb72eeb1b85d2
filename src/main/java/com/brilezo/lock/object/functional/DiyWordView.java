/*
 * Draws one user-placed text item of a DiyItemLayer as a GL texture that can be dragged, scaled
 * and rotated, and stores its position, scale and angle in LockSettings under keys ending in its
 * index. createTextBitmap renders the text, sizes the unscaled rectangle bounds and places it.
 * move clamps posX/posY and re-offsets bounds, and onTransformChanged then derives the handle
 * frame boundRect from bounds and scale. onDraw paints the texture and, when controls are visible,
 * the frame. onHandleTouch selects the word by hit-testing where the touch started and drives move
 * while the word is selected.
 */
package com.brilezo.lock.object.functional;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltenia.TextTexture;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonDiyElement;

import javax.microedition.khronos.opengles.GL10;

public final class DiyWordView extends LockElement
{

    final DiyItemLayer owner;
    /**
     * When true, createTextBitmap neither repositions nor saves the word.
     */
    boolean fixedPosition;
    /**
     * Suffix of every LockSettings key this word writes, and the value passed to the layer's
     * listener and selectItem.
     */
    int index;
    /**
     * Unscaled, unrotated text rectangle with its top-left at posX/posY; updateHitRect makes
     * hitRect point to this same object.
     */
    RectF bounds;
    TextTexture textDrawable;
    float textWidth;
    float textHeight;
    /**
     * Top-left of the text in screen pixels, clamped by move and persisted by savePosition.
     */
    float posX;
    float posY;

    boolean selected;

    public DiyWordView(DiyItemLayer diyitemlayer)
    {
        super(null);
        bounds = new RectF();
        owner = diyitemlayer;
        // As its layer: touches reach onHandleTouch, which selects the word.
        setUseFolder(true);
        setImage("ui_diy_function_word.png");
    }

    /**
     * Renders s with font s1, size f scaled by density, color i and alignment j (0 left, 1 centre,
     * 2 right; other values keep Paint's default), with an outer blur of radius f1 when f1 is
     * above zero. k, l and 400 times the density go to setMultilineText. The new texture is
     * returned, not stored, so textDrawable still holds the previous one during repositioning.
     */
    final TextTexture createTextBitmap(String s, String s1, float f, int i, int j, 
            int k, float f1, int l)
    {
        TextTexture textrenderer = new TextTexture();
        Paint paint = new Paint();
        if (!TextUtils.isEmpty(s1))
        {
            Typeface typeface = SceneResources.loadDiyTypeface(s1);
            if (typeface != null)
            {
                paint.setTypeface(typeface);
            }
        }
        paint.setColor(i);
        paint.setTextSize(f * getDensity());
        if (f1 > 0.0F)
        {
            paint.setMaskFilter(new BlurMaskFilter(f1, android.graphics.BlurMaskFilter.Blur.OUTER));
        }
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        switch (j)
        {
        case 0:
            paint.setTextAlign(android.graphics.Paint.Align.LEFT);
            break;

        case 1:
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            break;

        case 2:
            paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
            break;
        }
        textrenderer.setMultilineText(s, paint, l, k, 400F * getDensity());
        j = textrenderer.getWidth();
        l = textrenderer.getHeight();
        textWidth = j;
        textHeight = l;
        // This resets the rectangle to the origin, so each branch below has to move it back to
        // posX/posY.
        bounds.set(0.0F, 0.0F, textWidth, textHeight);
        if (!fixedPosition)
        {
            if (textDrawable != null)
            {
                // keep the new text centred on the previous one
                k = textDrawable.getWidth();
                i = textDrawable.getHeight();
                // Half the size change: an old width of 200 and a new one of 150 give k = 25,
                // which shifts the left edge right so both centres line up. The shift rounds odd
                // differences downward, so -5 >> 1 is -3.
                k = k - j >> 1;
                i = i - l >> 1;
                // move returns early for a zero shift, so the rectangle is re-offset here
                // directly.
                if (k == 0 && i == 0)
                {
                    bounds.offsetTo(posX, posY);
                } else
                {
                    move(k, i);
                }
                savePosition();
            } else
            {
                // first text: centre it on the screen
                i = textrenderer.getWidth();
                l = textrenderer.getHeight();
                setSize(i, l);
                // For example, a minScreenSize of 1080 and a width of 400 put posX at 340.
                posX = (GlobalParam.minScreenSize - i) / 2;
                posY = ((GlobalParam.usableHeight + GlobalParam.navBarHeight) - l) / 2;
                bounds.offsetTo(posX, posY);
                savePosition();
            }
        }
        // This runs on every path, fixedPosition included, so the hit area and frame follow the
        // new size.
        updateHitRect();
        setSize(j, l);
        onTransformChanged();
        return textrenderer;
    }

    /**
     * Writes posX/posY as a JSON element, plus scale and angle, under keys suffixed with index.
     * Any failure is printed and dropped, and the earlier stored values stay in place.
     */
    final void savePosition()
    {
        try
        {
            LockSettings lockSettings = new LockSettings();
            JsonDiyElement jsonDiyElement = new JsonDiyElement();
            jsonDiyElement.setX(posX);
            jsonDiyElement.setY(posY);
            lockSettings.setPrefString("DIY_ITEMVIEW_XY_KEY_" + index, new Gson().toJson(jsonDiyElement));
            lockSettings.setFloatSetting("DIY_WORD_SCALE_KEY_" + index, scale);
            lockSettings.setFloatSetting2("DIY_WORD_ROTATE_KEY_" + index, angle);
            lockSettings.close();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public final void move(float f, float f1)
    {
        // Shifts that truncate to zero on both axes, such as (0.7, -0.4), change nothing.
        int i = (int)f;
        int j = (int)f1;
        if (i == 0 && j == 0)
        {
            return;
        }
        float f2 = posX + f;
        float f3 = posY + f1;
        // An axis whose new value falls outside ±9999 keeps its old value, while the other axis
        // still moves.
        if (f2 < 9999F && f2 > -9999F)
        {
            posX = f2;
        }
        if (f3 < 9999F && f3 > -9999F)
        {
            posY = f3;
        }
        // keep the text inside the visible area
        if (posX + bounds.width() / 2.0F < 0.0F)
        {
            // A width of 200 at posX -150 puts the centre at -50, so posX becomes -100 and the
            // centre sits on 0.
            posX = 0.0F - bounds.width() / 2.0F;
        } else
        if (posX + textWidth - bounds.width() / 2.0F > GlobalParam.minScreenSize)
        {
            posX = GlobalParam.minScreenSize - textWidth + bounds.width() / 2.0F;
        }
        // The centre is kept at least 32 density units below the top and 60 widthScale units above
        // the bottom of usableHeight plus navBarHeight.
        if (posY + bounds.height() / 2.0F < getDensity() * 32F)
        {
            posY = getDensity() * 32F - bounds.height() / 2.0F;
        } else
        if (posY + textHeight - bounds.height() / 2.0F > ((float)(GlobalParam.usableHeight + GlobalParam.navBarHeight) - GlobalParam.widthScale * 60F))
        {
            posY = ((float)(GlobalParam.usableHeight + GlobalParam.navBarHeight) - GlobalParam.widthScale * 60F) - textHeight + bounds.height() / 2.0F;
        }
        bounds.offsetTo(posX, posY);
        updateHitRect();
        onTransformChanged();
    }

    @Override
    public final void onDraw(GL10 gl10, GlCanvas glcanvas)
    {
        if (textDrawable != null)
        {
            // owner.textureCache is the layer's shared matrix, so it is reset before each use.
            owner.textureCache.setIdentity();
            GlCanvas.rotateAbout(owner.textureCache, posX + textWidth / 2.0F, posY + textHeight / 2.0F, angle, scale, scale);
            gl10.glPushMatrix();
            glcanvas.pushMatrix(gl10, owner.textureCache);
            try
            {
                textDrawable.draw(gl10, glcanvas, posX, posY, 0);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                // Popping in finally keeps the GL and canvas matrix stacks balanced even when
                // drawing throws.
                glcanvas.popMatrix(gl10);
                gl10.glPopMatrix();
            }
            if (isReady() && isControlsVisible())
            {
                // selection frame and handles are rotated but not scaled
                owner.textureCache.setIdentity();
                GlCanvas.rotateAbout(owner.textureCache, posX + textWidth / 2.0F, posY + textHeight / 2.0F, angle, 1.0F, 1.0F);
                gl10.glPushMatrix();
                glcanvas.pushMatrix(gl10, owner.textureCache);
                try
                {
                    // The frame is boundRect inset by half a handle on each side, which equals the
                    // scaled text. It is filled darker while owner.dragged is set and lighter
                    // otherwise.
                    glcanvas.fillRect(gl10, boundRect.left + handleWidth / 2.0F, boundRect.right - handleWidth / 2.0F, boundRect.top + handleHeight / 2.0F, boundRect.bottom - handleHeight / 2.0F, owner.dragged ? 0x2a000000 : 0x2affffff);
                    glcanvas.strokeRect(gl10, boundRect.left + handleWidth / 2.0F, boundRect.right - handleWidth / 2.0F, boundRect.top + handleHeight / 2.0F, boundRect.bottom - handleHeight / 2.0F, 2.0F * getDensity(), 0x80ffffff);
                    drawHandle(gl10, glcanvas, boundRect.right, boundRect.bottom);
                    drawCloseHandle(gl10, glcanvas, boundRect.left, boundRect.top);
                    drawImage(gl10, glcanvas, boundRect.right, boundRect.top);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    glcanvas.popMatrix(gl10);
                    gl10.glPopMatrix();
                }
            }
        }
    }

    @Override
    public final void onTransformChanged()
    {
        super.onTransformChanged();
        float f = bounds.centerX();
        float f2 = bounds.centerY();
        float f1 = bounds.width();
        float f3 = bounds.height();
        setBoundLeft(f - (scale * f1) / 2.0F - handleWidth / 2.0F);
        setBoundTop(f2 - (scale * f3) / 2.0F - handleHeight / 2.0F);
        setBoundRight(f + (f1 * scale) / 2.0F + handleWidth / 2.0F);
        setBoundBottom((scale * f3) / 2.0F + f2 + handleHeight / 2.0F);
    }

    @Override
    public final boolean onHandleTouch(TouchTracker touchtracker)
    {
        // The result is false only if the word was unselected on entry, no handle took the touch,
        // and it is still unselected afterwards.
        boolean flag = true;
        boolean flag1 = selected;
        if (isReady())
        {
            // If a base-element handle took the touch, this returns at once mid-gesture. Once the
            // gesture has ended, the touch counts as consumed and selection handling continues.
            if (showControls && isControlsVisible() && super.onHandleTouch(touchtracker))
            {
                if (!touchtracker.isDisabled())
                {
                    return flag;
                }
                flag1 = true;
            }
            if (touchtracker.isMoveLocked())
            {
                // map the touch point back into the unrotated, unscaled text space
                PointF pointf = FlockerUtils.transformPoint(touchtracker.getStartPos().x, touchtracker.getStartPos().y, getBoundRect().centerX(), getBoundRect().centerY(), angle, scale, scale);
                float f = pointf.x;
                float f2 = pointf.y;
                // The comparisons are strict, so a start point exactly on an edge does not select.
                selected = f > posX && f < posX + textWidth && f2 > posY && f2 < posY + textHeight;
                setControlsVisible(selected);
                if (selected)
                {
                    owner.selectedItem = this;
                    // The layer's listener is called without a null check, so it must be set
                    // before words are touched.
                    owner.listener.onItemSelected(index);
                }
            } else
            if (touchtracker.isDisabled())
            {
                // At gesture end the position is saved and the word is deselected, so the next
                // gesture must start on the text again.
                savePosition();
                selected = false;
            }
            if (selected)
            {
                // For every event while selected, the tracker's getScale and getDy values are
                // passed to move as the x and y shift.
                move(touchtracker.getScale(), touchtracker.getDy());
            }
        }
        if (!flag1 && !selected)
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public final void onCloseHandleRelease()
    {
        // Removes the layer's selected item from the layer and from LockSettings. Only when the
        // edit controller is a LockScene does it switch the widget and clear the current object.
        owner.removeItem(owner.getSelectedId());
        LockSettings lockSettings = new LockSettings();
        lockSettings.removeItem(owner.getSelectedId());
        lockSettings.close();
        if (LockViewController.getInstance().editController != null && (LockViewController.getInstance().editController instanceof LockScene))
        {
            ((LockScene)LockViewController.getInstance().editController).switchWidget((byte)1);
            ((LockScene)LockViewController.getInstance().editController).setCurrentObject(null);
        }
    }

    @Override
    protected final void onFlipHandleRelease()
    {
        if (LockViewController.getInstance().editController != null && (LockViewController.getInstance().editController instanceof LockScene))
        {
            ((LockScene)LockViewController.getInstance().editController).setItemIndex(owner.getSelectedId());
        }
    }

    /**
     * The size, position and offset setters ignore their input, so only createTextBitmap and move
     * place this word.
     */
    @Override
    public final void setHeight(float f)
    {
    }

    @Override
    public final void setWidth(float f)
    {
    }

    @Override
    public final void setLeft(float f)
    {
    }

    @Override
    public final void setTop(float f)
    {
    }

    @Override
    public final void setOffsetX(float f)
    {
    }

    @Override
    public final void setOffsetY(float f)
    {
    }

    @Override
    public final void setBoundLeft(float f)
    {
        boundRect.left = f;
    }

    @Override
    public final void setBoundRight(float f)
    {
        boundRect.right = f;
    }

    @Override
    public final void setBoundTop(float f)
    {
        boundRect.top = f;
    }

    @Override
    public final void setBoundBottom(float f)
    {
        boundRect.bottom = f;
    }

    /**
     * Shares the bounds object rather than copying it, so every later offset of bounds moves the
     * hit area too.
     */
    @Override
    public final void updateHitRect()
    {
        hitRect = bounds;
    }

    /**
     * boundRect is rebuilt only in onTransformChanged, so this does nothing.
     */
    @Override
    public final void updateBoundRect()
    {
    }

    @Override
    public final void onUpdate()
    {
        // Stores frameSubIndex and frameIndex for this word's index, then makes the word the
        // layer's selected item; setScaleFactor does the same with the scale factor.
        super.onUpdate();
        LockSettings locksettings = new LockSettings();
        locksettings.setItemIndex(frameSubIndex, index);
        locksettings.setIndexValue(frameIndex, index);
        locksettings.close();
        owner.selectItem(index);
    }

    @Override
    public final void setScaleFactor(float f)
    {
        super.setScaleFactor(f);
        LockSettings locksettings = new LockSettings();
        locksettings.setItemFloat(f, index);
        locksettings.close();
        owner.selectItem(index);
    }

    @Override
    public final void releaseAll()
    {
        // With textDrawable null afterwards, onDraw draws nothing for this word.
        super.releaseAll();
        if (textDrawable != null)
        {
            textDrawable.invalidate();
            textDrawable = null;
        }
    }

}
