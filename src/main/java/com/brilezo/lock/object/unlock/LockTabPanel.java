/*
 * Runs a code-entry unlock panel: a row of scrollable slots, each showing one of several tab
 * images, whose selected item codes are compared with a code stored per group. In setup mode, when
 * no confirmed code exists, selections are only recorded and the confirm button saves them as the
 * new code; otherwise a full match calls onUnlockStart. After the unlock button fires, a second
 * mode matches the chosen item indexes against the person panel's configs to play an action
 * sprite. onLoad builds everything from the bin bean, onDraw renders the slots through a stencil
 * clip, and onTouch routes touches to the slots first, then the buttons.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnLockMimaBean;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneCodeSettings;

import javax.microedition.khronos.opengles.GL10;

/**
 * 底部弹出栏--可以有多个标签图片，但是必须有密码，根据密码来打开相应的情景文件, <br>
 * 正确的密码按图片的index输入。
 */

@SuppressLint("WrongCall")
public final class LockTabPanel extends BaseEffect {

    /**
     * Horizontal thumb margin; doubled, scaled and added to the inner height to give each slot's
     * height.
     */
    private static final float TAB_THUMB_MARGIN_H = 6.0f;

    private static final float TAB_THUMB_MARGIN = TAB_THUMB_MARGIN_H * 2;

    /**
     * Milliseconds after a saved code during which touches stay blocked before onDraw reactivates
     * the slots.
     */
    private static final long TAB_INVALID_TIME = 200;

    /**
     * Replaced by the number of tab images in onLoad.
     */
    byte maxTabs = 10;

    private float panelX;
    private float panelY;

    /* 数字按钮1～n */
    TabSlot[] tabSlots;

    /* Tab的数量 */
    private byte tabCount;

    /* Tab按钮的背景式无状态的 */
    private Sprite tabSprite;

    /* tab显示图片 */
    TabItem[] tabItems;

    /* 解锁标志按钮：such as a key,lock */
    private ButtonItem button;

    /* confirm button */
    ConfirmButton confirmButton;

    /* Tab数量 */
    byte tabNum;

    /**
     * Top-left of the tab view, used as the origin of the clip rectangle in onDraw and shifted by
     * move.
     */
    private float tabViewX;

    private float tabViewY;

    /**
     * Extra height added above and below the tab view when the stencil clip rectangle is written.
     */
    float tabViewOffHeight;

    private float tabOuterWidth;

    private float tabOuterHeight;

    float tabInnerWidth;

    float tabInnerHeight;

    float tabSlotHeight;

    /**
     * Top of the slot row, centered inside the tab view by onLoad.
     */
    float tabTop;

    float tabBottom;

    private float tabStartX;

    float tabIconWidthOff;

    /* 解锁计时，防止连点 */
    long lastUnlockTime;

    /**
     * True after the unlock button fired; slot selections then feed person-config matching instead
     * of code comparison.
     */
    boolean unlockMode;

    PersonPanel personPanel;

    private ActionLinkBean[] actionLinks;

    SoundManager soundPlayer2;

    private String openMidFile;

    /**
     * Item index chosen in each slot while in unlock mode.
     */
    byte[] enteredBytes;

    /**
     * Stored code split on commas, one two-digit item code per slot; in setup mode a fresh array
     * of nulls.
     */
    String[] expectedCodes;

    /**
     * Codes currently selected per slot; a null entry means nothing is chosen there yet.
     */
    String[] enteredCodes;

    /**
     * Selections still expected in unlock mode before the person configs are checked; set to
     * tabNum on entry.
     */
    byte remainingTabs;

    /**
     * Set when a slot takes a touch outside unlock mode; cleared in enterUnlockMode, setActive, at
     * the end of the feedback pause and when unlock mode is cancelled.
     */
    boolean pendingPress;

    private String[] soundFiles;

    byte[] soundIndex;

    /**
     * Setup mode: true when the group's guide is not marked done or no code is stored; cleared
     * once confirmCode saves a code.
     */
    boolean configInvalid;

    /**
     * Recomputed in onLoad and setActive from the preference and storage checks.
     */
    boolean networkBlocked;

