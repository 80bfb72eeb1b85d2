/*
 * Represents one feed card: it scales its sizes, loads its picture on a background executor,
 * watches the article's content URI through FlowDataObserver, and precomputes rectangles for the
 * image, text, background and touch area. itemType sets the layout: 1 is a picture only, 2 a
 * picture with a text footer, 3 a colored text block with no picture or background. The controller
 * places items through posY, stacks them with getHeight, moves them with scrollBy, and calls draw,
 * onClick and release. draw adds the scroll offset itself instead of moving the rectangles each
 * frame.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.content.ContentUris;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.brilezo.lock.object.music.DrawUtil;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.ArticlesContract;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.taltenia.loader.TextureLoader;

import javax.microedition.khronos.opengles.GL10;

public final class WaterfallsFlowItem {
    private String title;
    /**
     * The controller passes the article's like count here; setLikeCount displays it, and a click
     * passes it on to ArticleDetailActivity.
     */
    int position;
    protected long articleId;
    /**
     * Top of the item in the controller's coordinates; scrollBy moves it together with the
     * rectangles.
     */
    protected float posY;
    protected float footerHeight = 72f;

    protected float marginX = 16f;
    private float textWidth = 190f;
    private float lineGap = 0;
    private float contentPadding = 13f;
    protected float tagSize = 18f;
    protected float titleSize = 14f;
    private float subtitleSize = 10f;
    private float iconGap = 5f;
    private float likeScale;
    private float likeIconSize = 12f;
    private float likeTextOffset = 12f;
    private float bottomPadding = 10f;
    private int bgColor;
    private NinePatchTexture background;
    private Sprite likeIcon;
    private TextLabel likeCountText;
    private FlowDataObserver observer;
    private float extraPadding = 16f;
    protected Paint titlePaint;
    protected Paint tagPaint;
    protected Paint countPaint;
    protected TextLabel[] bannerLines;
    protected TextLabel[] titleLines;
    protected Sprite imageTexture;
    protected float paddingBottom = 16f;
    protected byte itemType;
    /**
     * Height of the title lines plus the like row, used to center the title in the footer band.
     */
    protected float contentHeight;
    protected RectF imageRect;
    protected RectF textRect;
    protected RectF backgroundRect;
    protected RectF touchRect;

    /**
     * Column: 0 left, 1 right, 2 banner, which is placed like 0.
     */
    protected byte alignment;
    private float fadeAlpha;
    private float columnWidth = 216f;
    private float fullWidth = 448f;

    protected float imageHeight;
    /**
     * Fill colors for type 3 items, chosen by index through setColor.
     */
    public static final int colors[];

    static {
        colors = (new int[]{
                -6727245, -1985013, -13521308, -685773, -12871207, -7089882,
                -1685182, -745541
        });
    }

    /**
     * The sizes are scaled first because the layout below reads them. Left and banner alignment
     * start at marginX, and right alignment ends marginX from the screen edge. Type 1 spans
     * fullWidth, the others columnWidth. Example at scale 1 on a 480-wide screen: a right item
     * runs from 248 to 464.
     */
    public WaterfallsFlowItem(String imageUrl, String title, String description, long articleId,
                              float imageHeight, int position, byte type, byte alignment, float scale, float posY) {
        bgColor = colors[0];
        marginX *= scale;
        paddingBottom *= scale;
        footerHeight *= scale;
        textWidth *= scale;
        titleSize *= scale;
        tagSize *= scale;
        lineGap *= scale;
        columnWidth *= scale;
        fullWidth *= scale;
        contentPadding *= scale;
        likeIconSize *= scale;
        likeTextOffset *= scale;
        subtitleSize *= scale;
        iconGap *= scale;
        bottomPadding *= scale;

        itemType = type;
        if (itemType != 3) {
            imageTexture = new Sprite();
            FlowImageTask imageTask = new FlowImageTask(this, imageTexture);
            imageTask.executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, imageUrl);
        }

        this.position = position;
        this.alignment = alignment;
        this.articleId = articleId;
        // Observer callbacks run on the main looper; release unregisters the observer.
        observer = new FlowDataObserver(this, FLockerApp.appContext, new Handler(
                Looper.getMainLooper()));
        observer.register(ContentUris.withAppendedId(
                ArticlesContract.contentUri, this.articleId));

        this.imageHeight = imageHeight;
        this.posY = posY;
        this.title = title;

        float titleSize = this.titleSize;
        byte itemType = this.itemType;

        titlePaint = DrawUtil.createPaint(titleSize, Color.WHITE);
        countPaint = DrawUtil.createPaint(subtitleSize, Color.WHITE);
        setLikeCount(position);
        likeIcon = TextureLoader.loadTexture("IMAGES/waterfalls_like.png");

        titleLines = DrawUtil.layoutText(title, titlePaint, textWidth, 2);
        if (titleLines != null && titleLines.length != 0) {
            int count = titleLines.length;
            // Example: two 20-pixel lines, lineGap 0, likeTextOffset 12 and bottomPadding 10 give
            // 0 + 40 + 12 + 10 = 62.
            contentHeight = (count - 1) * lineGap + titleLines[0].getHeight() * count
                    + likeTextOffset + bottomPadding;
        }
        if (itemType == 3) {
            tagPaint = DrawUtil.createPaint(tagSize, Color.WHITE);
            bannerLines = DrawUtil.layoutText(description, tagPaint, textWidth, 3);
        } else {
            background = TextureLoader.loadNinePatch(
                    "waterfalls_flow_item_bg",
                    R.drawable.waterfalls_flow_item_bg);
        }
        float left = 0f, right = 0f;
        switch (this.alignment) {
            case 0:
            case 2:
                left = marginX;
                break;
            case 1:
                left = PackageUtils.getScreenWidth(FLockerApp.appContext) - marginX
                        - columnWidth;
                break;
        }
        right = (itemType == 1 ? fullWidth : columnWidth) + left;

        // Type 1 has no text rectangle and so shows no title; type 3 has no image or background
        // rectangle. Any other type gets no rectangles, so it neither draws nor takes clicks.
        switch (itemType) {
            case 1:
                imageRect = new RectF(left, posY, right, this.imageHeight + posY);
                touchRect = new RectF(imageRect);
                backgroundRect = new RectF(touchRect);
                break;
            case 2:
                imageRect = new RectF(left, posY, right, this.imageHeight + posY);
                float textRectTop = imageRect.bottom;
                textRect = new RectF(left, textRectTop, right, footerHeight + textRectTop);
                touchRect = new RectF(left, imageRect.top, right,
                        textRect.bottom);
                backgroundRect = new RectF(touchRect);
                break;
            case 3:
                textRect = new RectF(left, posY, right, this.imageHeight + posY);
                touchRect = new RectF(textRect);
                break;
        }
    }

    /**
     * Moves the rectangle up by offset and skips the null ones a type lacks.
     */
    private static void offsetRect(RectF rect, float offset) {
        if (null != rect) {
            rect.set(rect.left, rect.top - offset, rect.right, rect.bottom - offset);
        }
    }

    /**
     * Line i is drawn at top plus i times its height plus lineGap; null entries take no slot.
     */
    private void drawLines(GL10 gl, GlCanvas canvas, TextLabel drawableText[], float left,
                           float top) {
        int i = 0;
        if (drawableText != null && drawableText.length != 0) {
            for (TextLabel textLabel : drawableText) {
                if (textLabel != null) {
                    textLabel.draw(gl, canvas, left, i * (textLabel.getHeight() + lineGap) + top);
                    i++;
                }
            }
        }
    }

    /**
     * Truncates to one digit after the point without rounding: 1.999 becomes "1.9".
     */
    private static String trimDecimal(float value) {
        String text = String.valueOf(value);
        int index = text.indexOf(".");
        if (index != -1) {
            text = text.substring(0, index + 2);
        }
        return text;
    }

    /**
     * Up to 999 the value is shown as is; up to 9999 as thousands with one truncated decimal (1999
     * gives "1.9K"); up to 999999 as whole thousands (25400 gives "25K"); up to 9999999 as
     * millions with one decimal; beyond that as whole millions.
     */
    void setLikeCount(int position) {
        if (likeCountText != null) {
            likeCountText.release();
        }
        likeCountText = new TextLabel();

        String likeCount = "";
        if (position <= 999) {
            likeCount = String.valueOf(position);
        } else if (position <= 9999) {
            likeCount = trimDecimal(position / 1000f) + "K";
        } else if (position <= 999999) {
            likeCount = position / 1000 + "K";
        } else if (position <= 9999999) {
            likeCount = trimDecimal(position / 1000000f) + "M";
        } else {
            likeCount = position / 1000000 + "M";
        }
        likeCountText.setText(likeCount, countPaint);
    }

    /**
     * Padded bottom edge, where the next item in the same column starts; type 2 adds its footer
     * below the image.
     */
    public final float getHeight() {
        float height = (itemType == 2 ? footerHeight : 0.0f) + imageHeight + posY;
        height += paddingBottom;
        return height;
    }

    /**
     * A positive deltaY moves the item up.
     */
    public final void scrollBy(float deltaY) {
        posY -= deltaY;
        offsetRect(imageRect, deltaY);
        offsetRect(touchRect, deltaY);
        offsetRect(textRect, deltaY);
        offsetRect(backgroundRect, deltaY);
    }

    /**
     * An index past the table falls back to the first color.
     */
    public final void setColor(int position) {
        if (position >= colors.length) {
            position = 0;
        }
        bgColor = colors[position];
    }

    /**
     * deltaY is the scroll offset. Once the picture is ready, it fades in by 0.1 per draw; render
     * uploads it first if needed. It is drawn at its texture size from imageRect's top-left
     * corner.
     */
    public final void draw(GL10 gl, GlCanvas canvas, float deltaY) {
        if (itemType != 3 && background != null && backgroundRect != null) {
            canvas.drawNinePatch(gl, background, backgroundRect.left, backgroundRect.top + deltaY,
                    backgroundRect.width(), backgroundRect.height());
        }
        if (imageTexture != null && imageRect != null
                && (imageTexture.isLoaded() || imageTexture.hasBitmap())) {
            if (fadeAlpha >= 1.0f) {
                fadeAlpha = 1.0f;
            } else {
                fadeAlpha = 0.1F + fadeAlpha;
            }
            GlRenderable renderable = imageTexture;
            float imageLeft = imageRect.left;
            float imageTop = imageRect.top + deltaY;
            float alpha = fadeAlpha;
            if (renderable != null) {
                if (!renderable.isLoaded()) {
                    renderable.render(gl);
                }
                canvas.drawTextureAligned(gl, renderable.getTextureId(), imageLeft, imageTop,
                        renderable.getWidth(), renderable.getHeight(), 0, alpha);
            }
        }
        if (itemType == 3 && textRect != null) {
            canvas.fillRect(gl, textRect.left, textRect.right, textRect.top + deltaY,
                    textRect.bottom + deltaY, bgColor);

            // The banner text starts one fifth of the block height below its top.
            float top = textRect.top + deltaY + imageHeight / 5.0F;
            drawLines(gl, canvas, bannerLines, textRect.left + contentPadding, top);
        }
        if (titleLines != null && textRect != null) {
            float left = textRect.left + contentPadding;
            // Centers the title block in the footer band; for type 3 the band is moved to the
            // bottom of the colored block.
            float top = textRect.top + deltaY + footerHeight / 2.0F
                    - contentHeight / 2.0F;
            if (itemType == 3) {
                top += imageHeight - footerHeight;
            }

            drawLines(gl, canvas, titleLines, textRect.left + contentPadding, top);
            if (likeIcon != null && likeCountText != null) {
                int lineCount = titleLines.length;
                // The icon sits bottomPadding below the title lines, scaled so its width equals
                // likeIconSize, with the count label iconGap to its right.
                float textBottom = titleLines[0].getHeight() * lineCount + top;
                float iconTop = (lineCount - 1) * lineGap + textBottom + bottomPadding;
                likeScale = likeIconSize / likeIcon.getWidth();
                canvas.drawTextureScaled(gl, likeIcon, left, iconTop, likeScale, likeScale);
                left += likeIconSize + iconGap;
                likeCountText.draw(gl, canvas, left, iconTop + likeTextOffset, 36);
            }
        }
    }

    /**
     * deltaY maps the touch start into layout coordinates. Inside touchRect: move-locked and not
     * dragging consumes the touch without opening anything, dragging declines it, and a disabled
     * tracker opens the detail screen.
     */
    public final boolean onClick(TouchTracker eventTracker, float deltaY) {
        if (touchRect != null
                && touchRect.contains(eventTracker.getStartPos().x, eventTracker
                .getStartPos().y + deltaY)) {
            if (eventTracker.isMoveLocked() && !eventTracker.isDragging()) {
                return true;
            } else if (eventTracker.isDragging()) {
                return false;
            } else if (eventTracker.isDisabled()) {
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.MEleWaterfallsFlowBase", "被点击了， link = "
                            + articleId + ", words = " + title);
                }
                ArticleDetailActivity.start(FLockerApp.appContext, articleId, position);
                return true;
            }
        }
        return false;
    }

    /**
     * The rectangles are nulled along with the textures, so a later draw or onClick on this item
     * draws nothing and reports no click.
     */
    public final void release() {
        if (null != observer) {
            observer.unregister();
            observer = null;
        }
        countPaint = null;
        titlePaint = null;
        tagPaint = null;
        imageRect = null;
        touchRect = null;
        textRect = null;
        backgroundRect = null;
        if (null != likeIcon) {
            likeIcon.release();
            likeIcon = null;
        }
        if (null != likeCountText) {
            likeCountText.release();
            likeCountText = null;
        }
        if (null != background) {
            background.release();
            background = null;
        }
        if (titleLines != null) {
            for (TextLabel label : titleLines) {
                if (null != label) {
                    label.release();
                }
            }
            titleLines = null;
        }
        if (bannerLines != null) {
            for (TextLabel label : bannerLines) {
                if (null != label) {
                    label.release();
                }
            }
            bannerLines = null;
        }
        if (imageTexture != null) {
            imageTexture.release();
            imageTexture = null;
        }
    }
}
