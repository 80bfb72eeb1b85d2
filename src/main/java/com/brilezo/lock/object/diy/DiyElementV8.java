/*
 * Plays a scene element as a sprite animation whose action follows its state (default, intro,
 * hold, outro), plus an optional help sprite with its own intro, hold and outro. onLoad reads the
 * actions, the click area and the help layout from a DiyElementV8Bean and two per-group
 * preferences. onInit advances both sprites once per frame and moves each one on when its action
 * finishes, while onTouch and onKeyDown start the closing actions. When not ready, a tap in the
 * click area while idle opens the linked DiyDownBase with several pages, or runs onLoadStart on a
 * single page; when ready, input only drives the help sprite. Finishing the main outro and
 * dismissing help are each stored per group, so neither is replayed.
 */
package com.brilezo.lock.object.diy;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.sync.UserLoginManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.DiyElementV8Bean;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

public final class DiyElementV8 extends LockElement {

    /**
     * Main animation; setMainAction picks its current action from state.
     */
    private Sprite mainSprite;

    /**
     * Touch target in screen pixels, set in onLoad; null after releaseAll.
     */
    private RectF clickArea = new RectF();

    /**
     * Action numbers from the bean, played in STATE_HID, STATE_OPEN, STATE_KEEP and STATE_CLOSE
     * respectively.
     */
    private int defAction;

    private int intoAction;

    private int keepAction;

    private int outAction;

    private byte state = STATE_HID;

    private static final byte STATE_HID = 0x00;

    private static final byte STATE_OPEN = 0x01;

    private static final byte STATE_KEEP = 0x02;

    private static final byte STATE_CLOSE = 0x03;

    private Sprite helpSprite;

    private int helpIntoAction;

    private int helpKeepAction;

    private int helpOutAction;

    private byte helpState = STATE_HID;

    /**
     * Starts from the per-group preference. It turns false once help is dismissed or the bean has
     * no help file, and while false the help sprite is neither updated nor drawn.
     */
    private boolean helpEnabled;

    private LockElement linkedElement;

    public DiyElementV8(final String res) {
        super(res);
    }

    /**
     * Records the state even when no sprite is loaded, then plays the matching action; STATE_HID
     * and any unknown state play defAction.
     */
    private void setMainAction(final byte state) {
        this.state = state;
        if (mainSprite == null) {
            return;
        }
        int action = defAction;
        switch (this.state) {
            case STATE_KEEP:
                action = keepAction;
                break;
            case STATE_OPEN:
                action = intoAction;
                break;
            case STATE_CLOSE:
                action = outAction;
                break;
        }
        mainSprite.setAction(action);
    }

    /**
     * Same mapping for the help sprite, except that STATE_HID also turns help off and stores false
     * under pref_scene_diy_help plus the group number, so later loads skip help for that group.
     * The sprite still gets helpIntoAction but is no longer drawn.
     */
    private void setHelpAction(final byte state) {
        helpState = state;
        if (helpSprite == null) {
            return;
        }
        int action = helpIntoAction;
        switch (helpState) {
            case STATE_KEEP:
                action = helpKeepAction;
                break;
            case STATE_OPEN:
                action = helpIntoAction;
                break;
            case STATE_CLOSE:
                action = helpOutAction;
                break;
            default:
                // help finished: remember not to show it again for this group
                helpEnabled = false;
                final int group = this.getGroup();
                final boolean b = helpEnabled;
                FlockerPreferences.getInstance(FLockerApp.appContext).edit().putBoolean("pref_scene_diy_help" + group, b).commit();
        }
        helpSprite.setAction(action);
    }

    /**
     * Goes to the edit space when not ready and the privilege of GlobalParam.diyRms is not 2.
     * Then, if a callback is set, it fires event 102 with 0. For group 1 it first asks
     * UserLoginManager to check the connection when no user id is stored.
     */
    private void onLoadStart() {
        if (!isReady() && GlobalParam.diyRms.getPrivilege() != 2) {
            LockViewController.getInstance().gotoEditSpace();
        }
        if (getCallback() != null) {
            if (1 == getGroup()) {
                final AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
                if (TextUtils.isEmpty(accountPrefs.getUserId())) {
                    UserLoginManager.getInstance().checkConnection();
                }
                accountPrefs.flush();
            }
            getCallback().onEvent(102, (byte) 0);
        }
    }

    @Override
    public final void onInit() {
        // Each frame the sprite advances first; then a finished intro switches to the hold action
        // and a finished outro to the default one.
        if (mainSprite != null) {
            mainSprite.update();
            switch (state) {
                case STATE_OPEN:
                    if (mainSprite.isFinished()) {
                        setMainAction(STATE_KEEP);
                    }
                    break;
                case STATE_CLOSE:
                    if (mainSprite.isFinished()) {
                        setMainAction(STATE_HID);
                        final int group = this.getGroup();
                        // Storing the open flag makes the next onLoad start this group in
                        // STATE_HID instead of replaying the intro.
                        FlockerPreferences.getInstance(FLockerApp.appContext).edit()
                                .putBoolean("pref_open_scene_diy" + group, true).commit();
                        if (1 == this.getGroup()) {
                            onLoadStart();
                        }
                    }
                    break;
            }
        }

        // Help only animates while the element is ready.
        if (isReady() && helpEnabled) {
            if (helpSprite != null) {
                helpSprite.update();
                switch (helpState) {
                    case STATE_OPEN:
                        if (helpSprite.isFinished()) {
                            setHelpAction(STATE_KEEP);
                        }
                        break;
                    case STATE_CLOSE:
                        if (helpSprite.isFinished()) {
                            setHelpAction(STATE_HID);
                        }
                        break;
                }
            }
        }
    }

