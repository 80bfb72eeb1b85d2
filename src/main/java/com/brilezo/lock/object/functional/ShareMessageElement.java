/*
 * Lays out and draws a scrollable message made of styled text parts, with an optional URL button
 * below the text and a share icon on the top edge. onLoad must run first: it builds the paints
 * from the bean's CSS entries, wraps each part to the sprite width, scales the spacings by density
 * and sets the content height. drawOverlay then walks the same layout each frame and creates text
 * labels only for lines that pass isWithinBounds. onTap joins the wrapped lines and shares them.
 * resetLayout and releaseAll free the labels and icon, after which text drawing is skipped.
 */
package com.brilezo.lock.object.functional;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.telmerex.lib.graphics.TextLayout;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.locker.object.json.CssBean;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

public final class ShareMessageElement extends ScrollableSprite {
    /**
     * Gap after every line of a part, indexed by part and scaled by density in onLoad.
     */
    private float[] lineSpacings;
    /**
     * Extra gap after each part; a part whose index is past the end of this array gets no extra
     * gap.
     */
    private float[] partSpacings;

    /**
     * textGrid[i][j] holds the label for wrapped line j of part i, filled in lazily by
     * drawOverlay.
     */
    private TextLabel[][] textGrid;

    private String urlMessage;
    private Paint[] urlPaints;
    private static final float RIGHT_MARGIN = 45;
    private static final float HORIZONTAL_PADDING = 30;
    private static final float TOP_PADDING = 50;
    private static final float TEXT_OFFSET = 15;
    private static final float URL_HEIGHT = 74;
    private static final float ICON_PADDING = 10;
    private float rightMargin = RIGHT_MARGIN;
    private float horizontalPadding = HORIZONTAL_PADDING;
    private float topPadding = TOP_PADDING;
    private float textOffset = TEXT_OFFSET;
    private float urlHeight = URL_HEIGHT;

    /**
     * paints[i] is {foreground, stroke-or-null} for part i, built by createPaints.
     */
    private Paint[][] paints;
    /**
     * Wrapped lines per part; null means nothing is drawn.
     */
    private String[][] lines;

    private TextLabel messageText;
    private TextLabel urlText;

    private String scapeUrl;

    private Sprite shareIcon = null;

    /**
     * Touch area for the share icon, padded by iconPadding on every side; the icon itself is drawn
     * at its inner corner.
     */
    private RectF shareIconBounds = null;

    /**
     * Rewritten on every draw to the button's rectangle, starting at the y where the text ended.
     */
    private RectF urlBounds = null;

    private float iconPadding = ICON_PADDING;

    private SaveScapeElementBean messageBean;

    public ShareMessageElement(String name, SaveScapeElementBean bean) {
        super(name);
        setDepth(9888025);
        setObjType(9009);
        setLayer(9009);
        setAnchor(20);
        messageBean = bean;
    }

    private boolean drawWhenEmpty = true;

