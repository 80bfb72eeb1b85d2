/*
 * Runs a chord-style unlock scene built from an UnlockChordBean: key elements, a lock toggle
 * sprite and a tip panel with an entry counter. Each frame, onInit advances the sprite state
 * machines, onDraw renders the keys with stencil clipping plus the counter, and onTouch passes
 * touches to the tip's confirm and cancel boxes first, then to the keys and the toggle. Each
 * finished key swipe reaches onProgress, which plays that key's sound and appends its index to a
 * comma-separated sequence. With no stored sequence, the tip states guide entering a sequence
 * twice and saving it; otherwise a sequence containing the stored one calls onUnlockStart.
 * GlobalParam.isTesting, switched by the toggle, stops swipes from being recorded while a sequence
 * is stored.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.taltenia.text.TextLabel;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ProgressCallback;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnlockChordBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

/** 琴键锁 */
public final class ChordLock extends BaseEffect implements ProgressCallback {

    /**
     * The OPEN_* states cycle closed → animating → opened → closing → closed, driven by taps on
     * openClickRect and by finished animations in onInit.
     */
    private static final byte OPEN_CLOSED_STATE  = 0;
    private static final byte OPEN_ANIM_STATE    = 1;
    private static final byte OPEN_OPENED_STATE  = 2;
    private static final byte OPEN_CLOSE_STATE   = 3;
    /**
     * The TIP_* states are used only while isNoPassWord holds, covering logo, placeholder, confirm
     * and cancel presses, re-entry and hiding.
     */
    private static final byte TIP_LOGO_STATE     = 0;
    private static final byte TIP_LOGO_TO_PH     = 1;
    private static final byte TIP_PLACEHOLDER    = 2;
    private static final byte TIP_SHOWING_PH     = 3;
    private static final byte TIP_ANIM_REAL_PH   = 4;
    private static final byte TIP_REAL_PH_STATE  = 5;
    private static final byte TIP_HIDE_STATE     = 6;
    private static final byte TIP_CAN_CLICK_STATE = 7;
    private static final byte TIP_CLICK_ENSURE   = 8;
    private static final byte TIP_CLICK_CANCEL   = 9;
    private static final byte TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL     = 10;

    private SoundManager soundManager;

    private Sprite openElement;

    private int defPlayMode;

    private byte openState;

    private byte tipState;

    private Sprite tipElement;

    private ChordResource[] resources;

    private UnlockChordBean chordConfig;

    private ChordElement[] elements;

    private boolean handled;

    /**
     * Indices of finished key swipes joined with commas, for example "3,0,5"; reset() empties it.
     */
    private StringBuilder passwprdStr = new StringBuilder();

    /**
     * True while no sequence is stored under GlobalParam.pageCount; it selects setup mode over
     * unlock mode.
     */
    private boolean isNoPassWord;

    /**
     * Swipes recorded since the last reset(); refreshCounter shows its units in textDrawerA and
     * its tens in textDrawerB.
     */
    private int enterCount;

    /**
     * In unlock mode this is the stored sequence; in setup mode it is the first entry waiting to
     * be confirmed.
     */
    private String prassWord;

    private float number_xOffset, number_yOffset, number_scape;

    private Paint bpaint;

    private TextLabel textDrawerA, textDrawerB, textDrawerC, textDrawerD, textDrawerE;

    private RectF openClickRect = new RectF(), sureClickRect = new RectF(), cancelClickRect = new RectF();

    private int passWordMax, passWordMin, numberPosAnthor;

    private FrameLinkCallback callback;

    /**
     * Chosen in onReset and reused by setActive, so the same success link group that was resolved
     * is the one removed.
     */
    private int randomIndex;
    /** The bin's open delay (intOpendelay). */
    private int routineIndex;

    /**
     * Starts as one digit's width and becomes the whole counter width used for anchoring.
     */
    private float numberWidths;

    public ChordLock(String fileName) {
        super(fileName);
        needsRedraw2 = true;
    }

