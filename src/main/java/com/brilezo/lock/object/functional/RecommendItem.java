/*
 * One tile of a FastAppPanel. It shows an image, an optional corner icon and up to two lines of
 * centred white text below, and launches an app from a stored package and class name through
 * LockViewController. The panel sets bounds, image and text before drawItem; release frees the
 * labels, image and icon.
 */
package com.brilezo.lock.object.functional;

import android.graphics.Paint;
import android.graphics.RectF;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.lib.graphics.TextWrapper;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

final class RecommendItem
{

    boolean visible;
    RectF bounds;
    private boolean touchEnabled;
    private Sprite image;
    private Sprite icon;
    private Paint paint;
    private TextLabel lines[];
    private String actionTarget;
    private String actionName;
    final FastAppPanel owner;

    public RecommendItem(FastAppPanel fastapppanel)
    {
        super();
        owner = fastapppanel;
        visible = true;
        bounds = new RectF();
        // paint is always null at this point, so the label paint is always built, with a text size
        // of 16 panel size units.
        if (paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(-1);
            paint.setTextSize(16F * fastapppanel.getSizeUnit());
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        }
        icon = TextureLoader.loadTexture((new StringBuilder()).append(fastapppanel.imageDir).append("ui_recommend.png").toString());
    }

    public final Sprite getImage()
    {
        return image;
    }

    public final void setBounds(float f, float f1, float f2, float f3)
    {
        bounds.set(f, f1, f2, f3);
    }

    public final void setImage(Sprite sprite)
    {
        image = sprite;
    }

    public final void setText(String text)
    {
        int i = 0;
        // The wrap width is 76 density units.
        String wrapped[] = TextWrapper.wrap(text, 56F * owner.getDensity() + 20F * owner.getDensity(), paint);
        TextLabel newLines[];
        if (wrapped.length > 2)
        {
            // at most two lines, the second one ends with an ellipsis
            newLines = new TextLabel[2];
            String firstLine = wrapped[0];
            String secondLine = (new StringBuilder()).append(wrapped[1]).append("…").toString();
            newLines[0] = new TextLabel();
            newLines[0].setText(firstLine, paint);
            newLines[1] = new TextLabel();
            newLines[1].setText(secondLine, paint);
        } else
        {
            newLines = new TextLabel[wrapped.length];
            for (int j = 0; j < wrapped.length; j++)
            {
                newLines[j] = new TextLabel();
                newLines[j].setText(wrapped[j], paint);
            }

        }
        // Old labels are released only after the new ones are built.
        if (lines != null && lines.length > 0)
        {
            TextLabel oldlines[] = lines;
            int k = oldlines.length;
            while (i < k) 
            {
                oldlines[i].release();
                i++;
            }
            lines = null;
        }
        lines = newLines;
    }

    public final void drawItem(GL10 gl10, GlCanvas glcanvas, float shiftY)
    {
        float left = bounds.left - 0.0F;
        // shiftY is subtracted from top and bottom, shifting the tile up by shiftY.
        float top = bounds.top - shiftY;
        float right = bounds.right - 0.0F;
        float bottom = bounds.bottom - shiftY;
        // image must be set before drawing; its texture is uploaded on the first draw.
        if (!image.isLoaded())
        {
            image.uploadTexture(gl10, -1, visible);
        }
        glcanvas.drawTexture(gl10, image, left, top, right - left, bottom - top);
        if (touchEnabled)
        {
            // The icon covers the top-right 9/14 of the tile, so a 140 by 140 tile gets a 90 by 90
            // icon starting at right - 90.
            glcanvas.drawTexture(gl10, icon, right - ((right - left) * 9F) / 14F, top, ((right - left) * 9F) / 14F, ((bottom - top) * 9F) / 14F);
        }
        float lineOffset = 0.0F;
        if (lines != null)
        {
            TextLabel atextline[] = lines;
            int j = atextline.length;
            for (int i = 0; i < j; i++)
            {
                if (atextline[i] != null)
                {
                    // The first baseline sits textSize plus 10 size units below the tile, and each
                    // later one textSize plus 5 size units lower.
                    atextline[i].draw(gl10, glcanvas, (left + right) / 2.0F, bottom + lineOffset + paint.getTextSize() + 10F * owner.getSizeUnit());
                }
                // The offset also grows for null entries, which keeps the line spacing fixed.
                lineOffset += paint.getTextSize() + 5F * owner.getSizeUnit();
            }

        }
    }

    public final String getPackageName()
    {
        return actionName;
    }

    public final void setPackageName(String packageName)
    {
        actionName = packageName;
    }

    public final String getClassName()
    {
        return actionTarget;
    }

    public final void setClassName(String className)
    {
        actionTarget = className;
    }

    public final void execute()
    {
        // actionName is passed as the package and actionTarget as the class, as set by
        // setPackageName and setClassName.
        LockViewController.getInstance().startFastApp(actionName, actionTarget);
    }

    public final void release()
    {
        // The labels are released and cleared. The image is recycled and the icon released, but
        // both references are kept.
        if (lines != null && lines.length > 0)
        {
            TextLabel atextline[] = lines;
            int j = atextline.length;
            int i = 0;
            while (i < j) 
            {
                atextline[i].release();
                i++;
            }
            lines = null;
        }
        if (image != null)
        {
            image.recycle();
        }
        if (icon != null)
        {
            icon.release();
        }
    }

    public final void enableTouch()
    {
        // Once set, drawItem adds the recommend icon; nothing here resets it.
        touchEnabled = true;
    }
}