    /**
     * Returns {foreground, background}, both with the CSS size, colour and sans-serif bold/italic
     * style.
     */
    private static Paint[] createPaints(CssBean mCssBean) {
        Paint fontForegroundPaint = new Paint();
        Paint fontBackgroundPaint = null;
        // The foreground paint is always styled, and with stroke set the background paint is
        // styled too. Without stroke, the background entry is null, and callers treat paints[1] != null
        // as the stroke flag.
        if (mCssBean.isStroke()) {
            fontBackgroundPaint = new Paint();
            fontBackgroundPaint.setAntiAlias(true);
            fontBackgroundPaint.setARGB(Color.alpha(mCssBean.getColorBg()),
                    Color.red(mCssBean.getColorBg()), Color.green(mCssBean
                            .getColorBg()), Color.blue(mCssBean.getColorBg()));
            fontBackgroundPaint.setTextSize(mCssBean.getTextSize());
            if (mCssBean.isBold() && mCssBean.isItalic()) {
                fontBackgroundPaint.setTypeface(Typeface.create(
                        Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
            } else if (mCssBean.isBold()) {
                fontBackgroundPaint.setTypeface(Typeface.create(
                        Typeface.SANS_SERIF, Typeface.BOLD));
            } else if (mCssBean.isItalic()) {
                fontBackgroundPaint.setTypeface(Typeface.create(
                        Typeface.SANS_SERIF, Typeface.ITALIC));
            }
        }
        fontForegroundPaint.setSubpixelText(true);
        fontForegroundPaint.setAntiAlias(true);
        fontForegroundPaint.setARGB(Color.alpha(mCssBean.getColorFore()),
                Color.red(mCssBean.getColorFore()), Color.green(mCssBean
                        .getColorFore()), Color.blue(mCssBean
                        .getColorFore()));
        fontForegroundPaint.setTextSize(mCssBean.getTextSize());
        if (mCssBean.isBold() && mCssBean.isItalic()) {
            fontForegroundPaint.setTypeface(Typeface.create(
                    Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (mCssBean.isBold()) {
            fontForegroundPaint.setTypeface(Typeface.create(
                    Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (mCssBean.isItalic()) {
            fontForegroundPaint.setTypeface(Typeface.create(
                    Typeface.SANS_SERIF, Typeface.ITALIC));
        }
        return new Paint[] { fontForegroundPaint, fontBackgroundPaint };
    }

    /**
     * Releases every text label and drops the grid, so drawOverlay skips text until onLoad builds
     * new labels.
     */
    private void resetLayout() {
        if (messageText != null)
            messageText.release();
        messageText = null;
        if (urlText != null)
            urlText.release();
        urlText = null;
        if (textGrid != null) {
            for (int i = 0; i < textGrid.length; i++) {
                if (textGrid[i] != null)
                    for (TextLabel text : textGrid[i]) {
                        if (text != null)
                            text.release();
                    }
                // Rows are nulled as well as released so that no stale label is reused.
                textGrid[i] = null;
            }
        }
        textGrid = null;
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            // These fields are scaled from their base values, so every onLoad gives the same
            // result.
            horizontalPadding = HORIZONTAL_PADDING * getDensity();
            topPadding = TOP_PADDING * getDensity();

            // Makes a parts-by-2 array, one row per CSS message entry; each row is replaced by
            // createPaints below.
            paints = (Paint[][]) Array.newInstance(Paint.class,
                    new int[] { messageBean.getCssMessage().length, 2 });
            lines = new String[paints.length][];

            lineSpacings = new float[messageBean.getLineSpacing().length];
            partSpacings = new float[messageBean.getPartSpacing().length];

            scapeUrl = messageBean.getScapeUrl();

            // With no URL, urlHeight is 0, which removes the button from the height and from
            // drawOverlay.
            if (!TextUtils.isEmpty(scapeUrl)) {
                // check the button attributes
                urlPaints = createPaints(messageBean.getCssButton());
                if (urlPaints[1] != null) {
                    urlPaints[1].setTextAlign(Paint.Align.CENTER);
                }
                urlPaints[0].setTextAlign(Paint.Align.CENTER);
                urlMessage = messageBean.getUrlMessage();
                urlHeight = URL_HEIGHT * getDensity();
            } else
                urlHeight = 0;

            // Text grows with density but at most by 1.5; at density 2.0 a size of 20 becomes 30.
            float ratio = getDensity();
            if (ratio > 1.5f) {
                ratio = 1.5f;
            }
            for (int i = 0; i < paints.length; i++) {
                paints[i] = createPaints(messageBean.getCssMessage()[i]);
                paints[i][0].setTextSize(paints[i][0].getTextSize() * ratio);
                if (paints[i][1] != null) {
                    paints[i][1].setTextSize(paints[i][1].getTextSize() * ratio);
                }
                // Part i takes its text from getScapeMessage()[i], so the message and CSS arrays
                // must line up by index, and it wraps to the width minus padding on both sides.
                lines[i] = TextLayout.splitLines(
                        messageBean.getScapeMessage()[i],
                        (int) (getWidth() - horizontalPadding * 2),
                        paints[i][0]);
            }

            for (int i = 0; i < lineSpacings.length; i++) {
                lineSpacings[i] = messageBean.getLineSpacing()[i] * getDensity();
            }

            for (int i = 0; i < partSpacings.length; i++) {
                partSpacings[i] = messageBean.getPartSpacing()[i] * getDensity();
            }

            textOffset = TEXT_OFFSET * getDensity();

            iconPadding = ICON_PADDING * getDensity();

            rightMargin = RIGHT_MARGIN * getDensity();

            float contentHeight = 0;
            // Each part adds size*(n-1) + spacing*n, the same advance drawOverlay makes; for size
            // 30, spacing 6 and 3 lines that is 36*3 - 30 = 78.
            for (int i = 0; i < lines.length; i++)
                contentHeight += ((paints[i][0].getTextSize()) + lineSpacings[i])
                        * lines[i].length - paints[i][0].getTextSize();
            for (float lineSpacing : partSpacings) {
                contentHeight += lineSpacing;
            }
            // At density 2, topPadding is 100 and urlHeight is 148, so 78 of text gives 200 + 78 +
            // 148 = 426, or 326 once the bottom padding is dropped.
            contentHeight = topPadding * 2 + contentHeight + urlHeight;
            // with a url button the bottom padding is left out
            setContentHeight(urlHeight > 0 ? contentHeight - topPadding
                    : contentHeight);

            shareIcon = TextureLoader.loadTexture("IMAGES/messageshare.png");
            // The icon sits left of rightMargin and half its scaled height above getTop(), so it
            // straddles the top edge; at density 2 a 32-pixel icon spans 64 pixels and moves up by
            // 32.
            float shareIconX = getLeft() + getWidth() - rightMargin - shareIcon.getWidth()
                    * getDensity() / 2;
            float shareIconY = getTop() - shareIcon.getHeight() * getDensity() / 2;
            shareIconBounds = new RectF(shareIconX - iconPadding, shareIconY
                    - iconPadding, shareIconX + shareIcon.getWidth() * getDensity()
                    + iconPadding, shareIconY + shareIcon.getHeight() * getDensity()
                    + iconPadding);
            urlBounds = new RectF();
            messageText = new TextLabel();
            urlText = new TextLabel();
            textGrid = new TextLabel[lines.length][];
            // The label objects are created here, after the layout, so drawOverlay's null checks
            // see text only when loading got this far.
            startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTap(float x, float y) {
        // Tap points are tested against the padded icon bounds computed in onLoad.
        if (shareIconBounds != null && shareIconBounds.contains(x, y)) {
            try {
                String message = "";
                // Wrapped lines are joined with no separator, and each part ends with a newline,
                // so two parts give "a1a2\nb1\n".
                for (String[] temp : lines) {
                    for (String line : temp) {
                        message += line;
                    }
                    message += "\n";
                }
                shareScene(message, messageBean.getIconFileName());
            } catch (Exception e) {
                FileLogger.error(e);
            }
        }
    }

    @Override
    public void drawOverlay(GL10 gl, GlCanvas canvas) {
        // With drawWhenEmpty true, this reduces to lines != null, which holds between onLoad and
        // releaseAll.
        if (!drawWhenEmpty || lines != null) {
            // Clips text to the sprite's animated size, inset by textOffset at top and bottom, so
            // scrolled lines are cut off there.
            canvas.clipRect(gl, posX, getTop() + textOffset,
                    animWidth, animHeight - textOffset * 2);
            float y;
            try {
                float x = posX + horizontalPadding;
                // scrollOffset shifts the whole layout, which the scrollable base uses to move the
                // content.
                y = getTop() + topPadding + scrollOffset;
                if (lines != null && textGrid != null) {
                    for (int i = 0; i < lines.length; i++) {
                        if (textGrid[i] == null)
                            textGrid[i] = new TextLabel[lines[i].length];
                        for (int j = 0; j < lines[i].length; j++) {
                            // Lines outside the visible range get no label, but y still advances
                            // so later lines keep their place.
                            if (isWithinBounds(y)) {
                                if (textGrid[i][j] == null)
                                    textGrid[i][j] = new TextLabel();
                                textGrid[i][j].setOutlinedText(lines[i][j],
                                        paints[i][0], paints[i][1],
                                        paints[i][1] != null);
                                textGrid[i][j].draw(gl, canvas, x, y);
                            }
                            y += paints[i][0].getTextSize() + lineSpacings[i];
                        }
                        // Removing one text size after each part matches the height computed in
                        // onLoad.
                        y -= paints[i][0].getTextSize();
                        if (i < partSpacings.length)
                            y += partSpacings[i];
                    }
                }
                if (urlHeight != 0) {
                    urlBounds.left = posX;
                    urlBounds.top = y;
                    urlBounds.right = posX + animWidth;
                    urlBounds.bottom = y + urlHeight;
                    if (urlText != null) {
                        // With a stroke paint, the outlined label is drawn at the button's top;
                        // plain text is drawn at its vertical middle, and both are centred on half
                        // the width.
                        if (urlPaints[1] != null) {
                            urlText.setOutlinedText(urlMessage, urlPaints[0],
                                    urlPaints[1], true);
                            urlText.draw(gl, canvas, getWidth() / 2, y);
                        } else {
                            urlText.setText(urlMessage, urlPaints[0]);
                            urlText.draw(gl, canvas, getWidth() / 2, y
                                    + urlHeight / 2);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The scissor is turned off before the icon is drawn, because the icon sits above the
            // clipped area.
            GlCanvas.disableScissor(gl);
            // The icon is drawn at shareIconX and shareIconY, the bounds less their padding,
            // scaled by density.
            canvas.drawTextureScaled(gl, shareIcon, shareIconBounds.left + iconPadding, shareIconBounds.top + iconPadding, getDensity(), getDensity());
        }
    }

    /**
     * Frees only the labels; lines and the icon stay, so text returns only after onLoad runs
     * again.
     */
    public void releaseTextures() {
        resetLayout();
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        // Nulling lines as well stops drawOverlay and leaves onTap with no text to share.
        resetLayout();
        if (shareIcon != null) {
            shareIcon.recycle();
        }
        shareIcon = null;
        lines = null;
    }

    @Override
    protected float getDefaultY() {
        // The default position scales with density; at density 2 this is 640.
        return 320.0f * getDensity();
    }

    @Override
    protected float getDefaultX() {
        return 420.0f * getDensity();
    }
}