    /**
     * The action and the isTesting flag change only when openElement exists. Entering
     * OPEN_ANIM_STATE also calls reset(), which drops swipes made before the toggle opened.
     */
    private void setOpenState(byte openState) {
        this.openState = openState;
        if (openElement != null) {
            switch (this.openState) {
            case OPEN_CLOSED_STATE:
                GlobalParam.isTesting = false;
                openElement.playAction(chordConfig.getIntOpenElementCloseAction());
                break;
            case OPEN_ANIM_STATE:
                GlobalParam.isTesting = true;
                reset();
                openElement.playAction(chordConfig.getIntOpenElementCloseToPlayAction());
                break;
            case OPEN_OPENED_STATE:
                GlobalParam.isTesting = true;
                openElement.playAction(chordConfig.getIntOpenElementPlayAction());
                break;
            case OPEN_CLOSE_STATE:
                GlobalParam.isTesting = false;
                openElement.playAction(chordConfig.getIntOpenElementPlayToCloseAction());
                break;
            }
        }
    }

    /**
     * Splits enterCount into digits: for example, 12 gives A "2" and B "1". At 100 or more, B
     * holds more than one character.
     */
    private void refreshCounter() {
        textDrawerA.setText(String.valueOf(enterCount % 10), bpaint);
        textDrawerB.setText(String.valueOf(enterCount / 10), bpaint);
    }

    /**
     * Only plays the action configured for the new tip state; recording and counting are left to
     * the callers.
     */
    private void setTipState(byte tipState) {
        this.tipState = tipState;
        if (tipElement != null) {
            switch (this.tipState) {
            case TIP_LOGO_STATE:
                tipElement.playAction(chordConfig.getTipShowAction());
                break;
            case TIP_LOGO_TO_PH:
                tipElement.playAction(chordConfig.getTipShowToFirstAction());
                break;
            case TIP_PLACEHOLDER:
                tipElement.playAction(chordConfig.getTipFirstAction());
                break;
            case TIP_SHOWING_PH:
                tipElement.playAction(chordConfig.getTipFirstToRealAction());
                break;
            case TIP_ANIM_REAL_PH:
                tipElement.playAction(chordConfig.getTipRealToFirst());
                break;
            case TIP_REAL_PH_STATE:
                tipElement.playAction(chordConfig.getTipRealAction());
                break;
            case TIP_HIDE_STATE:
                tipElement.playAction(chordConfig.getTipHideAction());
                break;
            case TIP_CAN_CLICK_STATE:
                tipElement.playAction(chordConfig.getTipCanClickConfirmAction());
                break;
            case TIP_CLICK_ENSURE:
                tipElement.playAction(chordConfig.getTipClickConfirmAction());
                break;
            case TIP_CLICK_CANCEL:
                tipElement.playAction(chordConfig.getTipClickCancelAction());
                break;
            case TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL:
                tipElement.playAction(chordConfig.getTipNotClickConfirmClickCancelAction());
                break;
            }
        }
    }

    /**
     * Clears the counter and the entered sequence but leaves the tip and open states as they are.
     */
    private void reset() {
        enterCount = 0;
        refreshCounter();
        // 清空用于检测的数组内容
        passwprdStr.delete(0, passwprdStr.length());
    }

