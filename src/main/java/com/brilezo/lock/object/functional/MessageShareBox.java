package com.brilezo.lock.object.functional;

import android.graphics.Paint;
import android.graphics.RectF;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.sync.GreetingSync;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.ItemState;
import com.telmerex.flocker.common.data.WordTable;
import com.telmerex.lib.graphics.TextLayout;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * The message box a talking sprite opens for a say type other than 100 (LockSceneMode.onEvent
 * 9009): the least shown greeting of that type from the saying table, with a share icon like
 * ShareMessageElement's. When the table holds few greetings of the type, more are asked for
 * (GreetingSync); a box that found none shows a loading text and looks again once a second.
 */
public final class MessageShareBox extends ScrollableSprite {
    private final int sayType;
    private float padding = 30;
    private float lineSpacing = 10;
    private float iconPadding = 10;
    private float rightMargin = 45;
    private Paint paint;
    private String message;
    private String[] lines;
    private TextLabel[] labels;
    private Sprite shareIcon;
    private RectF shareIconBounds;
    private boolean moreAsked;
    private long lastLook;

    /**
     * @param objType type of the element that spoke
     * @param sayType type of the greetings shown
     */
    public MessageShareBox(String name, int objType, int sayType) {
        super(name);
        this.sayType = sayType;
        setDepth(9888025);
        setLayer(9009);
        setAnchor(20);
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            padding *= getDensity();
            lineSpacing *= getDensity();
            iconPadding *= getDensity();
            rightMargin *= getDensity();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            // Text grows at most 1.5 times, as in ShareMessageElement.
            paint.setTextSize(20 * Math.min(getDensity(), 1.5f));
            shareIcon = TextureLoader.loadTexture("IMAGES/messageshare.png");
            showWord();
            startAnimation();
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    /**
     * Takes the least shown greeting of the type (counting it as shown) and lays the box out
     * for it, or for a loading text while there is none.
     */
    private void showWord() {
        ItemState word = WordTable.queryFirstWord(FLockerApp.appContext, sayType);
        message = word == null ? null : word.getLabel();
        lastLook = System.currentTimeMillis();
        int least = WordTable.queryMinNum(FLockerApp.appContext, sayType);
        if (!moreAsked && (word == null || WordTable.countByTypeAndNum(FLockerApp.appContext, sayType, least) <= 1)) {
            moreAsked = true;
            GreetingSync.fetchGreetings(sayType);
        }
        String text = message != null ? message : FLockerApp.appContext.getString(
                AppUtils.isNetworkAvailable(FLockerApp.appContext) ? R.string.loading : R.string.no_network);
        releaseLabels();
        lines = TextLayout.splitLines(text, (int) (getWidth() - padding * 2), paint);
        labels = new TextLabel[lines.length];
        float lineHeight = paint.getTextSize() + lineSpacing;
        setContentHeight(padding * 2 + lineHeight * lines.length - lineSpacing);
        if (shareIcon != null) {
            // Centred on the top edge, rightMargin in from the right edge.
            float x = getLeft() + getWidth() - rightMargin - shareIcon.getWidth() * getDensity() / 2;
            float y = getTop() - shareIcon.getHeight() * getDensity() / 2;
            shareIconBounds = new RectF(x - iconPadding, y - iconPadding,
                    x + shareIcon.getWidth() * getDensity() + iconPadding,
                    y + shareIcon.getHeight() * getDensity() + iconPadding);
        }
    }

    private void releaseLabels() {
        if (labels != null) {
            for (TextLabel label : labels) {
                if (label != null) {
                    label.release();
                }
            }
        }
        labels = null;
    }

    @Override
    protected void onTap(float x, float y) {
        if (message != null && shareIconBounds != null && shareIconBounds.contains(x, y)) {
            shareScene(message, null);
        }
    }

    @Override
    public void drawOverlay(GL10 gl, GlCanvas canvas) {
        if (message == null && System.currentTimeMillis() - lastLook >= 1000) {
            showWord();
        }
        if (lines == null || labels == null) {
            return;
        }
        canvas.clipRect(gl, posX, getTop(), animWidth, animHeight);
        float x = posX + padding;
        float y = getTop() + padding + scrollOffset;
        for (int i = 0; i < lines.length; i++) {
            if (isWithinBounds(y)) {
                if (labels[i] == null) {
                    labels[i] = new TextLabel();
                    labels[i].setText(lines[i], paint);
                }
                labels[i].draw(gl, canvas, x, y);
            }
            y += paint.getTextSize() + lineSpacing;
        }
        GlCanvas.disableScissor(gl);
        if (shareIcon != null && message != null) {
            canvas.drawTextureScaled(gl, shareIcon, shareIconBounds.left + iconPadding,
                    shareIconBounds.top + iconPadding, getDensity(), getDensity());
        }
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        releaseLabels();
        if (shareIcon != null) {
            shareIcon.recycle();
        }
        shareIcon = null;
        lines = null;
    }

    @Override
    protected float getDefaultY() {
        return 320.0f * getDensity();
    }

    @Override
    protected float getDefaultX() {
        return 420.0f * getDensity();
    }
}