    /**
     * True for TAB_INVALID_TIME after a code is saved; onTouch consumes every touch meanwhile.
     */
    boolean showingFeedback;

    public LockTabPanel(String name) {
        super(name);
        needsRedraw2 = true;
    }

    /* 某个位置选中了一张Tab图片 */
    void onTabSelected(int slot, int item) {
        // Three paths: in setup mode the selection is only recorded; with a stored code outside
        // unlock mode every slot is re-read and compared; in unlock mode the item index is
        // recorded and, once remainingTabs reaches zero, the person configs are tried.
        if (!configInvalid) {
            if (!unlockMode) {
                if (enteredCodes != null) {
                    enteredCodes[slot] = tabItems[item].code;
                }
                // compare every slot with the expected code
                boolean matched = true;
                // Every slot is refreshed from its current position, not just the one that
                // changed, and the check stops at the first empty or differing slot. Example:
                // expected {"00","02"} with slots on items 0 and 2 gives "00","02" and unlocks;
                // item 1 in the second slot stops the loop at idx 1.
                for (byte idx = 0; idx < tabNum; idx++) {
                    tabSlots[idx].updateSelection();
                    enteredCodes[idx] = tabSlots[idx].getCode();
                    final String code = enteredCodes[idx];
                    if (TextUtils.isEmpty(code) || !code.equals(expectedCodes[idx])) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    onUnlockStart();
                }
                return;
            }
            // Each selection counts down, even a repeat in the same slot, so the check runs after
            // tabNum selections in total.
            remainingTabs--;
            enteredBytes[slot] = tabItems[item].index;
            if (remainingTabs <= 0 && personPanel.configs != null) {
                final PersonPanel panel = personPanel;
                final byte[] entered = enteredBytes;
                if (entered != null) {
                    // Config layout as read here: byte 0 is the action index, byte 1 the match
                    // mode, and bytes from 2 on hold one value per slot, so the ordered check
                    // spans indexes 2 to entered.length + 1.
                    final int configLength = entered.length + 2;
                    int configIndex = 0;
                    for (byte[] config : panel.configs) {
                        if (config != null) {
                            byte matchCount = 0;
                            if (config[1] == 1) {
                                // 按顺序匹配，负数表示任意图片
                                for (byte k = 2; k < configLength; k++) {
                                    // A slot counts when the config byte is negative or equals the
                                    // item index chosen there. Example: config {1,1,0,-1} with
                                    // entered {0,5} counts 2.
                                    if (config[k] < 0 || entered[k - 2] == config[k]) {
                                        matchCount++;
                                    }
                                }
                            } else {
                                // 按位掩码匹配
                                final int mask = panel.configMasks[configIndex << 1];
                                for (byte k = 0; k < panel.owner.tabNum; k++) {
                                    // A slot counts when bit number entered[k] is already set in
                                    // the mask. Example: mask 5 (bits 0 and 2) with entered {0,2}
                                    // counts 2; with {0,1} it counts 1.
                                    if ((1 << entered[k] | mask) == mask) {
                                        matchCount++;
                                    }
                                }
                                // A partial match adds the paired extra count, so it can still
                                // reach tabNum; zero and full matches are left unchanged.
                                if (matchCount > 0 && matchCount != panel.owner.tabNum) {
                                    matchCount = (byte) (panel.configMasks[(configIndex << 1) + 1] + matchCount);
                                }
                            }
                            // The first config whose count equals tabNum ends the search whether
                            // or not it plays anything; a negative or out-of-range action index
                            // plays nothing.
                            if (matchCount == panel.owner.tabNum) {
                                final byte actionIndex = config[0];
                                if (actionIndex >= 0) {
                                    try {
                                        if (actionIndex < panel.actionFiles.length) {
                                            final String actionFile = panel.actionFiles[actionIndex];
                                            final Sprite sprite = panel.owner.loadSound(actionFile);
                                            // The previous action sprite is released before the
                                            // new one replaces it; onDraw releases it again once
                                            // it finishes.
                                            if (panel.actionSprite != null) {
                                                panel.actionSprite.release();
                                                panel.actionSprite = null;
                                            }
                                            panel.actionSprite = sprite;
                                            panel.actionSprite.setPosition(panel.x, panel.y);
                                        }
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        // Advanced for null configs too, keeping configIndex equal to the position
                        // in configs for the mask lookup.
                        configIndex++;
                    }
                }
            }
        } else if (enteredCodes != null) {
            // In setup mode the selection is only recorded for confirmCode.
            enteredCodes[slot] = tabItems[item].code;
        }
    }

    /* 确认按钮：保存新设置的密码 */
    void confirmCode() {
        // Acts only in setup mode. Builds a comma-joined string of the slot codes and saves it
        // only if every slot has a code.
        if (configInvalid) {
            String code = "";
            boolean allEmpty = true;
            // If no slot has recorded a selection, empty slots are not read back from the slots
            // and the code stays incomplete.
            for (String entered : enteredCodes) {
                if (!TextUtils.isEmpty(entered)) {
                    allEmpty = false;
                    break;
                }
            }
            boolean complete = true;
            for (byte idx = 0; idx < tabNum; idx++) {
                String slotCode = enteredCodes[idx];
                if (TextUtils.isEmpty(slotCode)) {
                    if (!allEmpty) {
                        // An unrecorded slot is read from its current position; if that yields
                        // nothing and the slot is neither scrolling nor pressed, its selection is
                        // refreshed and read again.
                        slotCode = enteredCodes[idx] = tabSlots[idx].getCode();
                        if (enteredCodes[idx] == null && !tabSlots[idx].scrolling && !tabSlots[idx].pressed) {
                            tabSlots[idx].updateSelection();
                            slotCode = enteredCodes[idx] = tabSlots[idx].getCode();
                        }
                    }
                    complete = !TextUtils.isEmpty(slotCode);
                    if (!complete) {
                        break;
                    }
                    // Each code is followed by a comma, for example "00,03,"; the trailing comma
                    // is cut before saving, giving "00,03".
                    code = code + slotCode + ",";
                } else {
                    code = code + slotCode + ",";
                }
            }
            if (complete) {
                // The new code becomes the expected code at once, the group is marked done, setup
                // mode ends and the confirm button hides.
                System.arraycopy(enteredCodes, 0, expectedCodes, 0, tabNum);
                SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
                SceneCodeSettings.saveSceneCode(code.endsWith(",") ? code.substring(0, code.length() - 1) : code,
                        getGroup());
                SceneCodeSettings.setSceneGuideOk(true, getGroup());
                settings.close();
                configInvalid = false;
                confirmButton.hide();
                // Starts the feedback pause; onDraw reactivates the slots after TAB_INVALID_TIME.
                lastUnlockTime = System.currentTimeMillis();
                showingFeedback = true;
            }
        }
    }

    // 进入解锁模式
    void enterUnlockMode() {
        // Does nothing without a person panel, since this mode only matches person configs. Arms
        // the countdown for tabNum selections and activates each slot.
        if (personPanel != null) {
            unlockMode = true;
            pendingPress = false;
            remainingTabs = tabNum;
            for (TabSlot tabSlot : tabSlots) {
                tabSlot.activate();
            }
        }
    }
    
    private void loadConfig(){
        SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
        // Setup mode also applies when the stored code is empty. A code such as "01,02,03" or
        // "01" is accepted.
        configInvalid = !settings.isSceneGuideOk(getGroup());
        // Reads the group's stored code; a non-empty value is split on commas into the expected
        // codes.
        String cde = settings.getSceneCodeGuideDefault(getGroup());
        expectedCodes = null;
        enteredCodes = null;
        if (!TextUtils.isEmpty(cde)) {
            expectedCodes = cde.split(",");
        }else{
            configInvalid = true;
        }
        // Arrays are sized by tabNum, which is still 0 on the first call from onLoad; onLoad
        // allocates them again once tabNum is read, and later calls from onShow see the loaded
        // count.
        if (configInvalid && tabNum > 0) {
            expectedCodes = new String[tabNum];
        }
        if (tabNum > 0) {
            enteredCodes = new String[tabNum];
        }
        settings.close();
    }

    @Override
    public final void onInit() {
        if (tabSlots != null) {
            for (final TabSlot tabSlot : tabSlots) {
                tabSlot.initialize();
            }
        }
    }

    @Override
    public final void move(final float dx, final float dy) {
        // Shifts the background sprite, the tab view origin, each slot's start and current x, the
        // person panel position and sprite, and both buttons' hit rectangles and sprites.
        super.move(dx, dy);
        panelX += dx;
        panelY += dy;
        tabViewX += dx;
        tabViewY += dy;
        if (tabSprite != null) {
            tabSprite.setPosition(panelX, panelY);
        }

        for (TabSlot tabSlot : tabSlots) {
            tabSlot.startX += dx;
            tabSlot.currentX += dx;
        }

        if (personPanel != null) {
            personPanel.x += dx;
            personPanel.y += dy;
            if (personPanel.actionSprite != null) {
                personPanel.actionSprite.setPosition(personPanel.x, personPanel.y);
            }
        }

        if (button != null) {
            button.move(dx, dy);
        }

        if (confirmButton != null) {
            confirmButton.move(dx, dy);
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        // Nothing is built if the bin bean cannot be loaded; an exception while building is
        // printed and leaves the panel partly built.
        final UnLockMimaBean mUnLockBean = loadBin(UnLockMimaBean.class);
        if (mUnLockBean != null) {
            try {
                loadConfig();
                // 状态栏的位置不算在按比率计算位置之内
                final float statusBarFixedH = GlobalParam.usableHeight + GlobalParam.navBarHeight
                        - (GlobalParam.longSide * GlobalParam.widthScale);

                setDensity(GlobalParam.widthScale);
                setSizeUnit(GlobalParam.widthScale);
                // 设置延时
                index = mUnLockBean.getOpendelay();

                // Open Link
                actionLinks = mUnLockBean.getOpenlinks();

                // Sound
                soundFiles = mUnLockBean.getmSoundFiles();
                soundIndex = mUnLockBean.getmSoundIdx();
                
                // True when deep night is off or no wallpaper is set, and at the same time storage
                // is not low or close sound is off.
                networkBlocked = (!FlockerPreferences.isDeepNightEnabled(FLockerApp.appContext) || !GlobalParam.isWallpaperSet)
                        && (!FlockerUtils.isLowStorage() || !FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext));
                
                // loading sound
                if (soundFiles != null) {
                    // The sound manager is acquired only when the bean lists sound files;
                    // releaseAll releases it.
                    soundPlayer2 = SoundManager.acquire();
                    soundPlayer2.loadSounds(getGroup(), soundFiles, isUseFolder(), getFolder());
                }

                panelX = mUnLockBean.getmTabX() * GlobalParam.widthScale;
                final float panelYFix = mUnLockBean.getmTabY() * GlobalParam.widthScale;
                panelY = panelYFix + (mUnLockBean.ismTabTopDown() ? 0 : statusBarFixedH);

                tabNum = mUnLockBean.getmTabNum();
                tabViewOffHeight = mUnLockBean.getmTabViewOffHt() * GlobalParam.widthScale;
                tabIconWidthOff = mUnLockBean.getmTabIWidthOff() * GlobalParam.widthScale;
                // tab view pos
                tabViewX = mUnLockBean.getmTabViewX() * GlobalParam.widthScale;
                float tabViewYFix = mUnLockBean.getmTabViewY() * GlobalParam.widthScale;
                tabViewY = tabViewYFix + (mUnLockBean.ismTabTopDown() ? 0 : statusBarFixedH);

                tabOuterWidth = mUnLockBean.getmTabOWidth() * GlobalParam.widthScale;
                tabOuterHeight = mUnLockBean.getmTabOHeight() * GlobalParam.widthScale;
                tabInnerWidth = mUnLockBean.getmTabIWidth() * GlobalParam.widthScale;
                tabInnerHeight = mUnLockBean.getmTabIHeight() * GlobalParam.widthScale;
                // Inner thumb height plus the scaled margin; with scale 1 and inner height 150 the
                // slot height is 162.
                tabSlotHeight = tabInnerHeight + (TAB_THUMB_MARGIN * GlobalParam.widthScale);

                // open command
                openMidFile = mUnLockBean.getmOpenMidFile();

                // Loading tab icons
                final String[] mTabImgs = mUnLockBean.getmTabThingsh();

                // build tab view pos
                tabTop = tabViewY + ((tabOuterHeight - tabSlotHeight) / 2);
                // tabTop centers the slot row in the outer height and tabBottom lies one slot
                // height below: outer 200 and slot 162 give tabTop = tabViewY + 19 and tabBottom =
                // tabViewY + 181.
                tabBottom = tabTop + tabSlotHeight;
                // Each slot gets an equal column of the outer width with its thumb centered in it.
                // Example: outer width 600, three slots and inner width 150 give columns of 200
                // and a first thumb at tabViewX + 25.
                tabStartX = tabViewX + (tabOuterWidth / tabNum - tabInnerWidth) / 2;

                // Expected code
                if (configInvalid) {
                    // Allocated again here because tabNum is known only now.
                    expectedCodes = new String[tabNum];
                }
                enteredCodes = new String[tabNum];
                enteredBytes = new byte[tabNum];

                if (mTabImgs != null) {
                    tabCount = (byte) mTabImgs.length;
                    tabItems = new TabItem[tabCount];
                    // loading tab and set the tab id to it ,such as
                    // 0...1...2
                    byte tabIndex = 0;
                    for (String mTab : mTabImgs) {
                        tabItems[tabIndex] = new TabItem(LockTabPanel.this, (byte) 0);
                        tabItems[tabIndex].index = tabIndex;
                        // Item codes are two digits below ten, so index 3 gives "03" and index 12
                        // gives "12"; these strings are compared with the stored code.
                        tabItems[tabIndex].code = tabIndex < 10 ? "0" + tabIndex : "" + tabIndex;
                        tabItems[tabIndex].texture = loadSimpleTexture(mTab);
                        tabIndex++;
                    }

                    // create slot
                    maxTabs = tabCount;
                    // Slots exist only when the bean lists tab images.
                    tabSlots = new TabSlot[tabNum];
                    // build the posX & show the init dig image
                    float offsetX = tabStartX;
                    byte slotIndex = 0;
                    final float slotWidth = (tabOuterWidth / tabNum);
                    pendingPress = false;
                    while (slotIndex < tabNum) {
                        tabSlots[slotIndex] = new TabSlot(LockTabPanel.this);
                        tabSlots[slotIndex].index = slotIndex;
                        tabSlots[slotIndex].startX = offsetX;
                        // Slots step right by one column: 25, 225 and 425 past tabViewX in the
                        // example above.
                        offsetX += slotWidth;
                        tabSlots[slotIndex].initPosition();
                        // Every slot starts on item 0 in both modes.
                        if (configInvalid) {
                            // reset the tab images to initial
                            // state
                            tabSlots[slotIndex].setSelection(0);
                        } else {
                            // reset the tab images to initial
                            // state
                            tabSlots[slotIndex].setSelection(0);
                        }
                        tabSlots[slotIndex].updateSelection();
                        slotIndex++;
                    }
                }

                // loading the tab
                if (!TextUtils.isEmpty(mUnLockBean.getmTabFile())) {
                    tabSprite = loadSound(mUnLockBean.getmTabFile());
                    if (tabSprite != null) {
                        tabSprite.setPosition(panelX, panelY);
                    }
                }

                if (!TextUtils.isEmpty(mUnLockBean.getmBtnFile())) {
                    // Draw position and hit rectangle are set separately; the rectangle uses the T
                    // coordinates and sizes.
                    button = new ButtonItem(LockTabPanel.this, (byte) 0);
                    button.drawX = mUnLockBean.getmBtnX() * GlobalParam.widthScale;
                    final float buttonY = mUnLockBean.getmBtnY() * GlobalParam.widthScale;
                    button.drawY = buttonY + (mUnLockBean.ismBtnTopDown() ? 0 : statusBarFixedH);

                    button.resourceName = mUnLockBean.getmBtnFile();
                    button.left = mUnLockBean.getmBtnTX() * GlobalParam.widthScale;
                    final float buttonTY = mUnLockBean.getmBtnTY() * GlobalParam.widthScale;
                    button.top = buttonTY + (mUnLockBean.ismBtnTopDown() ? 0 : statusBarFixedH);

                    button.width = mUnLockBean.getmBtnTWidth() * GlobalParam.widthScale;
                    button.height = mUnLockBean.getmBtnTHeight() * GlobalParam.widthScale;

                    button.actionNormal = mUnLockBean.getmBtnActionDef();
                    button.actionDown = mUnLockBean.getmBtnActionDown();
                    button.actionUp = mUnLockBean.getmBtnActionUp();

                    // Loading button
                    button.load();
                    // Loads the sprite and shows the normal action.
                    button.reset();
                }

                if (!TextUtils.isEmpty(mUnLockBean.getmPersionDef())) {
                    personPanel = new PersonPanel(LockTabPanel.this, (byte) 0);
                    personPanel.defaultFile = mUnLockBean.getmPersionDef();
                    personPanel.actionFiles = mUnLockBean.getmPersionFile();
                    personPanel.configs = mUnLockBean.getmPersionConfigs();
                    personPanel.parseConfigs(personPanel.configs);
                    personPanel.x = mUnLockBean.getmPersionX() * GlobalParam.widthScale;
                    final float panelY = mUnLockBean.getmPersionY() * GlobalParam.widthScale;
                    personPanel.y = panelY + (mUnLockBean.ismPersionTopDown() ? 0 : statusBarFixedH);
                    // preload default sprite
                    if (personPanel.defaultSprite == null) {
                        // The default sprite is loaded once and shown whenever no action sprite is
                        // playing.
                        personPanel.defaultSprite = personPanel.owner.loadSound(personPanel.defaultFile);
                        if (personPanel.defaultSprite != null) {
                            personPanel.defaultSprite.setPosition(personPanel.x, personPanel.y);
                        }
                    }
                }

                confirmButton = new ConfirmButton(LockTabPanel.this, (byte) 0);
                confirmButton.resourceName = mUnLockBean.getmConfirmFile();
                confirmButton.left = mUnLockBean.getmConfirmTX() * GlobalParam.widthScale;
                final float confirmY = mUnLockBean.getmConfirmTY() * GlobalParam.widthScale;
                confirmButton.top = confirmY + (mUnLockBean.ismConfirmTopDown() ? 0 : statusBarFixedH);
                confirmButton.width = mUnLockBean.getmConfirmTWidth() * GlobalParam.widthScale;
                confirmButton.height = mUnLockBean.getmConfirmTHeight() * GlobalParam.widthScale;
                confirmButton.actionNormal = mUnLockBean.getmConfirmActionDef();
                confirmButton.actionDown = mUnLockBean.getmConfirmActionDown();
                confirmButton.actionUp = mUnLockBean.getmConfirmActionUp();
                confirmButton.actionShow = mUnLockBean.getmConfirmActionShow();
                confirmButton.actionHide = mUnLockBean.getmConfirmActionHide();
                confirmButton.drawX = mUnLockBean.getmConfirmX() * GlobalParam.widthScale;
                final float confirmTY = mUnLockBean.getmConfirmY() * GlobalParam.widthScale;
                confirmButton.drawY = confirmTY + (mUnLockBean.ismConfirmTopDown() ? 0 : statusBarFixedH);

                // The confirm button's sprite is loaded here only in setup mode; setActive loads
                // it later if setup mode still holds.
                if (configInvalid) {
                    confirmButton.load();
                    confirmButton.reset();
                }

                // preload open sound file
                loadSoundPlayer(openMidFile);

                // Called once everything has been copied out of the bean.
                mUnLockBean.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDraw(final GL10 gl, final GlCanvas canvas) {

        if (tabSlots != null) {
            // set clp view
            GlCanvas.beginStencilWrite(gl);
            canvas.fillRect(gl, tabViewX, tabViewX + tabOuterWidth, tabViewY - tabViewOffHeight,
                    tabViewY + tabOuterHeight + tabViewOffHeight, 0xFF000000);
            GlCanvas.beginStencilTest(gl);
            for (final TabSlot tabSlot : tabSlots) {
                tabSlot.draw(gl, canvas);
            }
            GlCanvas.endStencil(gl);
        }

        // Draw tab item background
        if (tabSprite != null) {
            // The tab background is drawn after the slots, on top of them.
            tabSprite.draw(gl, canvas);
            tabSprite.update();
        }

        if (personPanel != null) {
            // Draw Person
            try {
                // An action sprite plays once and is released when finished, after which the
                // default sprite is drawn again; exceptions here are swallowed.
                if (personPanel.actionSprite != null) {
                    personPanel.actionSprite.draw(gl, canvas);
                    personPanel.actionSprite.update();
                    if (personPanel.actionSprite.isFinished()) {
                        personPanel.actionSprite.release();
                        personPanel.actionSprite = null;
                    }
                }else if (personPanel.defaultSprite != null) {
                    personPanel.defaultSprite.draw(gl, canvas);
                    personPanel.defaultSprite.update();
                }
            } catch (Exception e) {
            }
        }

        // Draw Lock Button
        if (button != null) {
            button.draw(gl, canvas);
        }

        // Draw Confirm Button
        if (confirmButton != null) {
            confirmButton.draw(gl, canvas);
        }

        // Ends the feedback pause once more than TAB_INVALID_TIME has passed and reactivates the
        // slots.
        if (showingFeedback) {
            final long now = System.currentTimeMillis();
            if (now - lastUnlockTime > TAB_INVALID_TIME) {
                showingFeedback = false;
                pendingPress = false;
                for (TabSlot tabSlot : tabSlots) {
                    tabSlot.activate();
                }
            }

        }

    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        // During feedback or once unlock is requested every touch is consumed; otherwise slots get
        // the touch first, then the unlock button, then the confirm button.
        boolean consume = false;
        // consume all touch events
        if (showingFeedback) {
            consume = true;
        } else if (unlockRequested) {
            // consume all touch events
            consume = true;
            // With unlock requested, a move-locked touch sets enabled.
            if (touchTracker.isMoveLocked()) {
                enabled = true;
            }
        } else {
            // let outsider touch ,such as lock button
            if (tabSlots != null) {
                // tab slot event
                consume = false;
                // The first slot that consumes the touch stops the loop.
                for (TabSlot tabSlot : tabSlots) {
                    if (tabSlot.onTouch(touchTracker)) {
                        consume = true;
                        break;
                    }
                }

                // Consume
                if (consume) {
                    // Touching a slot in unlock mode cancels it: the countdown and entered codes
                    // are cleared, slots are deactivated and those not scrolling are settled.
                    if (unlockMode) {
                        // remove the lock slot to release state
                        pendingPress = false;
                        unlockMode = false;
                        remainingTabs = 0;
                        if (enteredCodes != null) {
                            byte idx = 0;
                            while (idx < tabNum) {
                                enteredCodes[idx] = null;
                                idx++;
                            }
                        }
                        for (TabSlot tabSlot : tabSlots) {
                            tabSlot.deactivate();
                            if (!tabSlot.scrolling) {
                                tabSlot.settle();
                            }
                        }
                    } else {
                        // Outside unlock mode only pendingPress is set.
                        pendingPress = true;
                    }
                    // Returning here keeps the buttons from seeing a touch a slot took.
                    return true;
                }

            }

            // lock button
            if (button != null && button.onTouch(touchTracker)) {
                consume = true;
            } else if (confirmButton != null && confirmButton.onTouch(touchTracker)) {
                consume = true;
            }
        }
        return consume;

    }

    @Override
    public final void setActive(boolean active) {
        //update network block every active
        networkBlocked = (!FlockerPreferences.isDeepNightEnabled(FLockerApp.appContext) || !GlobalParam.isWallpaperSet)
                && (!FlockerUtils.isLowStorage() || !FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext));
        
        // Each activation starts outside unlock mode with no pending press or unlock request.
        pendingPress = false;
        unlockRequested = false;
        unlockMode = false;

        // load only fetches the sprite when it is missing, so repeated activations reuse it.
        if (configInvalid && confirmButton != null) {
            confirmButton.load();
            confirmButton.reset();
        }

        // Open link
        final ActionLinkBean[] actions = actionLinks;
        // Action links go to the state holder on each activation; onReset passes them to
        // resolveActionLinks.
        if ((getStateHolder() != null) && (actions != null)) {
            getStateHolder().applyActionLinks(actions);
        }

        // reset button
        if (button != null) {
            button.reset();
        }

        // The inherited sound player restarts only when activating, not when deactivating.
        if (soundPlayer != null && active) {
            soundPlayer.reload();
            soundPlayer.start();
        }

        //force destory action sprite
        if (personPanel != null && personPanel.actionSprite != null) {
            // A playing person action is dropped so the default sprite shows on the next draw.
            personPanel.actionSprite.release();
            personPanel.actionSprite = null;
        }

    }

    @Override
    protected final void updateState() {
    }

    @Override
    protected final void onReset() {
        if (actionLinks != null) {
            final ActionLinkBean[] actions = actionLinks;
            if ((getStateHolder() != null) && (actions != null)) {
                getStateHolder().resolveActionLinks(actions);
            }
        }
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
        // re-calculate left & top
        final PointF anchorXY = computeAnchoredPoint(getOffsetX(), getOffsetY(), getAnchor(),
                getWidth(), getHeight());
        // Left and top come from the anchored point of the current offset, anchor and size.
        setLeft(anchorXY.x);
        setTop(anchorXY.y);
    }

    @Override
    public final void onShow() {
        // Re-reads the stored code and setup state each time the panel is shown.
        loadConfig();
    }

    @Override
    public final void onPostDraw() {
        // Reactivates, then clears each entered code and returns each slot to item 0.
        setActive(true);
        // rebuil the state
        byte state_jx = 0;
        while (state_jx < tabNum) {
            // reset the entered code
            enteredCodes[state_jx] = null;
            if (tabSlots != null && tabSlots[state_jx] != null) {
                if (configInvalid) {
                    tabSlots[state_jx].reset();
                    // reset the dig images to initial
                    // state
                    tabSlots[state_jx].setSelection(0);
                    tabSlots[state_jx].updateSelection();
                } else {
                    tabSlots[state_jx].reset();
                    PackageUtils.parseInt(expectedCodes[state_jx], -1);
                    // reset the dig images to initial
                    // state
                    tabSlots[state_jx].setSelection(0);
                    tabSlots[state_jx].updateSelection();
                }
            }
            state_jx++;
        }

    }

    @Override
    public final void releaseAll() {
        // Releases slot, texture, sound and sprite resources; both buttons release their sprites
        // but stay assigned. Any exception is swallowed.
        try {
            super.releaseAll();
            if (tabSlots != null) {
                for (TabSlot tabSlot : tabSlots) {
                    tabSlot.release();
                }
                tabSlots = null;
            }

            enteredBytes = null;
            expectedCodes = null;

            if (tabItems != null) {
                for (TabItem tabItem : tabItems) {
                    tabItem.code = null;
                    if (tabItem.texture != null) {
                        tabItem.texture.recycle();
                        tabItem.texture = null;
                    }
                }
                tabItems = null;
            }

            if (soundPlayer2 != null) {
                soundPlayer2.release();
                soundPlayer2 = null;
            }

            if (personPanel != null) {
                personPanel.configs = null;
                personPanel.actionFiles = null;
                if (personPanel.defaultSprite != null) {
                    personPanel.defaultSprite.release();
                    personPanel.defaultSprite = null;
                }
                if (personPanel.actionSprite != null) {
                    personPanel.actionSprite.release();
                    personPanel.actionSprite = null;
                }
            }


            if (tabSprite != null) {
                tabSprite.release();
                tabSprite = null;
            }

            if (button != null) {
                button.release();
            }

            if (confirmButton != null) {
                confirmButton.release();
            }
        } catch (Exception e) {
        }
    }

}