    @Override
    public final void onInit() {
        // In setup mode, only the transitional tip states advance here, each when its animation
        // finishes: logo → logo-to-placeholder → placeholder, showing → real, and real-to-first →
        // placeholder. The hide state ends setup mode by clearing isNoPassWord. Placeholder and
        // click states wait for onTouch or onProgress.
        if (isNoPassWord && tipElement != null) {
            switch (tipState) {
            case TIP_LOGO_STATE:
                if (tipElement.isFinished()) {
                    setTipState(TIP_LOGO_TO_PH);
                }
                break;
            case TIP_LOGO_TO_PH:
                if (tipElement.isFinished()) {
                    setTipState(TIP_PLACEHOLDER);
                }
                break;
            case TIP_ANIM_REAL_PH:
                if (tipElement.isFinished()) {
                    setTipState(TIP_PLACEHOLDER);
                }
                break;
            case TIP_CLICK_CANCEL:
            case TIP_CAN_CLICK_STATE:
            case TIP_CLICK_ENSURE:
            case TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL:
            case TIP_PLACEHOLDER:
                break;
            case TIP_SHOWING_PH:
                if (tipElement.isFinished()) {
                    setTipState(TIP_REAL_PH_STATE);
                }
                break;
            case TIP_HIDE_STATE:
                if (tipElement.isFinished()) {
                    isNoPassWord = false;
                }
                break;
            }
            tipElement.update();
        }
        // A key in state 2 goes back to state 0 once its run animation ends. Its clickSprite is
        // updated only in that state.
        if (elements != null) {
            for (ChordElement e : elements) {
                if (e.openSprite != null && e.openSprite.sprite != null) {
                    switch (e.state) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        if (e.openSprite.sprite.isFinished()) {
                            e.setState((byte) 0);
                        }
                        e.clickSprite.sprite.update();
                        break;
                    }
                    e.openSprite.sprite.update();
                }
            }
        }
        // The toggle's animating and closing states settle into opened and closed when their
        // animation finishes.
        if (openElement != null) {
            switch (openState) {
            case OPEN_CLOSED_STATE:

                break;
            case OPEN_ANIM_STATE:
                if (openElement.isFinished()) {
                    setOpenState(OPEN_OPENED_STATE);
                }
                break;
            case OPEN_OPENED_STATE:

                break;
            case OPEN_CLOSE_STATE:
                if (openElement.isFinished()) {
                    setOpenState(OPEN_CLOSED_STATE);
                }
                break;
            }
            openElement.update();
        }
    }

    /**
     * Called by a ChordElement with its index after a swipe completes. The sound id is that same
     * index, which matches the order of soundPaths loaded in onLoad.
     */
    @Override
    public final void onProgress(int index) {
        try {
            if (FlockerPreferences.isSoundEnabled() && soundManager != null) {
                soundManager.playById(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A swipe is recorded unless the toggle has set isTesting while a sequence is stored.
        if (!GlobalParam.isTesting || isNoPassWord) {
            enterCount++;
            if (passwprdStr.length() != 0) {
                passwprdStr.append(",").append(index);
            } else {
                passwprdStr.append(index);
            }
            refreshCounter();
        }
        if (isNoPassWord) {
            switch (tipState) {
            case TIP_LOGO_STATE:
            case TIP_LOGO_TO_PH:
            case TIP_CLICK_CANCEL:
            case TIP_CAN_CLICK_STATE:
            case TIP_CLICK_ENSURE:
            case TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL:
            case TIP_PLACEHOLDER:
            case TIP_SHOWING_PH:
                // Each swipe in setup mode enables confirm once enterCount reaches passWordMin;
                // for example, with a minimum of 4, the fourth swipe switches to
                // TIP_CAN_CLICK_STATE.
                if (enterCount >= passWordMin) {// 可以点击确定了
                    setTipState(TIP_CAN_CLICK_STATE);
                } else {
                    setTipState(TIP_PLACEHOLDER);
                }
                // With n single-digit indices the string holds n digits and n-1 commas, so a
                // passWordMax of 6 matches length 11 ("a,b,c,d,e,f"). The test counts entries only
                // while every index is a single digit. On a match the first entry is captured and
                // the counter cleared for re-entry.
                if (((passWordMax << 1) - 1) == passwprdStr.length()) {
                    setTipState(TIP_SHOWING_PH);
                    prassWord = passwprdStr.toString();
                    reset();
                }
                break;
            case TIP_ANIM_REAL_PH:
            case TIP_REAL_PH_STATE:
                // Once the re-entry is as long as the first entry, a match stores it for this
                // group and hides the tip. A mismatch plays the real-to-first animation and clears
                // the entry so the user can retry.
                if (prassWord.length() == passwprdStr.length()) {
                    if (prassWord.equals(passwprdStr.toString())) {
                        SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);
                        SceneCodeSettings.setSceneCodeGuide(prassWord, getGroup());
                        scs.close();
                        setTipState(TIP_HIDE_STATE);
                        reset();
                    } else {
                        setTipState(TIP_ANIM_REAL_PH);
                        reset();
                    }
                }
                break;
            }
        } else {
            // Unlock mode checks whether the stored sequence appears anywhere in the growing
            // string, so earlier stray swipes do not block a match; for example, stored "1,2" is
            // found in "0,1,2". The sequence keeps growing until a match is found.
            if (passwprdStr.indexOf(prassWord) != -1) {
                reset();
                onUnlockStart();
            }
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        // Every layout value is a config unit scaled by getDensity(). The outer catch stops a
        // failing step from throwing, but fields set after that step stay null.
        chordConfig = loadBin(UnlockChordBean.class);
        try {
            if (chordConfig != null) {
                // Offset added to items that are not anchored to the top: usableHeight +
                // navBarHeight − longSide × density.
                float navBackHeight = +GlobalParam.usableHeight + GlobalParam.navBarHeight
                        - GlobalParam.longSide * getDensity();

                SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);
                // An empty stored value for GlobalParam.pageCount turns on setup mode.
                prassWord = scs.getIntByKey(GlobalParam.pageCount);

                isNoPassWord = TextUtils.isEmpty(prassWord);
                scs.close();

                routineIndex = chordConfig.getIntOpendelay();

                if (chordConfig.getOpenElementFileName() != null) {
                    defPlayMode = chordConfig.getIntOpenElementDefPlayMode();

                    // A default play mode of 1 starts the toggle opened with isTesting set; any
                    // other value starts it closed.
                    GlobalParam.isTesting = (defPlayMode == 1);

                    openElement = loadSound(chordConfig.getOpenElementFileName());

                    int openX = chordConfig.getIntOpenElementX();
                    float xOffset = getDensity() * openX;
                    int openY = chordConfig.getIntOpenElementY();
                    float yOffset = getDensity() * openY
                            + (chordConfig.isOpenElementTopDown() ? 0 : navBackHeight);

                    setOpenState(GlobalParam.isTesting ? OPEN_OPENED_STATE : OPEN_CLOSED_STATE);

                    openElement.setPosition(xOffset, yOffset);

                    float apX, apY, apWidth, apHeight;

                    // Click rects are stored as left, top, right, bottom, with offsets relative to
                    // the sprite. Example: at density 2, openX 10 gives 20, clickX 5 gives a left
                    // of 30, and width 40 gives a right of 110.
                    apX = chordConfig.getIntOpenElementClickX() * getDensity() + xOffset;
                    apY = chordConfig.getIntOpenElementClickY() * getDensity() + yOffset;
                    apWidth = chordConfig.getIntOpenElementClickWidth() * getDensity() + apX;
                    apHeight = chordConfig.getIntOpenElementClickHeight() * getDensity() + apY;

                    openClickRect.set(apX, apY, apWidth, apHeight);

                }

                float tipX = chordConfig.getTipX() * getDensity();
                float tipY = chordConfig.getTipY() * getDensity();
                tipY += chordConfig.isTipTopDown() ? 0 : navBackHeight;

                tipElement = loadSound(chordConfig.getTipFileName());
                if (tipElement != null) {
                    tipElement.setPosition(tipX, tipY);
                    if (isNoPassWord) {
                        // 播放显示动画
                        tipElement.playAction(chordConfig.getTipShowAction());
                        setTipState(TIP_LOGO_STATE);
                    }

                    float apX, apY, apWidth, apHeight;

                    apX = chordConfig.getTipConfirmClickX() * getDensity() + tipX;
                    apY = chordConfig.getTipConfirmClickY() * getDensity() + tipY;
                    apWidth = chordConfig.getTipConfirmClickWidth() * getDensity() + apX;
                    apHeight = chordConfig.getTipConfirmClickHeight() * getDensity() + apY;
                    sureClickRect.set(apX, apY, apWidth, apHeight);

                    apX = chordConfig.getTipCancelClickX() * getDensity() + tipX;
                    apY = chordConfig.getTipCancelClickY() * getDensity() + tipY;
                    apWidth = chordConfig.getTipCancelClickWidth() * getDensity() + apX;
                    apHeight = chordConfig.getTipCancelClickHeight() * getDensity() + apY;

                    cancelClickRect.set(apX, apY, apWidth, apHeight);
                }
                // passWordMax sets the full length that ends the first entry, and passWordMin the
                // count that enables confirm and cancel.
                passWordMax = chordConfig.getIntPassWordLenth();
                passWordMin = chordConfig.getIntpassWordMinLenth();

                bpaint = DrawUtil.createDefaultPaint(chordConfig.getIntTipNumberColor(),
                        chordConfig.getIntTipNumberTextSize(), false, false);

                number_scape = chordConfig.getIntTipNumberScape() * getDensity();
                number_xOffset = chordConfig.getIntTipNumberX() * getDensity() + tipX;
                number_yOffset = chordConfig.getIntTipNumberY() * getDensity() + tipY;
                numberPosAnthor = chordConfig.getIntTipNumberAnthor();

                textDrawerA = new TextLabel();
                textDrawerA.setText(String.valueOf(enterCount % 10), bpaint);
                // enterCount is measured here before the first reset, so numberWidths is one
                // digit's width.
                numberWidths = textDrawerA.getWidth();

                textDrawerB = new TextLabel();
                textDrawerB.setText(String.valueOf(enterCount / 10), bpaint);

                textDrawerC = new TextLabel();
                textDrawerC.setText("/", bpaint);

                textDrawerD = new TextLabel();
                textDrawerD.setText(String.valueOf(passWordMax % 10), bpaint);

                textDrawerE = new TextLabel();
                textDrawerE.setText(String.valueOf(passWordMax / 10), bpaint);

                // The counter is five glyphs (tens, units, "/", max tens, max units) with four
                // gaps. Its width is estimated as five digit widths plus four spacings; for
                // example, 20 px digits and 4 px spacing give 116 px.
                numberWidths = numberWidths * 5 + number_scape * 4;

                PointF calculateResult = computeAnchoredPoint(number_xOffset, number_yOffset, numberPosAnthor,
                        numberWidths, textDrawerE.getHeight());

                number_xOffset = calculateResult.x;
                number_yOffset = calculateResult.y;

                // One shared resource per file name. The click box arrays are read at the same
                // index i, so they need at least as many entries as refs.
                String[] refs = chordConfig.getResourcesFileName();
                if (refs != null) {
                    int resLenth = refs.length;
                    resources = new ChordResource[resLenth];

                    for (int i = 0; i < resLenth; i++) {
                        resources[i] = new ChordResource(this);

                        resources[i].sprite = loadSound(refs[i]);
                        resources[i].clickX = chordConfig.getIntResClickRectX()[i] * getDensity();
                        resources[i].clickY = chordConfig.getIntResClickRectY()[i] * getDensity();

                        resources[i].clickWidth = chordConfig.getIntResClickWidth()[i] * getDensity();
                        resources[i].clickHeight = chordConfig.getIntResClickHeight()[i] * getDensity();
                    }
                }

                final String sound = chordConfig.getSuccessSoundPath();
                try {
                    if (!TextUtils.isEmpty(sound)) {
                        soundPlayer = new MusicPlayer(isUseFolder());
                        String finalPath = resolveAssetPath(getGroup(), sound);
                        soundPlayer.load(finalPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each element names a resource by id, which must be a valid index into resources.
                // copySprite then gives the element two copies: openSprite for the part above the
                // finger and clickSprite for the part below it in onDraw.
                if (chordConfig.getIntElementId() != null) {

                    int elementCount = chordConfig.getIntElementId().length;
                    elements = new ChordElement[elementCount];

                    String[] soundPaths = new String[elementCount];

                    for (int i = 0; i < elementCount; i++) {

                        elements[i] = new ChordElement(this);

                        int resIndex = chordConfig.getIntElementId()[i];

                        elements[i].openSprite = elements[i].copySprite(resources[resIndex]);
                        elements[i].clickSprite = elements[i].copySprite(resources[resIndex]);

                        elements[i].x = chordConfig.getIntElementX()[i] * getDensity();
                        elements[i].y = chordConfig.getIntElementY()[i] * getDensity();
                        elements[i].defAction = chordConfig.getIntDefAction()[i];
                        elements[i].runAction = chordConfig.getIntRunActon()[i];
                        elements[i].topDown = chordConfig.isElementTopDown()[i];
                        elements[i].index = i;

                        elements[i].dragMax = chordConfig.getIntDragMaxValue()[i] * getDensity();

                        soundPaths[i] = chordConfig.getElementSoundPath()[i];

                        FileLogger.debug("Zero", "mElementSound" + i + ":" + soundPaths[i]);

                        elements[i].listener = this;

                        // Same bottom offset as navBackHeight, recomputed for each element through
                        // its owner.
                        float navBackHeightTemp = +GlobalParam.usableHeight + GlobalParam.navBarHeight
                                - GlobalParam.longSide * elements[i].owner.getDensity();

                        if (!elements[i].topDown) {
                            elements[i].y = navBackHeightTemp + elements[i].y;
                        }

                        if (elements[i].openSprite != null) {
                            if (elements[i].openSprite.sprite != null) {

                                elements[i].openSprite.sprite.setPosition(elements[i].x, elements[i].y);
                                elements[i].openSprite.sprite.setAction(elements[i].defAction);
                            }
                            // clickRect is built in absolute screen coordinates from the element
                            // position plus the resource's relative click box.
                            float apX = elements[i].x + elements[i].openSprite.clickX;
                            float apY = elements[i].y + elements[i].openSprite.clickY;
                            float apWidth = elements[i].openSprite.clickWidth + apX;
                            float apHeight = elements[i].openSprite.clickHeight + apY;

                            elements[i].clickRect = new RectF(apX, apY, apWidth, apHeight);
                        }
                    }

                    // Sounds load in element order, so the element index passed to onProgress
                    // selects the matching sound.
                    soundManager = SoundManager.acquire();
                    soundManager.loadSounds(getGroup(), soundPaths, isUseFolder(), getFolder());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (elements != null) {
            for (ChordElement e : elements) {
                if (e.openSprite != null && e.openSprite.sprite != null) {
                    switch (e.state) {
                    case 0:
                        // 未激活状态
                    case 2:
                        // 静止点击完毕状态
                        e.openSprite.sprite.draw(gl, canvas);
                        break;
                    case 1:
                        // 按压状态
                        e.dragOffset = e.touchX;
                        if (e.dragOffset <= -e.dragMax) {
                            e.dragOffset = -e.dragMax;
                            e.isPressed = false;
                            e.released = true;
                        } else if (e.dragOffset >= e.dragMax) {
                            e.dragOffset = e.dragMax;
                            e.released = true;
                            e.isPressed = false;
                        }

                        e.dragY = e.touchY;
                        // angle turns the upper sprite by the direction from (x, 0) to the dragged
                        // point. angle2 turns the lower sprite around its rest position toward the
                        // same point.
                        e.angle = ChordElement.computeAngle(e.x + e.dragOffset, e.dragY, e.x, 0);
                        e.angle2 = ChordElement.computeAngle(e.x, e.y, e.x + e.dragOffset, e.dragY);

                        // The key is cut at the finger's y. rectA covers the screen above dragY
                        // and rectB the band from dragY down to y, with 1 px of overlap so no seam
                        // shows. Each half is drawn through the stencil filled with its own rect.
                        e.rectA.set(0, 0, GlobalParam.minScreenSize, e.dragY + 1);
                        e.rectB.set(0, e.dragY - 1, GlobalParam.minScreenSize, e.y);
                        GlCanvas.beginStencilWrite(gl);
                        canvas.fillRect(gl, e.rectA, 0);
                        GlCanvas.beginStencilTest(gl);

                        e.openSprite.sprite.setPosition(e.x + e.dragOffset, e.dragY);
                        e.openSprite.sprite.setRotation(e.angle);
                        e.openSprite.sprite.draw(gl, canvas);
                        GlCanvas.endStencil(gl);

                        GlCanvas.beginStencilWrite(gl);
                        canvas.fillRect(gl, e.rectB, 0);
                        GlCanvas.beginStencilTest(gl);

                        e.clickSprite.sprite.setPosition(e.x, e.y);
                        e.clickSprite.sprite.setRotation(e.angle2);
                        e.clickSprite.sprite.draw(gl, canvas);

                        GlCanvas.endStencil(gl);

                        // State 2 is set before onProgress so the run animation starts, and
                        // released is cleared so the swipe fires only once.
                        if (e.released && e.listener != null) {
                            e.setState((byte) 2);
                            e.released = false;
                            e.listener.onProgress(e.index);
                        }
                        break;
                    }
                }
            }
        }
        if (openElement != null) {
            openElement.draw(gl, canvas);
        }
        if (isNoPassWord && tipElement != null) {
            tipElement.draw(gl, canvas);
            switch (tipState) {
            case TIP_LOGO_STATE:
                break;
            case TIP_LOGO_TO_PH:
                break;
            case TIP_REAL_PH_STATE:
                break;
            case TIP_ANIM_REAL_PH:
                break;
            case TIP_SHOWING_PH:
                break;
            case TIP_PLACEHOLDER:
            case TIP_CAN_CLICK_STATE:
            case TIP_CLICK_ENSURE:
            case TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL:
            case TIP_CLICK_CANCEL:

                // The digits are drawn left to right (tens, units, "/", max tens, max units), each
                // step advancing by the glyph width plus number_scape. They appear only in
                // placeholder and click states.
                float twidth = this.number_xOffset;
                float width = this.number_yOffset;

                if (textDrawerB != null) {
                    textDrawerB.draw(gl, canvas, twidth, width);
                    twidth += number_scape + textDrawerB.getWidth();
                }
                if (textDrawerA != null) {
                    textDrawerA.draw(gl, canvas, twidth, width);
                    twidth += number_scape + textDrawerA.getWidth();
                }
                if (textDrawerC != null) {
                    textDrawerC.draw(gl, canvas, twidth, width);
                    twidth += number_scape + textDrawerC.getWidth();
                }
                if (textDrawerE != null) {
                    textDrawerE.draw(gl, canvas, twidth, width);
                    twidth += number_scape + textDrawerE.getWidth();
                }
                if (textDrawerD != null) {
                    textDrawerD.draw(gl, canvas, twidth, width);
                }

                break;
            }
        }
    }

    @Override
    public final boolean onTouch(TouchTracker trail) {
        // In setup mode, touches go first to the confirm and cancel boxes, and keys and the toggle
        // only see the touch if neither box claims it. The boxes test the start position, so a
        // gesture belongs to the box where it began.
        handled = false;
        if (isNoPassWord) {
            switch (tipState) {
            case TIP_CLICK_ENSURE:
            case TIP_CAN_CLICK_STATE:
                // 可以点击了
                if (sureClickRect != null && sureClickRect.contains(trail.getStartPos().x, trail.getStartPos().y)) {
                    if (trail.isDisabled() && !trail.isDragging()) {// 落手抬手区域
                        if (tipState == TIP_CLICK_ENSURE) {
                            setTipState(TIP_SHOWING_PH);
                            prassWord = passwprdStr.toString();
                            reset();
                        }
                    } else {
                        if (trail.isDragging()) {// 落手滑动区域
                            if (tipState == TIP_CLICK_ENSURE) {
                                setTipState(TIP_CAN_CLICK_STATE);
                            }
                        } else {// 落手驻留区域
                            handled = true;
                            setTipState(TIP_CLICK_ENSURE);
                        }
                    }
                }
                break;
            }

            switch (tipState) {
            case TIP_PLACEHOLDER:
            case TIP_CLICK_CANCEL:
            case TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL:
            case TIP_CAN_CLICK_STATE:
                // Holding on cancel picks the cancel-enabled or cancel-disabled look from
                // enterCount. Lifting from either clears the entry and shows the placeholder, and
                // dragging away restores the previous look.
                if (cancelClickRect != null && cancelClickRect.contains(trail.getStartPos().x, trail.getStartPos().y)) {
                    // 触摸时间的落手点处于取消点位内
                    if (trail.isDisabled() && !trail.isDragging()) {
                        if (tipState == TIP_CLICK_CANCEL || tipState == TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL) {
                            reset();
                            setTipState(TIP_PLACEHOLDER);
                        }
                    } else {
                        if (trail.isDragging()) {
                            if (tipState == TIP_CLICK_CANCEL) {
                                setTipState(TIP_CAN_CLICK_STATE);
                            } else if (tipState == TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL) {
                                // 还原状态--->显示密码占位区
                                setTipState(TIP_PLACEHOLDER);
                            }
                        } else {
                            handled = true;
                            if (enterCount >= passWordMin) {// 可以点击取消了
                                setTipState(TIP_CLICK_CANCEL);
                            } else {
                                setTipState(TIP_CANNT_CLICK_ENSURE_CLICK_CANCEL);
                            }
                        }
                    }
                }
                break;
            }
        }
        if (!handled) {
            if (elements != null) {
                // Every element gets the trail with no early exit, so several keys can react to
                // one event. The result is true if any of them claims it.
                for (ChordElement chordElement : elements) {
                    if (chordElement.onTouch(trail)) {// 存在一个处理，就回调处理之
                        handled = true;
                    }
                }
            }
            // A tap that starts in openClickRect and lifts without dragging flips closed to
            // animating, or opened to closing. Taps during the two transitional states do nothing.
            // The toggle is checked even when a key claimed the touch.
            if (openClickRect != null && openClickRect.contains(trail.getStartPos().x, trail.getStartPos().y)) {
                // 点击锁图标变化
                if (trail.isDisabled() && !trail.isDragging()) {// 落手抬手区域
                    switch (openState) {
                    case OPEN_CLOSED_STATE:
                        // 准备打开状态
                        setOpenState(OPEN_ANIM_STATE);
                        break;
                    case OPEN_OPENED_STATE:
                        // 准备关闭状态
                        setOpenState(OPEN_CLOSE_STATE);
                        break;
                    }
                }
            }
            return handled;
        } else {
            return true;
        }
    }

    /**
     * Clears the entry and passes the success link group picked in onReset to
     * callback.onActionLinksRemoved when a callback is set. get(randomIndex) requires that index
     * to exist in the list. When activating, it also stops and reloads the success sound.
     */
    @Override
    public final void setActive(boolean isActive) {
        reset();
        if (chordConfig.getListSuccessActionLink() != null && chordConfig.getListSuccessActionLink().size() != 0) {
            ActionLinkBean[] linkBeans = chordConfig.getListSuccessActionLink().get(randomIndex);
            if (callback != null && linkBeans != null) {
                callback.onActionLinksRemoved(linkBeans);
            }
        }

        if (soundPlayer != null && isActive) {
            soundPlayer.stop();
            soundPlayer.reload();
        }
    }

    @Override
    public final void onShow() {
        // Re-reads the stored sequence so one saved during setup takes effect, and returns every
        // key to state 0. The toggle is restored from defPlayMode, which also sets isTesting;
        // values other than 0 or 1 leave it unchanged.
        super.onShow();

        reset();

        if (elements != null) {
            for (ChordElement e : elements) {
                e.reset();
            }
        }
        // 设置密码检查状态
        SceneCodeSettings scs = new SceneCodeSettings(FLockerApp.appContext);
        prassWord = scs.getIntByKey(GlobalParam.pageCount);

        isNoPassWord = TextUtils.isEmpty(prassWord);
        if (isNoPassWord) {
            setTipState(TIP_LOGO_STATE);
        }
        scs.close();
        switch (defPlayMode) {
        case 0:
            setOpenState(OPEN_CLOSED_STATE);
            break;
        case 1:
            setOpenState(OPEN_OPENED_STATE);
            break;
        }

    }

    @Override
    protected final void updateState() {

    }

    /**
     * Releases sprites, sounds and text labels and drops every reference. After this, onDraw and
     * onTouch find null fields. The finally block always clears GlobalParam.isTesting, even when a
     * release call throws.
     */
    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();
            callback = null;

            if (tipElement != null) {
                tipElement.release();
                tipElement = null;
            }

            if (resources != null) {
                for (ChordResource r : resources) {
                    if (r.sprite != null) {
                        r.sprite.release();
                        r.sprite = null;
                    }
                }
            }

            if (chordConfig != null) {
                chordConfig.onDestroy();
                chordConfig = null;
            }

            if (elements != null) {
                for (ChordElement e : elements) {
                    if (e.openSprite != null) {
                        e.openSprite = null;
                    }
                    if (e.clickSprite != null) {
                        e.clickSprite = null;
                    }
                    if (e.clickRect != null) {
                        e.clickRect = null;
                    }
                    if (e.rectB != null) {
                        e.rectB = null;
                    }
                    if (e.rectA != null) {
                        e.rectA = null;
                    }
                }
                elements = null;
            }

            if (soundManager != null) {
                soundManager.release();
                soundManager = null;
            }

            if (openElement != null) {
                openElement.release();
                openElement = null;
            }

            if (openClickRect != null) {
                openClickRect = null;
            }

            if (sureClickRect != null) {
                sureClickRect = null;
            }
            if (cancelClickRect != null) {
                cancelClickRect = null;
            }

            if (textDrawerA != null) {
                textDrawerA.release();
                textDrawerA = null;
            }
            if (textDrawerB != null) {
                textDrawerB.release();
                textDrawerB = null;
            }
            if (textDrawerC != null) {
                textDrawerC.release();
                textDrawerC = null;
            }
            if (textDrawerD != null) {
                textDrawerD.release();
                textDrawerD = null;
            }
            if (textDrawerE != null) {
                textDrawerE.release();
                textDrawerE = null;
            }

            bpaint = null;

            if (passwprdStr != null) {
                passwprdStr.delete(0, passwprdStr.length());
                passwprdStr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GlobalParam.isTesting = false;
        }
    }

    /**
     * Picks a success link group by index from PackageUtils.randomInt with the list size and
     * passes it to the state holder. The index is kept so setActive removes the same group.
     */
    @Override
    protected final void onReset() {
        if (chordConfig.getListSuccessActionLink() != null && chordConfig.getListSuccessActionLink().size() != 0) {
            randomIndex = PackageUtils.randomInt(chordConfig.getListSuccessActionLink().size());
            ActionLinkBean[] linkBeans = chordConfig.getListSuccessActionLink().get(randomIndex);
            if (getStateHolder() != null && linkBeans != null) {
                getStateHolder().resolveActionLinks(linkBeans);
            }
        }
    }
}