    public final void setLinkedElement(final LockElement linkedObj) {
        if (linkedObj != null && linkedObj instanceof DiyDownBase) {
            linkedElement = linkedObj;
        }
    }

    /**
     * Any exception is logged and stops loading where it happened, which can leave the sprites or
     * the click area partly set.
     */
    @Override
    public final void onLoad(final GL10 gl) {
        try {
            final DiyElementV8Bean bean = loadBin(DiyElementV8Bean.class);
            if (bean == null) {
                return;
            }
            applyBean(bean);
            mainSprite = loadSound(bean.getFileName());
            mainSprite.setPosition(getOffsetX(), getOffsetY());
            defAction = bean.getDefAction();
            intoAction = bean.getIntoAction();
            keepAction = bean.getKeepAction();
            outAction = bean.getOutAction();
            // Layouts not marked top-down are anchored to the bottom with an offset of
            // usableHeight + navBarHeight − longSide × density; for example 1800 + 120 − 600 × 3 =
            // 120 pixels.
            final float offsetY = isTopDown() ? 0f
                    : GlobalParam.usableHeight + GlobalParam.navBarHeight
                    - GlobalParam.longSide * getDensity();
            float left, top, right, bottom;
            left = bean.getClickX() * getDensity();
            top = offsetY + bean.getClickY() * getDensity();
            right = left + bean.getClickWidth() * getDensity();
            bottom = top + bean.getClickHeight() * getDensity();
            clickArea.set(left, top, right, bottom);
            final int group = this.getGroup();
            // The defaults make a group never seen before show help and play the intro.
            helpEnabled = FlockerPreferences.getInstance(FLockerApp.appContext).getBoolean("pref_scene_diy_help" + group, true);
            final int group2 = this.getGroup();
            final boolean open = FlockerPreferences.getInstance(FLockerApp.appContext).getBoolean("pref_open_scene_diy" + group2, false);
            if (!open) {
                setMainAction(STATE_OPEN);
            } else {
                setMainAction(STATE_HID);
            }
            // Help needs a file name; without one it is switched off for this load only, since the
            // preference is not written.
            if (helpEnabled) {
                final String helpFileName = bean.getHelpFileName();
                if (!TextUtils.isEmpty(helpFileName)) {
                    helpIntoAction = bean.getIntDiyIntoAction();
                    helpKeepAction = bean.getIntDiyKeepAction();
                    helpOutAction = bean.getIntDiyOutAction();
                    helpSprite = loadSound(helpFileName);
                    float helpX = bean.getIntDiyHelpX() * getDensity();
                    // Help uses its own top-down flag, with the same bottom-anchoring offset as
                    // the click area.
                    float helpY = bean.isHelpTopDown() ? 0f
                            : GlobalParam.usableHeight + GlobalParam.navBarHeight
                            - GlobalParam.longSide * getDensity();
                    helpY += bean.getIntDiyHelpY() * getDensity();
                    helpSprite.setPosition(helpX, helpY);
                    setHelpAction(STATE_OPEN);
                } else {
                    helpEnabled = false;
                }
            }
            bean.onDestroy();
        } catch (final Exception e) {
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(final GL10 gl, final GlCanvas canvas) {
        // The help sprite is drawn after the main one, so it appears on top.
        if (mainSprite != null) {
            mainSprite.draw(gl, canvas);
        }
        if (isReady() && helpEnabled) {
            if (helpSprite != null) {
                helpSprite.draw(gl, canvas);
            }
        }
    }

    /**
     * A key press while ready dismisses help permanently. While not ready, it only starts the
     * outro from STATE_KEEP and consumes the key.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (isReady()) {
            if (helpEnabled) {
                setHelpAction(STATE_HID);
            }
        } else {
            switch (state) {
                case STATE_KEEP:
                    setMainAction(STATE_CLOSE);
                    return true;
            }
        }
        return false;
    }

    /**
     * When not ready, every touch in STATE_KEEP is consumed, and a disabled tracker starts the
     * outro. Otherwise, touches that start in clickArea are consumed, and an idle element acts on
     * them once the tracker is disabled and not dragging. When ready, touches go to help while it
     * is enabled and loaded, and close it from STATE_KEEP.
     */
    @Override
    public final boolean onTouch(final TouchTracker tt) {
        if (!isReady()) {
            switch (state) {
                case STATE_KEEP:
                    if (tt.isDisabled()) {
                        setMainAction(STATE_CLOSE);
                    }
                    return true;
            }
            if (clickArea != null
                    && clickArea.contains(tt.getStartPos().x, tt.getStartPos().y)) {
                if (tt.isDisabled()) {
                    if (!tt.isDragging()) {
                        switch (state) {
                            case STATE_HID:
                                // With more than one page, the linked DiyDownBase is opened if
                                // set; with a single page, onLoadStart runs instead.
                                if (GlobalParam.pageCount != 1) {
                                    if (linkedElement != null) {
                                        if (linkedElement instanceof DiyDownBase) {
                                            ((DiyDownBase) linkedElement).startSlideOpen();
                                        }
                                    }
                                } else {
                                    onLoadStart();
                                }
                                break;
                        }
                    }
                }
                return true;
            }
        } else {
            if (helpEnabled) {
                if (helpSprite != null) {
                    if (helpState == STATE_KEEP) {
                        if (tt.isDisabled()) {
                            setHelpAction(STATE_CLOSE);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * clickArea is set to null, which onTouch checks before use.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (mainSprite != null) {
            mainSprite.release();
            mainSprite = null;
        }
        if (helpSprite != null) {
            helpSprite.release();
            helpSprite = null;
        }
        linkedElement = null;
        clickArea = null;
    }

}
