/*
 * Draws and drives a slide-out side panel of tool items on the lock screen, rendered through
 * OpenGL. onLoad reads layout values from a bean, creates nine items, computes the edge touch
 * strips, panel rects and button rects, and then rebuildVisibleItems picks the items to show from
 * the saved selection. onTouch turns an inward swipe that starts in the active edge strip into
 * open(). It turns taps into item or button actions, and a drag of the move button into a switch
 * between the right-hand and left-hand layouts. close(), the Back key or a tap outside hide the
 * panel, and onDraw plays the frame-counted slide, edge-hint and snap-back animations whose state
 * those methods set.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.BubbleContainerV2Bean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.taltenia.loader.TextureLoader;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class FunctionEdgeContainer extends LockElement {

    /**
     * Set by checkTipState. When it is true, onPostDraw calls checkTipState again instead of
     * starting the edge hint. The receiver and onLoad clear it when no items are visible.
     */
    boolean tipPending;
    public boolean open;
    /**
     * When set, onPostDraw starts the edge-hint animation. The next open() then records a show
     * count, creates the marker file and clears the flag.
     */
    boolean firstShowPending;
    int edgePadding;
    int itemGap;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Top of the item column in pixels, from the bean's item Y scaled by density; open and
     * layoutItems stack items downward from it.
     */
    private int itemY;
    float slotHeight;
    /**
     * Offset applied to the whole drawing while the move button is dragged; snapping eases it back
     * to zero.
     */
    private float dragOffsetX = 0.0F;
    private float dragOffsetY = 0.0F;
    private float dragStartX = 0.0F;
    private float dragStartY = 0.0F;
    int itemX;
    /**
     * True once a gesture started inside the strip for the current side. It lets later pressed
     * updates open the panel and is cleared when the gesture ends and in close.
     */
    private boolean touchActive;
    /**
     * Set when a long vertical swipe opened the panel. The gesture's end then clears open, and
     * item handling at that point does not stop at the first item that consumes the touch.
     */
    boolean closeOnSlide = false;
    /**
     * Selects the layout: true uses viewRect and the right strip, false uses sideRect and the left
     * strip. Touch handling sets it to the inverse of GlobalParam.isSpecialMode.
     */
    private boolean onRightSide;
    private NinePatchTexture backgroundImage;
    private NinePatchTexture edgeImage;
    private NinePatchTexture edgeLeftImage;
    public Rect leftTouchRect;
    public Rect rightTouchRect;
    private RectF normalTopButtonRect;
    private RectF normalBottomButtonRect;
    private RectF flippedTopButtonRect;
    private RectF flippedBottomButtonRect;
    private boolean touchDownOnButton = false;
    private boolean editButtonPressed = false;
    private boolean dragging = false;
    private boolean snapping = false;
    /**
     * Frames left in the snap-back; reset to 5 when a drag starts.
     */
    private int snapFrames = 5;
    /**
     * False while onLoad runs. onDraw and onTouch do nothing until it is set at the end of onLoad,
     * which happens even if loading threw.
     */
    private boolean ready = false;
    /**
     * Mirrors the side-function enabled preference read in rebuildVisibleItems; onTouch declines
     * input while it is false.
     */
    private boolean hasItems = false;
    /**
     * Registered in the constructor and unregistered in releaseAll; it calls rebuildVisibleItems
     * whenever the function selection changes.
     */
    BroadcastReceiver changeReceiver = new FunctionChangeReceiver(this);

    /**
     * All nine items created in onLoad, in creation order. visibleItems is the subset chosen by
     * the selection preference, in preference order.
     */
    private ArrayList<EdgeItem> allItems = new ArrayList<EdgeItem>();
    ArrayList<EdgeItem> visibleItems = new ArrayList<EdgeItem>();

    /**
     * Instantiates a new container side 2.
     * 
     * @param param
     *            the param
     */
    public FunctionEdgeContainer(String param) {
        super(param);

        setDepth(9888025);
        setObjType(9012);

        labelPaint = DrawUtil.createDefaultPaint(Color.WHITE, 18.0F, false, false);

        try {
            // Registration failures are printed, and construction continues without change
            // notifications.
            FLockerApp.appContext.registerReceiver(changeReceiver, new IntentFilter("com.brilezo.lock.function.change"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String themeDir;
    Sprite overlaySprite;
    Sprite backgroundSprite;
    private Sprite moveButtonSprite;
    private Sprite editButtonSprite;
    NinePatchTexture dockImageA;
    NinePatchTexture dockImageB;
    float bgFrameWidth;
    float bgFrameHeight;

    public int descriptionPaddingLeft;
    public int descriptionPaddingRight;
    public int descriptionWidth;
    public int descriptionHeight;
    /**
     * Restacks the visible items from top without animation, through showAtRest; the side switch
     * after a drag calls it. Each item sits its owner's slotHeight plus itemSpacing below the
     * previous one, so with a slot of 98 and spacing of 10 the tops are top, top+108, top+216 and
     * so on.
     */
    private void layoutItems(boolean leftAlign, float top) {
        for (int idx = 0; idx < visibleItems.size(); idx++) {
            EdgeItem item = visibleItems.get(idx);
            item.topY = top;

            item.showAtRest(leftAlign);

            top += item.owner.slotHeight + itemSpacing;
        }
    }

    public int itemSpacing;
    public int itemAnimDelay;
    public HashMap<Integer, String> itemDescriptions;
    public int panelOffset;
    public Rect viewRect;
    public Rect sideRect;
    float labelPaddingX;
    float labelPaddingY;
    private float slideStepX;
    private float slideX;
    private float slideY;
    private byte slideFrames;
    boolean slideInProgress = false;

    /**
     * Shows the panel with a five-frame slide. It reloads the move, edit and background sprites
     * from the hdpi folder when the shorter screen side exceeds 480, and from mdpi otherwise,
     * releasing earlier copies first so repeated calls do not keep old textures. With leftAlign
     * true the slide starts panelOffset right of viewRect.left and moves left; otherwise it starts
     * panelOffset left of sideRect.left and moves right.
     */
    private void open(boolean leftAlign, float topY) {
        themeDir = GlobalParam.minScreenSize > 480 ? "ui_hdpi/" : "ui_mdpi/";
        if (moveButtonSprite != null) {
            moveButtonSprite.release();
        }
        if (editButtonSprite != null) {
            editButtonSprite.release();
        }
        if (backgroundSprite != null) {
            backgroundSprite.release();
        }
        moveButtonSprite = TextureLoader.loadTexture(themeDir + "side_move_button.png");
        editButtonSprite = TextureLoader.loadTexture(themeDir + "side_edit_button.png");
        backgroundSprite = TextureLoader.loadTexture(themeDir + "cbl480_64.png");
        // One ninth of the texture width is kept as the frame width; the frame height is the whole
        // texture height.
        bgFrameWidth = backgroundSprite.getWidth() / 9;
        bgFrameHeight = backgroundSprite.getHeight();
        open = true;

        // 上报统计数据
        StatisticsReporter.reportSideBarOpen(leftAlign ? 1 : 2);

        // On the first open after a pending first show, this bumps the stored show count by one
        // under this element's group. It also creates the marker file that checkTipState tests,
        // creating parent directories when needed; file errors are printed and ignored.
        if (firstShowPending) {
            final SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);

            getGroup();
            int exist = scs.getShowCount() + 1;

            firstShowPending = false;
            scs.setSceneFlag(getGroup());
            scs.setSceneValue(getGroup(), exist);
            scs.close();

            try {
                File flagFile = new File(GlobalParam.getStoragePath() + "/DockLock_Full/Data/ui3show.ini");

                if (!flagFile.exists()) {
                    if (!flagFile.getParentFile().exists()) {
                        flagFile.getParentFile().mkdirs();
                    }
                    flagFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Worked slide: a panelOffset of 200 gives a step of 40. onDraw then draws five frames at
        // 200, 160, 120, 80 and 40 px from the resting x before it switches to the static panel.
        slideInProgress = true;
        slideFrames = 5;
        slideY = viewRect.top;
        if (leftAlign) {
            slideStepX = -panelOffset * 1F / slideFrames;
            slideX = viewRect.left + panelOffset;
        } else {
            slideStepX = panelOffset * 1F / slideFrames;
            slideX = sideRect.left - panelOffset;
        }

        // 动态调整垂直位置, 使图标垂直居中
        if (visibleItems.size() > 0 && visibleItems.size() < allItems.size()) {
            // With 9 items of which 5 are shown, the column moves down by (slotHeight +
            // itemSpacing) × 4 / 2. For a slot of 98 and spacing of 10 that is 216 px, which
            // centres the shorter list where the full list would sit.
            topY += (visibleItems.get(0).owner.slotHeight + itemSpacing) * (allItems.size() - visibleItems.size()) / 2F;
        }

        for (int idx = 0; idx < visibleItems.size(); idx++) {
            EdgeItem item = visibleItems.get(idx);
            item.topY = topY;
            // Each item's entry animation is delayed by itemAnimDelay times its index.
            item.show(leftAlign, itemAnimDelay * idx);

            topY += item.owner.slotHeight + itemSpacing;
        }
    }

    /**
     * Recomputes visibleItems from the comma-separated function selection preference, and with no
     * preference every item is shown in creation order. Otherwise each entry is parsed as an int,
     * with unparseable entries becoming -1, and every item whose type equals it is appended. The
     * list therefore follows the preference's order, and a repeated entry adds its item again.
     * onLoad and the change receiver call this method.
     */
    final void rebuildVisibleItems() {
        visibleItems.clear();

        final String fnconf = FlockerPreferences.getFunctionSelect(FLockerApp.appContext);

        if (fnconf == null) {
            visibleItems.addAll(allItems);
            this.hasItems = FlockerPreferences.isSideFunctionEnabled();
        } else {
            final String[] enabled = fnconf.split(",");

            if (enabled != null) {
                for (String temp : enabled) {
                    int idx = PackageUtils.toInt(temp, -1);

                    for (EdgeItem item : allItems) {
                        if (item.type == idx) {
                            visibleItems.add(item);
                        }
                    }
                }

                // The reopen below is only done when a preference string exists.
                this.hasItems = FlockerPreferences.isSideFunctionEnabled();

                // If the panel is already open, reopening it lays out and animates the new list;
                // onRightSide is passed as the first argument.
                if (hasItems && open && visibleItems.size() > 0) {
                    open(onRightSide, itemY);
                }
            }
        }
    }

    private void checkTipState() {
        final SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);

        // 默认不显示今日第一次开启
        firstShowPending = false;

        if (firstShowPending && FlockerUtils.isStorageAvailable()) {
            File flag = new File(GlobalParam.getStoragePath() + "/DockLock_Full/Data/ui3show.ini");
            // 如果存在表示首次使用已经开启过了, 不再提示
            if (flag.exists()) {
                firstShowPending = false;
                scs.setSceneFlag(getGroup());
                scs.close();
                return;
            }
        }

        // The first-use time is stored once, by the first call that finds it zero, and later calls
        // compare against that stored value.
        long firstUseTime = scs.getFirstShowTime();
        if (firstUseTime == 0) {
            firstUseTime = System.currentTimeMillis();
            scs.setFirstShowTime(firstUseTime);
        }

        // The window is 24 × 3600 × 1000 = 86,400,000 ms, one day after the first use.
        if (firstShowPending && System.currentTimeMillis() - firstUseTime < 24 * 3600 * 1000) {
            tipPending = true;
            firstShowPending = false;
        } else {
            tipPending = false;
        }

        scs.close();
    }

    /**
     * Loads the element's bean and derives all layout from it. Bean dimensions are multiplied by
     * getDensity, except the touch-rect height, view-rect height and item spacing, which use
     * getSizeUnit. Any exception is logged with the element's type, name and bin file, and ready
     * is still set afterwards, so drawing resumes with whatever was built.
     */
    @Override
    public final void onLoad(GL10 gl) {
        ready = false;
        super.onLoad(gl);

        try {
            BubbleContainerV2Bean bin = loadBin(BubbleContainerV2Bean.class);

            if (bin != null) {
                applyBean(bin);

                final SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);

                // Reads the saved side choice; isSpecialMode true selects the left strip and the
                // flipped button rects.
                GlobalParam.isSpecialMode = scs.isSpecialMode();
                scs.close();

                final byte[] REF = { 5, 6, 10, 2, 1, 7, 11, 4, 3 };
                setTouchType((byte) 127);

                // Creates nine items; item i gets frame index i and its type from REF[i], which
                // rebuildVisibleItems matches against the preference entries.
                for (int i = 0; i < 9; i++) {
                    EdgeItem item = new EdgeItem(this, (byte) 0);
                    item.frame = i;
                    item.type = REF[i];
                    allItems.add(item);
                }

                itemX = (int) (bin.getItemX() * getDensity());
                itemY = (int) (bin.getItemY() * getDensity());
                edgePadding = (int) (6 * getDensity());
                itemGap = (int) (12 * getDensity());
                slotHeight = 49 * getDensity();

                // 右侧的触摸区域
                int mx = (int) (bin.getTouchRectLeft() * getDensity());
                int my = (int) (bin.getTouchRectTop() * getDensity());
                int mw = (int) (bin.getTouchRectWidth() * getDensity());
                int mh = (int) (bin.getTouchRectHeight() * getSizeUnit());

                // mv mirrors mx across the shorter screen side and is used for the default left
                // strip.
                int mv = GlobalParam.minScreenSize - mx;

                rightTouchRect = new Rect(mx, my, mx + mw, my + mh);
                // 左侧的触摸区域，如果宽或高为 0，使用默认情况（将右侧区域镜像）
                int tx = (int) (bin.getTouchLeftRectLeft() * getDensity());
                int ty = (int) (bin.getTouchLeftRectTop() * getDensity());
                int tw = (int) (bin.getTouchLeftRectWidth() * getDensity());
                int th = (int) (bin.getTouchLeftRectHeight() * getDensity());
                if (tw == 0 || th == 0) {
                    // Mirrored default: with a 720 px shorter side, mx of 690 and mw of 30, mv is
                    // 30 and the left strip spans x 0 to 30, with the right strip's top and
                    // height.
                    leftTouchRect = new Rect(mv - mw, my, mv - mw + mw, my + mh);
                } else {
                    leftTouchRect = new Rect(tx, ty, tx + tw, ty + th);
                }

                // 图标描述框
                descriptionPaddingLeft = (int) (bin.getItemDescripationPicLeftPadding() * getDensity());
                descriptionPaddingRight = (int) (bin.getItemDescripationPicRightPadding() * getDensity());
                descriptionWidth = (int) (bin.getItemDescripationBGWidth() * getDensity());
                descriptionHeight = (int) (bin.getItemDescripationBGHeight() * getDensity());

                labelPaddingX = 20 * getDensity();
                labelPaddingY = 2 * getDensity();

                itemSpacing = (int) (bin.getItemSpacing() * getSizeUnit());
                itemAnimDelay = bin.getGoInTimeDifference();
                itemDescriptions = bin.getItemDescription();

                backgroundImage = TextureLoader.loadNinePatch("ui_bg_v3_1.9.png", R.drawable.ui_bg_v3_1);
                edgeImage = TextureLoader.loadNinePatch("ui_bg_edge.9.png", R.drawable.ui_bg_edge);
                edgeLeftImage = TextureLoader.loadNinePatch("ui_bg_edge_l.9.png", R.drawable.ui_bg_edge_l);

                animating = false;

                // 主面板的区域
                int px = (int) (bin.getViewRectLeft() * getDensity());
                int py = (int) (bin.getViewRectTop() * getDensity());
                int pw = (int) (bin.getViewRectWidth() * getDensity());
                int ph = (int) (bin.getViewRectHeight() * getSizeUnit());

                // panelOffset is the distance from the panel's left edge to the shorter screen
                // side's width. Slides, outside-tap tests and the edge hint are all sized from it.
                panelOffset = GlobalParam.minScreenSize - px;

                viewRect = new Rect(px, py, px + pw, py + ph);
                // sideRect mirrors viewRect: with a 720 px shorter side, px of 520 and pw of 200,
                // panelOffset is 200 and sideRect spans x 0 to 200 with the same vertical extent.
                sideRect = new Rect(panelOffset - pw, py, panelOffset - pw + pw, py + ph);

                // 加载工具栏
                rebuildVisibleItems();

                // Both buttons are squares of 43 × maxScale, centred across the span from
                // viewRect.left to the screen edge and shifted 5 × density right. The move button
                // sits 20 size units below the top, and the edit button ends 80 size units above
                // the bottom; the flipped pair mirrors this measured from sideRect.right.
                float size = 43 * GlobalParam.maxScale;
                float max = 43 * GlobalParam.maxScale;
                float dif = GlobalParam.minScreenSize - viewRect.left;
                normalTopButtonRect = new RectF(viewRect.left + ((dif - size) / 2F) + 5 * getDensity(), viewRect.top + 20
                        * getSizeUnit(), viewRect.left + ((dif - size) / 2F) + size + 5 * getDensity(), viewRect.top + 20
                        * getSizeUnit() + max);
                normalBottomButtonRect = new RectF(viewRect.left + ((dif - size) / 2F) + 5 * getDensity(), viewRect.bottom - 80
                        * getSizeUnit() - max, viewRect.left + ((dif - size) / 2F) + size + 5 * getDensity(), viewRect.bottom - 80
                        * getSizeUnit());

                flippedTopButtonRect = new RectF(sideRect.right - ((dif - size) / 2F) - 5 * getDensity() - size, sideRect.top + 20
                        * getSizeUnit(), sideRect.right - ((dif - size) / 2F) - 5 * getDensity(), sideRect.top + 20
                        * getSizeUnit() + max);
                flippedBottomButtonRect = new RectF(sideRect.right - ((dif - size) / 2F) - 5 * getDensity() - size, sideRect.bottom
                        - 80 * getSizeUnit() - max, sideRect.right - ((dif - size) / 2F) - 5 * getDensity(), sideRect.bottom - 80
                        * getSizeUnit());

                bin.onDestroy();
            }

            // When items exist, the tip state is evaluated, and a pending first show makes the
            // next onDraw start the edge hint through onPostDraw.
            if (visibleItems != null && visibleItems.size() > 0) {
                checkTipState();

                if (firstShowPending) {
                    startAnimPending = true;
                }
            } else {
                // 没有工具可显示，不提示
                firstShowPending = false;
                startAnimPending = false;
                tipPending = false;
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType()); //$NON-NLS-1$
            FileLogger.logError("loadRootBin failed,name:" + getName()); //$NON-NLS-1$
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile()); //$NON-NLS-1$
            FileLogger.logError("loadRootBin failed to runLoad MEleEdgeContainer"); //$NON-NLS-1$
            FileLogger.error(e);
        }

        ready = true;
    }

    @Override
    public final void onInit() {
        // do nothing
    }

    /**
     * Consumed by the next onDraw, which clears it and calls onPostDraw once.
     */
    boolean startAnimPending;
    Paint labelPaint;
    boolean animating;
    private float animStep;
    private byte animFrames;
    private long animStartTime;
    private float animWidth;
    private float animX1;
    private float animX2;
    private float animAlpha;
    /**
     * Edge-hint phase: 0 fades and slides in, 1 holds, 2 fades and slides out.
     */
    private byte animState;
    private float animOffset;

    /**
     * Each frame advances the snap-back and applies the drag offset. It then runs the edge hint
     * and either the slide animation or the resting panel. The translation and alpha scale set
     * here are undone in finally, so later elements are unaffected even when drawing throws.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (!ready) {
            return;
        }

        // Linear ease: each frame removes offset divided by the frames left. A 100 px offset over
        // 5 frames becomes 80, 60, 40, 20 and then exactly 0.
        if (snapping) {
            float stepX = dragOffsetX / snapFrames;
            float stepY = dragOffsetY / snapFrames;
            dragOffsetX -= stepX;
            dragOffsetY -= stepY;
            snapFrames--;
            if (snapFrames == 0) {
                snapping = false;
            }
        }

        // A horizontally dragged panel is drawn at 85% opacity.
        canvas.setAlphaScale(dragOffsetX != 0F ? 0.85F : 1F);
        canvas.translate(dragOffsetX, dragOffsetY);

        try {
            if (startAnimPending) {
                startAnimPending = false;
                onPostDraw();
            }

            // 绘制边缘提示动画
            if (animating) {
                // Phase 0 trace: from alpha 0.2 with 5 frames, each frame adds (1 − alpha) /
                // (framesLeft + 1), which is 0.16, giving 0.36, 0.52, 0.68, 0.84 and 1.0.
                // Meanwhile the offset grows by animStep up to animWidth, sliding both strips in
                // from the screen edges.
                if (animState == 0) {
                    animFrames--;
                    if (animFrames < 0) {
                        // do nothing
                    } else {
                        animOffset += animStep;
                        animAlpha += (1F - animAlpha) / (animFrames + 1);
                        // animX1 ends at −7 and animX2 at the shorter side + 7 − animWidth, so 7
                        // px of each strip stays off screen.
                        animX1 = -7 + animOffset - animWidth;
                        animX2 = GlobalParam.minScreenSize + 7 - animOffset;
                        // Both strips use the left touch strip's top and height.
                        canvas.drawTexture(gl, edgeLeftImage, animX1, leftTouchRect.top, animWidth, leftTouchRect.height(), animAlpha);
                        canvas.drawTexture(gl, edgeImage, animX2, leftTouchRect.top, animWidth, leftTouchRect.height(), animAlpha);
                        if (animFrames <= 0) {
                            animState = 1;
                            animStartTime = System.currentTimeMillis();
                        }
                    }
                } else if (animState == 1) {
                    canvas.drawTexture(gl, edgeLeftImage, animX1, leftTouchRect.top, animWidth, leftTouchRect.height(), 1);
                    canvas.drawTexture(gl, edgeImage, animX2, leftTouchRect.top, animWidth, leftTouchRect.height(), 1);
                    // After more than 500 ms at full opacity, the fade-out starts from alpha 1
                    // with five frames.
                    if (System.currentTimeMillis() - animStartTime > 500) {
                        animState = 2;
                        animAlpha = 1F;
                        animOffset = 0;
                        animFrames = 5;
                    }
                } else if (animState == 2) {
                    // Phase 2 draws while framesLeft stays above zero and moves each strip outward
                    // by a further animStep per frame. Alpha drops by 1 / framesLeft, for example
                    // 1 − 1/4 = 0.75 and then 0.75 − 1/3 ≈ 0.42; at zero the hint ends.
                    animFrames--;
                    if (animFrames > 0) {
                        animOffset += animStep;
                        animAlpha -= 1F / animFrames;
                        canvas.drawTexture(gl, edgeLeftImage, animX1 - animOffset, leftTouchRect.top, animWidth, leftTouchRect.height(), animAlpha);
                        canvas.drawTexture(gl, edgeImage, animX2 + animOffset, leftTouchRect.top, animWidth, leftTouchRect.height(), animAlpha);
                    } else {
                        animating = false;
                    }
                }
            }

            if (open) {
                // 下面绘制背景与工具
                if (slideInProgress) {
                    // The counter drops before drawing, so starting from 5 the frames draw with
                    // alpha 0.2, 0.4, 0.6, 0.8 and 1.0, and the static panel appears from the next
                    // frame.
                    slideFrames--;
                    if (slideFrames < 0) {
                        slideInProgress = false;
                    } else {
                        canvas.drawTexture(gl, backgroundImage, slideX, slideY, viewRect.width(), viewRect.height(), 1F - slideFrames * 0.2F);
                        slideX += slideStepX;
                        slideInProgress = slideFrames > 0;
                    }
                } else {
                    // At rest the nine-patch fills viewRect on the right side and sideRect on the
                    // left.
                    canvas.drawNinePatch(gl, backgroundImage, onRightSide ? viewRect : sideRect);

                    if (visibleItems != null) {
                        for (EdgeItem plugin : visibleItems) {
                            plugin.draw(gl, canvas);
                        }
                    }
                    // Button textures are uploaded here, where a GL handle exists; open only
                    // creates the sprites.
                    if (moveButtonSprite != null && !moveButtonSprite.isLoaded()) {
                        moveButtonSprite.loadTexture(gl);
                    }
                    if (editButtonSprite != null && !editButtonSprite.isLoaded()) {
                        editButtonSprite.loadTexture(gl);
                    }
                    // Button placement follows isSpecialMode, not onRightSide.
                    canvas.drawTexture(gl, moveButtonSprite, GlobalParam.isSpecialMode ? flippedTopButtonRect : normalTopButtonRect);
                    canvas.drawTexture(gl, editButtonSprite, GlobalParam.isSpecialMode ? flippedBottomButtonRect : normalBottomButtonRect);
                }
            } else {
                // Slide-out after close(false): alpha runs 0.8, 0.6, 0.4, 0.2 and 0 while the
                // background moves by slideStepX each frame, and nothing else is drawn while
                // closed.
                if (slideInProgress) {
                    slideFrames--;
                    if (slideFrames < 0) {
                        slideInProgress = false;
                    } else {
                        canvas.drawTexture(gl, backgroundImage, slideX, slideY, viewRect.width(), viewRect.height(), slideFrames * 0.2F);
                        slideX += slideStepX;
                        slideInProgress = slideFrames > 0;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            canvas.translate(-dragOffsetX, -dragOffsetY);
            canvas.resetAlphaScale();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && open) {
            close(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && open) {
            // 面板打开时拦截 Back 抬起事件
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Routes each touch update by tracker state, and the return value says whether this element
     * keeps the gesture. The move-locked branch checks where the gesture started. On an open panel
     * it arms a move-button drag or the edit button, closes on a touch outside the panel, or
     * passes the touch to the items. On a closed panel it arms touchActive when the start lies in
     * the strip for the current side. The pressed branch tracks drags and swipes, and the disabled
     * branch finishes the gesture and resets the per-gesture flags.
     */
    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        if (isReady() || !ready || GlobalParam.isTesting) {
            return false;
        }
        // With no items, or with the side function turned off, every touch is declined.
        if (visibleItems == null || visibleItems.size() == 0 || allItems.size() == 0 || !hasItems) {
            return false;
        }

        boolean flag = true;
        if (touchTracker.isMoveLocked()) {
            setTouchType((byte) 127);

            boolean hit = false;
            int xx = (int) touchTracker.getStartPos().x;
            int yy = (int) touchTracker.getStartPos().y;

            lastTouchX = xx;
            lastTouchY = yy;

            if (open) {
                hit = (GlobalParam.isSpecialMode ? flippedTopButtonRect : normalTopButtonRect).contains(xx, yy);
                if (hit) {
                    dragStartX = xx;
                    dragStartY = yy;
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    touchDownOnButton = true;
                    return true;
                }

                hit = (GlobalParam.isSpecialMode ? flippedBottomButtonRect : normalBottomButtonRect).contains(xx, yy);
                if (hit) {
                    editButtonPressed = true;
                    return true;
                }

                // 点击到非功能集的圈
                if (onRightSide && xx < GlobalParam.minScreenSize - panelOffset || !onRightSide && xx > panelOffset) {
                    close(false);
                    return true;
                }

                for (EdgeItem eachItem : visibleItems) {
                    eachItem.handleTouch(touchTracker);
                }
            } else {
                closeOnSlide = false;
                if (GlobalParam.isSpecialMode && leftTouchRect.contains(xx, yy)) {
                    touchActive = true;
                    onRightSide = false;
                    return true;
                } else if (!GlobalParam.isSpecialMode && rightTouchRect.contains(xx, yy)) {
                    touchActive = true;
                    onRightSide = true;
                    return true;
                }

                // A start outside the active strip leaves the result equal to touchActive from
                // earlier updates.
                flag = touchActive;
            }
        } else if (touchTracker.isDisabled()) {
            // The gesture is kept if it began in a strip or the panel is open.
            flag = touchActive || open;
            int xx = (int) touchTracker.getLastTouchPos().x;
            int yy = (int) touchTracker.getLastTouchPos().y;

            if (open) {
                // The edit action fires only when the gesture began on the edit button and is
                // still inside it; the panel then closes without animation.
                if (editButtonPressed && (GlobalParam.isSpecialMode ? flippedBottomButtonRect : normalBottomButtonRect).contains(xx, yy)) {
                    LockViewController.getInstance().openFunctionSettings();
                    close(true);
                    flag = true;
                } else {
                    // 非拖动情况下才进行点击事件的处理，否则不将触摸事件分发给子类
                    if (!dragging) {
                        for (EdgeItem next : visibleItems) {
                            boolean consumed = next.handleTouch(touchTracker);

                            // A consumed touch stops the loop unless closeOnSlide is set, in which
                            // case every item sees it.
                            if (!closeOnSlide && consumed) {
                                break;
                            }
                        }
                    } else {
                        // 计算结束拖动的最终位置，切换至此圈
                        if (GlobalParam.isSpecialMode) {
                            // Dropping the move button past the middle of the screen switches
                            // sides and saves the choice; a drop on the same half only snaps back.
                            if (xx > GlobalParam.minScreenSize / 2F) {
                                GlobalParam.isSpecialMode = false;
                                onRightSide = true;

                                SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);
                                scs.setSpecialMode(GlobalParam.isSpecialMode);
                                scs.close();

                                layoutItems(onRightSide, itemY);
                                // The offset is rebased onto the new layout so the panel stays
                                // where it was dropped and then snaps. Starting at x 100 on a 720
                                // px side and dragging 400 px right gives −220, so the panel
                                // travels the last 220 px into place.
                                dragOffsetX = -(GlobalParam.minScreenSize - dragOffsetX - dragStartX);
                            }
                        } else {
                            if (xx < GlobalParam.minScreenSize / 2F) {
                                GlobalParam.isSpecialMode = true;
                                onRightSide = false;

                                SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);
                                scs.setSpecialMode(GlobalParam.isSpecialMode);
                                scs.close();

                                layoutItems(onRightSide, itemY);

                                // Mirror of the case above: starting at x 620 and dragging 420 px
                                // left gives −420 + 620 = 200. The panel is drawn 200 px right of
                                // its new left-hand place before snapping.
                                dragOffsetX = GlobalParam.minScreenSize + dragOffsetX - (GlobalParam.minScreenSize - dragStartX);
                            }
                        }

                        // Snapping counts down from snapFrames, which was reset to 5 when the drag
                        // began.
                        snapping = true;
                    }
                }
            }

            // A panel opened by a long vertical swipe is hidden again when the gesture ends,
            // without the close animation.
            if (closeOnSlide) {
                open = false;
            }

            // Per-gesture state is cleared each time this branch runs.
            touchActive = false;
            touchDownOnButton = false;
            editButtonPressed = false;
            dragging = false;
            dragStartX = 0F;
            dragStartY = 0F;
        } else if (touchTracker.isPressed()) {
            if (open) {
                int xx = (int) touchTracker.getCurPos().x;
                int yy = (int) touchTracker.getCurPos().y;

                // A press that began on the move button becomes a drag once the finger moves more
                // than 10 px on either axis.
                if (touchDownOnButton && !dragging && (Math.abs(xx - dragStartX) > 10 || Math.abs(yy - dragStartY) > 10)) {
                    snapFrames = 5;
                    dragging = true;
                }

                if (dragging) {
                    dragOffsetX = xx - dragStartX;
                    dragOffsetY = yy - dragStartY;
                } else {
                    // Without a drag, pressed updates are forwarded to every visible item.
                    for (EdgeItem next : visibleItems) {
                        next.handleTouch(touchTracker);
                    }
                }
            } else if (touchActive) {
                if (touchTracker.getPointerCount() > 1) {
                    // 屏蔽多点触控
                } else {
                    float deltaY = Math.abs(touchTracker.getDeltaY());
                    float deltaX = Math.abs(touchTracker.getDeltaX());

                    // Both deltas must first pass a small dead zone. A short, mainly sideways
                    // swipe (at most 100 size units vertically, over 10 density units
                    // horizontally) opens the panel only when it points inward, leftward on the
                    // right side and rightward on the left. A long vertical swipe with little
                    // sideways motion also opens it, but with closeOnSlide set.
                    if (deltaY > 10F && deltaX > 5F) {
                        if (deltaY <= 100F * getSizeUnit() && deltaX > 10F * getDensity()) {
                            if (onRightSide && touchTracker.getDeltaX() < 0 || !onRightSide && touchTracker.getDeltaX() > 0) {
                                closeOnSlide = false;
                                open(onRightSide, itemY);
                            }
                        } else if (deltaY > 100F * getSizeUnit() && deltaX < 20F * getDensity()) {
                            closeOnSlide = true;
                            open(onRightSide, itemY);
                        }
                    }
                }
            } else {
                // When no strip is armed yet, the gesture's start position is tested against the
                // strip for the current side.
                int xx = (int) touchTracker.getStartPos().x;
                int yy = (int) touchTracker.getStartPos().y;

                if (!GlobalParam.isSpecialMode && rightTouchRect.contains(xx, yy)) {
                    touchActive = true;
                    onRightSide = true;
                } else if (GlobalParam.isSpecialMode && leftTouchRect.contains(xx, yy)) {
                    touchActive = true;
                    onRightSide = false;
                }
            }

            // A closed panel with no armed strip declines the gesture.
            if (!touchActive && !open) {
                flag = false;
            }
        } else {
            flag = touchActive;
        }

        return flag;
    }

    /**
     * Close.
     * 
     * @param immediate
     *            the immediate
     */
    public final void close(boolean immediate) {
        if (backgroundSprite != null) {
            backgroundSprite.release();
        }
        backgroundSprite = null;
        if (moveButtonSprite != null) {
            moveButtonSprite.release();
            moveButtonSprite = null;
        }
        if (editButtonSprite != null) {
            editButtonSprite.release();
            editButtonSprite = null;
        }
        if (dockImageA != null) {
            dockImageA.release();
        }
        dockImageA = null;
        if (dockImageB != null) {
            dockImageB.release();
        }
        dockImageB = null;

        open = false;
        touchActive = false;
        closeOnSlide = false;

        if (visibleItems != null) {
            for (EdgeItem plugin : visibleItems) {
                plugin.hide();
            }
        }

        slideInProgress = !immediate;
        slideFrames = 5;
        if (sideRect != null) {
            slideY = sideRect.top;
        }

        if (onRightSide) {
            slideStepX = panelOffset * 1F / slideFrames;
            slideX = viewRect.left;
        } else {
            slideStepX = -panelOffset * 1F / slideFrames;
            slideX = sideRect.left;
        }
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
    }

    @Override
    public final void onShow() {
        // On each show the overlay sprite is dropped and the panel is closed without animation, so
        // it starts hidden.
        super.onShow();
        try {
            if (overlaySprite != null) {
                overlaySprite.release();
                overlaySprite = null;
            }
            close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();

        if (firstShowPending) {
            animating = true;
            animWidth = panelOffset * 0.3F;
            animStep = animWidth / 5F;
            animState = 0;
            animAlpha = 0.2F;
            animOffset = 0F;
            animFrames = 5;
        } else if (tipPending) {
            checkTipState();
        } else {
            animating = false;
        }
    }

    @Override
    public final void onPreDraw() {
        // Labels of all visible items are cleared before every frame.
        super.onPreDraw();

        if (visibleItems != null) {
            for (EdgeItem item : visibleItems) {
                item.clearLabel();
            }
        }
    }

    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();

            try {
                FLockerApp.appContext.unregisterReceiver(changeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (EdgeItem base : allItems) {
                base.release();
            }

            if (overlaySprite != null) {
                overlaySprite.release();
                overlaySprite = null;
            }

            if (backgroundSprite != null) {
                backgroundSprite.release();
                backgroundSprite = null;
            }

            if (dockImageA != null) {
                dockImageA.release();
            }
            dockImageA = null;
            if (dockImageB != null) {
                dockImageB.release();
            }
            dockImageB = null;

            if (edgeImage != null) {
                edgeImage.release();
            }
            edgeImage = null;
            if (edgeLeftImage != null) {
                edgeLeftImage.release();
            }
            edgeLeftImage = null;
            if (moveButtonSprite != null) {
                moveButtonSprite.release();
                moveButtonSprite = null;
            }
            if (editButtonSprite != null) {
                editButtonSprite.release();
                editButtonSprite = null;
            }

            allItems.clear();
            visibleItems.clear();

            allItems = null;
            visibleItems = null;

            backgroundImage.release();
            backgroundImage = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
