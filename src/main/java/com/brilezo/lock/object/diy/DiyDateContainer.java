/*
 * Shows a drop-down panel for the lock scene. A tap on the top strip fades in a black backdrop and
 * slides a picture, a date-and-weekday label and any child elements down by maxMove pixels, holds
 * them for three seconds, then slides them back up. onLoad reads the layout from a
 * DiyV3ContainerBean, or uses built-in defaults for the test file. onInit advances the animation
 * once per frame, and onDraw paints from the shared alpha2 and slideOffset. onTouch starts the
 * opening, or while the panel is held passes a tap on the picture to the linked DiyDownBase or the
 * edit space. The constructor registers a TimeChangeReceiver, which releaseAll unregisters.
 */
package com.brilezo.lock.object.diy;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.DiyV3ContainerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyDateContainer extends LockElement {
    /**
     * Strip along the screen top, minScreenSize wide and 60 dp high, where a touch must start to
     * open the panel from the hidden state.
     */
    private Rect touchRect;

    private Paint textPaint;
    private TextLabel dateLabel;
    /**
     * Package-private, like now, so TimeChangeReceiver can swap in a fresh formatter and date when
     * the clock or time zone changes.
     */
    SimpleDateFormat dateFormat;
    Date now;
    private BroadcastReceiver timeReceiver;
    /**
     * Zero keeps the date label hidden; any other value lets onDraw format and draw it.
     */
    private int dateMode;
    /**
     * Label position in pixels; dateY is stored maxMove higher than the bean value, so the fully
     * slid panel puts the text at its configured spot.
     */
    private float dateX, dateY;

    /**
     * Backdrop strip, full width and 30 dp high, filled with backgroundPaint's colour including
     * its current alpha.
     */
    private Rect dateRect;
    private Paint backgroundPaint;
    /**
     * maxAlpha is 0.6 × 255 = 153 after int truncation; alpha2 is the backdrop alpha of the
     * current frame, stepped by 10 in onInit and kept within 0..maxAlpha.
     */
    private int maxAlpha, alpha2;

    private float marginX = 20f, marginY = 12f;
    private float paddingX = 10f, paddingY = 10f;
    /**
     * Size in dp, turned into pixels in the constructor, at which the panel picture is drawn and
     * around which bounds is built.
     */
    private float width2 = 49, height2 = 19;
    /**
     * Default picture position in dp, used and scaled by density only when applyBean gets no bean.
     */
    private float picX = 422, picY = 5;
    private Sprite image;
    private List<LockElement> elements;
    private LockElement linkedElement;
    /**
     * Tap target for the picture while the panel is held; its top and bottom follow slideOffset,
     * its left and right stay fixed.
     */
    private Rect bounds;
    private float scale;

    /**
     * Current downward shift in pixels: 0 when hidden and maxMove when fully open.
     */
    private int slideOffset;
    /**
     * Per-frame step of the slide and the change applied to that step each frame, both set by
     * setState.
     */
    private float speed, acceleration;
    /**
     * Slide distance in dp until onLoad scales it by density.
     */
    private float maxMove = 40;

    /**
     * Moment STATE_KEEP was entered, used for the three-second hold in onInit.
     */
    private long startTime;

    // Panel states: hidden, sliding in, shown, sliding out
    private byte state;
    private static final byte STATE_HID = 0x00;
    private static final byte STATE_OPEN = 0x01;
    private static final byte STATE_KEEP = 0x02;
    private static final byte STATE_CLOSE = 0x03;

    /**
     * Copied from the help setting at construction; the first opening with a linked element clears
     * both this field and the stored flag, so that work runs once.
     */
    private boolean firstRun;

    public DiyDateContainer(String file) {
        super(file);
        setObjType(9018);
        setDepth(9888006);
        setCanMove(false);
        setCanTouch(true);
        setEditable(false);
        setNotEditShow(true);
        setWasMovable(true);
        setTopDown(true);
        // Only layout sizes are scaled here; picX, picY and maxMove are scaled later in applyBean
        // or onLoad, once the bean is known.
        marginX = marginX * getDensity();
        marginY = marginY * getDensity();
        paddingX = paddingX * getDensity();
        paddingY = paddingY * getDensity();
        width2 = width2 * getDensity();
        height2 = height2 * getDensity();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(0);
        backgroundPaint.setAntiAlias(true);
        maxAlpha = (int) (0.6f * 255);
        touchRect = new Rect(0, 0, GlobalParam.minScreenSize, (int) (60f * getDensity()));
        dateRect = new Rect(0, 0, GlobalParam.minScreenSize, (int) (30f * getDensity()));
        // The date pattern comes from a string resource, so the text follows the app's localized
        // format.
        dateFormat = new SimpleDateFormat(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.date_format));
        now = new Date();
        dateLabel = new TextLabel();

        // settings is closed right after the read; setState opens a new instance when it needs to
        // clear the flag.
        final SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
        final boolean flagH = settings.isShowDiyHelp();
        firstRun = flagH;
        settings.close();

        // Time zone, clock and date changes refresh now and dateFormat through the receiver; a
        // failed registration is only logged.
        timeReceiver = new TimeChangeReceiver(this);
        final IntentFilter filter;
        try {
            filter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.DATE_CHANGED");
            FLockerApp.appContext.registerReceiver(timeReceiver, filter);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters a panel state and sets up its motion. Opening and closing use the same numbers with
     * opposite signs. With maxMove 40, speed starts at 2×40/5−1 = 15 and acceleration is (1−15)/4
     * = −3.5, so the step runs 15, 11.5, 8, 4.5, 1 and then turns negative. Closing starts at −15
     * with +3.5.
     */
    private void setState(byte state) {
        this.state = state;
        switch (state) {
            case STATE_HID:
                speed = acceleration = 0;
                break;
            case STATE_OPEN:
                // Only the first opening that has a linked element does this: it creates
                // diy_help.ini if the stored help flag is still set and the file is absent, then
                // turns the flag off for good.
                if (firstRun && linkedElement != null) {
                    firstRun = false;
                    final SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
                    final boolean flagH = settings.isShowDiyHelp();
                    if (flagH) {
                        if (!FlockerUtils.diyFileExists("diy_help.ini")) {
                            FlockerUtils.createDiyFile("diy_help.ini");
                        }
                    }
                    settings.setShowDiyHelp(false);
                    settings.close();
                }
                // The backdrop fades in from fully transparent on every opening.
                alpha2 = 0;
                speed = 2 * maxMove / 5 - 1;
                acceleration = (1 - speed) / 4;
                break;
            case STATE_KEEP:
                speed = acceleration = 0;
                startTime = System.currentTimeMillis();
                break;
            case STATE_CLOSE:
                speed = 2 * maxMove / 5 - 1;
                acceleration = (1 - speed) / 4;
                speed = -speed;
                acceleration = -acceleration;
                break;
        }
    }

    /**
     * Sets the picture position, slide distance and the default ui_diy_v3.png texture, then builds
     * bounds. With no bean, the built-in dp defaults are scaled and the date position is left as
     * is. picY is lifted by maxMove so the picture lands at its set position when slideOffset
     * reaches maxMove. Example with defaults at density 2: picY = 5×2 − 80 = −70, so bounds spans
     * −70 − 20 = −90 to −70 + 38 + 20 = −12 vertically.
     */
    private void applyBean(final DiyV3ContainerBean bean) {
        if (bean == null) {
            picX = picX * getDensity();
            picY = picY * getDensity();
            maxMove = maxMove * getDensity();
        } else {
            picX = bean.getDiyPicX() * getDensity();
            picY = bean.getDIyPicY() * getDensity();
            maxMove = bean.getMaxMove() * getDensity();
            dateX = bean.getDateX() * getDensity();
            dateY = bean.getDateY() * getDensity();
            dateY = dateY - maxMove;
        }
        picY = picY - maxMove;
        String dirAssets = "ui_mdpi/";
        // Screens wider than 480 on their short side get the hdpi copy of the texture.
        if (GlobalParam.minScreenSize > 480) {
            dirAssets = "ui_hdpi/";
        }
        image = TextureLoader.loadTexture(dirAssets + "ui_diy_v3.png");
        bounds = new Rect((int) (picX - paddingX),
                (int) (picY - paddingY), (int) (picX + width2 + paddingX), (int) (picY + height2 + paddingY));
    }

    /**
     * Runs once per frame and advances the open and close animations; STATE_HID needs no work.
     * Each step is truncated to int before it is added. A state change happens only when the slide
     * has ended and the fade has reached its limit; until then the offset is held at its end
     * value.
     */
    @Override
    public final void onInit() {
        super.onInit();
        switch (state) {
            case STATE_OPEN:
                // At 10 per frame the fade takes 16 frames to reach 153, with the last step
                // clamped from 160.
                alpha2 = alpha2 + 10;
                boolean flag = false;
                if (alpha2 >= maxAlpha) {
                    alpha2 = maxAlpha;
                    flag = true;
                }
                backgroundPaint.setAlpha(alpha2);
                // start sliding once the backdrop is partly visible
                if (alpha2 >= 20) {
                    slideOffset = (int) (slideOffset + speed);
                    speed = speed + acceleration;
                    // The offset is clamped to maxMove once the step turns non-positive, so
                    // truncation cannot leave it short. With maxMove 40 the offsets run 15, 26,
                    // 34, 38, 39 and then snap to 40.
                    if (speed <= 0 || slideOffset >= maxMove) {
                        slideOffset = (int) maxMove;
                        if (flag) {
                            setState(STATE_KEEP);
                        }
                    }
                    if (bounds != null) {
                        // Only the vertical edges move, and they are rebuilt from picY each frame
                        // rather than shifted, so they cannot drift.
                        bounds.set(bounds.left, (int) (picY - paddingY) + slideOffset,
                                bounds.right, (int) (picY + height2 + paddingY) + slideOffset);
                    }
                }
                break;
            case STATE_KEEP:
                // Holds the open panel for 3000 ms before it slides back.
                if ((System.currentTimeMillis() - startTime) >= 3000) {
                    setState(STATE_CLOSE);
                }
                break;
            case STATE_CLOSE:
                // The fade from 153 down reaches 0 in 16 frames, with the last step clamped from
                // −7.
                alpha2 = alpha2 - 10;
                flag = false;
                if (alpha2 <= 0) {
                    alpha2 = 0;
                    flag = true;
                }
                backgroundPaint.setAlpha(alpha2);
                slideOffset = (int) (slideOffset + speed);
                speed = speed + acceleration;
                // Mirror of the opening test: a non-negative step or an offset at or below zero
                // ends the slide and pins the offset at 0.
                if (speed >= 0 || slideOffset <= 0) {
                    slideOffset = 0;
                    if (flag) {
                        setState(STATE_HID);
                    }
                }
                if (bounds != null) {
                    bounds.set(bounds.left, (int) (picY - paddingY) + slideOffset,
                            bounds.right, (int) (picY + height2 + paddingY) + slideOffset);
                }
                break;
        }
    }

    /**
     * Accepts only a DiyDownBase; null or any other element leaves the current link unchanged.
     * Without a link the picture is not drawn and taps on it are not consumed.
     */
    public final void setLinkedElement(final LockElement linkedObj) {
        if (linkedObj != null && linkedObj instanceof DiyDownBase) {
            this.linkedElement = linkedObj;
        }
    }

    @Override
    public final void onLoad(final GL10 gl) {
        super.onLoad(gl);
        // The test file name skips the bin file and uses the built-in layout; textPaint then stays
        // null and dateMode stays 0, so no date is drawn.
        if (getBinFile().equals("testDiyV3Container")) {
            applyBean((DiyV3ContainerBean) null);
        } else {
            final DiyV3ContainerBean bean = loadBin(DiyV3ContainerBean.class);
            if (bean == null) {
                // Without a bean nothing is laid out: image and bounds stay null, so drawing and
                // tapping the picture are skipped.
                return;
            }
            if (bean != null) {
                final String name = bean.getName();
                bean.setName(name);
                // A custom picture is used unless its name is empty or a single space. Its bounds
                // are the texture's own size, without padding, moved down by the navigation bar
                // height.
                if (!TextUtils.isEmpty(bean.getDiyPicFileName()) && !bean.getDiyPicFileName().equals(" ")) {
                    image = loadSimpleTexture(bean.getDiyPicFileName());
                    picX = bean.getDiyPicX() * getDensity();
                    picY = bean.getDIyPicY() * getDensity();
                    maxMove = bean.getMaxMove() * getDensity();
                    dateX = bean.getDateX() * getDensity();
                    dateY = bean.getDateY() * getDensity();
                    dateY = dateY - maxMove;
                    picY = picY - maxMove;
                    bounds = new Rect((int) picX, (int) (picY + GlobalParam.navBarHeight),
                            (int) (picX + image.getWidth()), (int) (picY + image.getHeight() + GlobalParam.navBarHeight));
                } else {
                    applyBean(bean);
                }
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(Color.WHITE);
                final float textSize = bean.getDateTextSize() * getDensity();
                textPaint.setTextSize(textSize);
                dateMode = bean.getDateMode();
                // Child elements are built only when both arrays exist, are non-empty and have the
                // same length; names and types are paired by index.
                if (bean.getElementFileName() != null && bean.getElementType() != null
                        && bean.getElementFileName().length != 0
                        && bean.getElementFileName().length == bean.getElementType().length) {
                    if (elements == null) {
                        elements = new ArrayList<LockElement>();
                    }
                    for (int i = 0; i < bean.getElementFileName().length; i++) {
                        // Each child is loaded, detached and marked not ready, then given this
                        // container's error listener, state holder, sub-state and callback. It
                        // also gets the bundle listener if it is an app component or has a
                        // positive touch type, and a scroll offset of maxMove.
                        final LockElement element = LockSceneMode.createElement(
                                bean.getElementFileName()[i], bean.getElementType()[i]);
                        if (element != null) {
                            element.onLoad(gl);
                            element.onDetach();
                            element.setReady(false);
                            element.setCanMove(false);
                            element.setErrorListener(getErrorListener());
                            element.setActionHandler(StatisticsReporter.getInstance());
                            element.setStateHolder(getStateHolder());
                            element.setSubState(getSubState());
                            element.setCallback(getCallback());
                            if (element.isAppComponent()) {
                                element.setBundleListener(getBundleListener());
                            } else if (element.getTouchType() > 0) {
                                element.setBundleListener(getBundleListener());
                            }
                            element.setScrollOffset(maxMove);
                        }
                        // A null result is still added, so the draw and release loops skip null
                        // entries.
                        elements.add(element);
                    }
                }
            }
        }
    }

    /**
     * Draws nothing while hidden. The order is backdrop, picture, date text, then children, so
     * later items paint over earlier ones.
     */
    @Override
    public final void onDraw(final GL10 gl, final GlCanvas canvas) {
        super.onDraw(gl, canvas);
        switch (state) {
            case STATE_OPEN:
            case STATE_KEEP:
            case STATE_CLOSE:
                if (dateRect != null && backgroundPaint != null) {
                    // Paint.getColor carries the alpha set by setAlpha, so the strip fades with
                    // alpha2.
                    canvas.fillRect(gl, dateRect, backgroundPaint.getColor());
                }
                if (image != null && linkedElement != null) {
                    // The scale makes the drawn width equal width2; using the same factor on both
                    // axes keeps the aspect ratio.
                    scale = width2 / image.getWidth();
                    canvas.drawTextureScaled(gl, image, picX, picY + slideOffset, scale, scale, 1);
                }
                if (dateMode != 0
                        && dateLabel != null && now != null && dateFormat != null) {
                    // now is reset to the current time on every frame, so the text follows the
                    // clock between broadcasts too.
                    now.setTime(System.currentTimeMillis());
                    String weekStr = "";
                    // Date.getDay returns 0 for Sunday through 6 for Saturday; the matching
                    // localized name is appended directly after the formatted date.
                    final int day = now.getDay();
                    switch (day) {
                        case 0:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_sunday);
                            break;
                        case 1:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_monday);
                            break;
                        case 2:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_tuesday);
                            break;
                        case 3:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_wensday);
                            break;
                        case 4:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_thursday);
                            break;
                        case 5:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_friday);
                            break;
                        case 6:
                            weekStr = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.week_saturday);
                            break;
                    }
                    dateLabel.setText(dateFormat.format(now) +
                            weekStr, textPaint);
                    dateLabel.draw(gl, canvas, dateX, dateY + slideOffset,
                            Gravity.LEFT);
                }
                if (elements != null) {
                    for (final LockElement element : elements) {
                        if (element != null) {
                            // Children move by the same offset as the picture and the text.
                            element.scrollTo(slideOffset);
                            element.onDraw(gl, canvas);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Touches are handled only while the element is not ready. Every touch is consumed while
     * opening or closing. When hidden, a touch that starts in touchRect opens the panel once the
     * tracker is disabled and not dragging, and is consumed only if getSubState is non-zero.
     */
    @Override
    public final boolean onTouch(final TouchTracker tt) {
        if (!isReady()) {
            switch (state) {
                case STATE_HID:
                    if (touchRect != null) {
                        if (touchRect.contains((int) tt.getStartPos().x, (int) tt.getStartPos().y)) {
                            if (tt.isDisabled() && !tt.isDragging()) {
                                setState(STATE_OPEN);
                            }
                            return getSubState() != 0;
                        }
                    }
                    break;
                case STATE_OPEN:
                    return true;
                case STATE_KEEP:
                    // While held, a tap on the picture opens the linked DiyDownBase when there is
                    // more than one page, or goes to the edit space on a single page, and then
                    // closes this panel; with no link the tap is not consumed.
                    if (bounds != null) {
                        if (bounds.contains((int) tt.getStartPos().x, (int) tt.getStartPos().y)) {
                            if (tt.isDisabled() && !tt.isDragging()) {
                                if (linkedElement != null) {
                                    if (linkedElement instanceof DiyDownBase) {
                                        if (GlobalParam.pageCount != 1) {
                                            ((DiyDownBase) linkedElement).startSlideOpen();
                                        } else if (!isReady()) {
                                            LockViewController.getInstance().gotoEditSpace();
                                        }
                                        setState(STATE_CLOSE);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                case STATE_CLOSE:
                    return true;
            }
        }
        return false;
    }

    /**
     * Puts the panel back in the hidden rest state at once, with no fade or slide, and returns
     * bounds to its closed position.
     */
    @Override
    public final void onPostDraw() {
        super.onPostDraw();
        alpha2 = 0;
        backgroundPaint.setAlpha(alpha2);
        slideOffset = 0;
        setState(STATE_HID);
        if (bounds != null) {
            bounds.set(bounds.left, (int) (picY - paddingY) + slideOffset,
                    bounds.right, (int) (picY + height2 + paddingY) + slideOffset);
        }
    }

    /**
     * Frees the label, texture, children and time receiver, then drops the references. The outer
     * catch means an exception in one step skips the later steps but never reaches the caller. The
     * inner catch covers unregistering a receiver whose registration failed.
     */
    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();
            if (dateLabel != null) {
                dateLabel.release();
            }
            dateLabel = null;
            textPaint = null;
            if (dateFormat != null) {
                dateFormat = null;
            }
            if (image != null) {
                image.recycle();
            }
            image = null;
            if (elements != null) {
                for (final LockElement element : elements) {
                    if (element != null) {
                        element.releaseAll();
                    }
                }
                elements.clear();
            }
            elements = null;
            linkedElement = null;
            if (timeReceiver != null) {
                try {
                    FLockerApp.appContext.unregisterReceiver(timeReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timeReceiver = null;
            }
            touchRect = null;
            dateRect = null;
            bounds = null;
            now = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
