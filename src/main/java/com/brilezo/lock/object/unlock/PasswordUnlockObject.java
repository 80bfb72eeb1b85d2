/*
 * Runs a keypad unlock screen. Key sprites report each press through onProgress, which appends the
 * key's index to a comma-separated input string and compares it with the stored code once enough
 * keys are in. When no code is stored, the same keys run a set-up flow instead: a tip sprite steps
 * through numbered states via setState, a counter shows entered and required digits, a first entry
 * is captured, and a matching second entry is saved through SceneCodeSettings. onLoad builds every
 * sprite, hit rectangle and sound from an UnlockKeyBoardBean; onInit advances tip states and a
 * failure timer; onTouch routes touches to the confirm and cancel areas, keys and back buttons;
 * onDraw paints them. Results fan out through playResultAction to key and hint sprites, sounds and
 * randomly chosen action links.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.text.TextLabel;
import com.taltenia.sprite.anim.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnlockKeyBoardBean;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ProgressCallback;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.SceneCodeSettings;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as the ProgressCallback of every key handler it creates, so all key presses funnel into
 * onProgress.
 */
public final class PasswordUnlockObject extends BaseEffect implements ProgressCallback {

    /**
     * Set when the stored code is matched; onTouch then ignores all input until setActive clears
     * it.
     */
    private boolean unlocked;

    /**
     * Tip animation step from 0 to 10, written only through setState so the matching tip action
     * always plays.
     */
    private byte state;

    /**
     * The five counter labels drawn in this order: entered tens, entered ones, slash, required
     * tens, required ones.
     */
    private TextLabel digitOnes;
    private TextLabel digitTens;
    private TextLabel slash;
    private TextLabel lengthOnes;
    private TextLabel lengthTens;

    /**
     * Configured key count that captures a new code during set-up. onProgress has a local of the
     * same name, which counts the entries in the stored code.
     */
    private int passwordLength;
    /**
     * Entries needed before the confirm area is offered (state 7) or the cancel press shows its
     * "can confirm" form (state 9).
     */
    private int minPasswordLength;

    /**
     * Keys entered since the last reset; also used as the index of the next hint to light.
     */
    private int inputCount;

    /**
     * Set-up tip sprite; its confirm and cancel hit areas are positioned relative to it.
     */
    private Sprite tip;
    /**
     * Key templates, one per resource file; keys copy from these by id and never draw them
     * directly.
     */
    private ClickCounter[] resourceItems;
    /**
     * Live keys placed on screen; each one holds a copy of a template from resourceItems.
     */
    private SlideTouchHandler[] resourceClicks;
    /**
     * Hint templates, one per show-password file, copied into passwordHints.
     */
    private SlideSprite[] passwordShows;
    /**
     * Per-entry indicators; hint i lights on the (i+1)th key press.
     */
    private SlideFrameHandler[] passwordHints;

    /**
     * Stored code as comma-separated key indices. During set-up it temporarily holds the first
     * entry before it is confirmed and saved.
     */
    private String password;
    /**
     * True while no code is stored; switches onProgress, onTouch, onInit and onDraw into set-up
     * behaviour.
     */
    private boolean settingPassword;
    /**
     * True while the back help sprite is shown after set-up; while set, it swallows every touch.
     */
    private boolean backActive;
    private FrameLinkCallback listener;
    /**
     * Draw origin of the counter, in screen pixels after anchoring in onLoad.
     */
    private float numberX;
    private float numberY;
    private float numberSpacing;
    /**
     * Reset at the start of each onTouch and set by whichever handler consumes the event; it
     * becomes the return value.
     */
    private boolean touched;
    /**
     * Hit areas for the tip's confirm and cancel controls, offset from the tip position.
     */
    private RectF confirmRect = new RectF();
    private RectF cancelRect = new RectF();
    /**
     * Milliseconds after a backspace before the partial entry counts as a failed attempt; -1
     * disables the timer.
     */
    private int failTimeout;
    /**
     * Start of the failure timer; 0 means the timer is not running. reset and finishAttempt clear
     * it.
     */
    long failStartTime;

    /**
     * Help sprite shown once set-up ends; backActive is only set when this loaded.
     */
    private Sprite backHelp;

    /**
     * Back buttons whose extraFrame picks their function in onTouch: 0 clears the entry, 1 deletes
     * the last key.
     */
    private TipButton[] backItems;

    private Paint numberPaint;

    private UnlockKeyBoardBean config;

    // Comma-separated indices of the keys entered so far.
    private StringBuilder input = new StringBuilder();

    private int numberAnchor;

    /**
     * Index of the success link list last applied, so setActive removes the same links; stays 0
     * until a success fires.
     */
    private int successLinkIndex;

    /**
     * Key sound pool; it is created in onLoad only when at least one key has a sound path, so it
     * can be null.
     */
    SoundManager soundQueue;

    /**
     * Width of the whole five-label counter, used to anchor it.
     */
    private float numberWidth;

    /**
     * Player for the failure sound; null when the config gives no fail sound path.
     */
    private MusicPlayer failSound;

    public PasswordUnlockObject(String effectName, FrameLinkCallback listener) {
        super(effectName);
        needsRedraw2 = true;
        this.listener = listener;
    }

    /**
     * Stores the new state and plays the tip action tied to it: 0 show, 1 show-to-first, 2 first,
     * 3 first-to-real, 4 real-to-first, 5 real, 6 hide, and 7 to 10 the confirm and cancel press
     * actions. Without a tip sprite only the number changes.
     */
    private void setState(byte state) {
        this.state = state;
        if (tip != null) {
            switch (this.state) {
                case 0:
                    tip.playAction(config.getTipShowAction());
                    break;
                case 1:
                    tip.playAction(config.getTipShowToFirstAction());
                    break;
                case 2:
                    tip.playAction(config.getTipFirstAction());
                    break;
                case 3:
                    tip.playAction(config.getTipFirstToRealAction());
                    break;
                case 4:
                    tip.playAction(config.getTipRealToFirst());
                    break;
                case 5:
                    tip.playAction(config.getTipRealAction());
                    break;
                case 6:
                    tip.playAction(config.getTipHideAction());
                    break;
                case 7:
                    tip.playAction(config.getTipCanClickConfirmAction());
                    break;
                case 8:
                    tip.playAction(config.getTipClickConfirmAction());
                    break;
                case 9:
                    tip.playAction(config.getTipClickCancelAction());
                    break;
                case 10:
                    tip.playAction(config.getTipNotClickConfirmClickCancelAction());
                    break;
            }
        }
    }

    // Plays the key sound at the given index when sounds are enabled.
    static void playClickSound(PasswordUnlockObject owner, int soundIndex) {
        // Any exception from the sound pool is printed and swallowed, so a sound failure never
        // interrupts key handling.
        try {
            if (FlockerPreferences.isSoundEnabled() && owner.soundQueue != null) {
                owner.soundQueue.playById(soundIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the failure sound if sound is enabled and a fail sound was loaded; exceptions are
     * printed and swallowed.
     */
    private void playFailSound() {
        try {
            if (FlockerPreferences.isSoundEnabled() && failSound != null) {
                failSound.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input, so callers treat a missing string as zero entries.
     */
    private static String[] splitComma(String wallpaper) {
        return wallpaper != null ? wallpaper.split(",") : null;
    }

    /**
     * Sets every non-null hint to the same state: 0 clears it, 1 lights it, 2 shows success and 3
     * shows an error.
     */
    private void notifyPasswordHints(byte state) {
        if (passwordHints != null) {
            for (SlideFrameHandler item : passwordHints) {
                if (item != null) {
                    item.setState(state);
                }
            }
        }
    }

    /**
     * Clears the entry: count, counter text, input string and failure timer. With pwd true it also
     * clears the hints and resets each key's slide; reset(false) leaves the hints and keys showing
     * the result that playResultAction just set.
     */
    private void reset(boolean pwd) {
        inputCount = 0;
        updateCountDisplay();

        // The input builder is reused, so it is emptied in place rather than replaced.
        input.delete(0, input.length());
        failStartTime = 0;

        if (pwd) {
            notifyPasswordHints((byte) 0);
            if (resourceClicks != null) {
                for (SlideTouchHandler click : resourceClicks) {
                    SlideTouchHandler.resetSlide(click);
                }
            }
        }
    }

    /**
     * Shows an outcome: keys play success or end their slide, hints switch to success (2) or error
     * (3), and one random action link list from the config's success or fail lists is resolved
     * through the state holder.
     */
    private void playResultAction(boolean success) {
        if (resourceClicks != null) {
            for (SlideTouchHandler click : resourceClicks) {
                if (success) {
                    click.showSuccess();
                } else {
                    click.endSlide();
                }
            }
        }

        // The hints get their result state here even though reset(false) runs afterwards, because
        // that reset does not touch the hints.
        notifyPasswordHints(success ? (byte) 2 : (byte) 3);

        if (config != null) {
            List<ActionLinkBean[]> actionLinks = null;

            if (success) {
                actionLinks = config.getListSuccessActionLink();
            } else {
                actionLinks = config.getListFailActionLink();
            }

            if (actionLinks != null && actionLinks.size() != 0) {
                // A chosen success list index is kept so setActive can remove the same links later.
                int linkIndex = PackageUtils.randomInt(actionLinks.size());
                if (success) {
                    successLinkIndex = linkIndex;
                }

                // A null entry in the chosen list is skipped rather than resolved.
                ActionLinkBean[] link = actionLinks.get(linkIndex);

                if (getStateHolder() != null && link != null) {
                    getStateHolder().resolveActionLinks(link);
                }
            }
        }
    }

    /**
     * Ends a real unlock attempt. The timer is cleared first so onInit cannot fire a second
     * failure. Success starts the unlock through onUnlockStart and failure plays the fail sound.
     */
    private void finishAttempt(boolean success) {
        failStartTime = 0;
        playResultAction(success);
        if (success) {
            onUnlockStart();
        } else {
            playFailSound();
        }
    }

    /**
     * Splits inputCount into two digits; for example 12 shows "1" and "2". At 100 or more the tens
     * label holds several digits, so 105 shows "10" and "5".
     */
    private void updateCountDisplay() {
        digitOnes.setText(String.valueOf(inputCount % 10), numberPaint);
        digitTens.setText(String.valueOf(inputCount / 10), numberPaint);
    }

    /**
     * Called in a per-object update path. In set-up it waits for each transitional tip animation
     * to finish before moving on; otherwise it checks the failure timer.
     */
    @Override
    public final void onInit() {
        // Transitions 0 to 1 to 2 play the intro, 3 to 5 moves to the re-entry prompt, and 4 to 2
        // returns to the first prompt after a mismatch; other states wait for input.
        if (settingPassword && tip != null) {
            switch (state) {
                case 0:
                    if (tip.isFinished()) {
                        setState((byte) 1);
                    }
                    break;

                case 1:
                    if (tip.isFinished()) {
                        setState((byte) 2);
                    }
                    break;

                case 3:
                    if (tip.isFinished()) {
                        setState((byte) 5);
                    }
                    break;

                case 4:
                    if (tip.isFinished()) {
                        setState((byte) 2);
                    }
                    break;

                // When the hide animation ends, set-up mode is over and the help overlay appears
                // if a help sprite loaded.
                case 6:
                    if (tip.isFinished()) {
                        settingPassword = false;
                        backActive = backHelp != null;
                    }
                    break;
            }
            // The tip animation is advanced here every call, and isFinished is checked before this
            // update.
            tip.update();
        } else if (failTimeout != -1 && failStartTime != 0
                && System.currentTimeMillis() - failStartTime >= failTimeout) {
            // For example, with failTimeout 3000, a backspace at time T leaves a partial entry,
            // and at T+3000 it fails as a wrong attempt and is cleared.
            finishAttempt(false);
            reset(false);
        }
    }

    /**
     * Receives the index of each pressed key. It records the index, then either drives the set-up
     * steps or, with a stored code, checks the entry once it is long enough.
     */
    @Override
    public final void onProgress(int index) {
        if (passwordHints != null) {
            // Lights the hint for this press before the count grows, so the third press lights
            // hint 2. There must be at least as many hints as entries made between resets.
            passwordHints[inputCount].setState((byte) 1);
        }

        // Incremented before the comparisons below, so inputCount already includes this key.
        inputCount++;

        if (input.length() != 0) {
            input.append(",").append(index);
        } else {
            input.append(index);
        }

        int inputLength = 0;
        int passwordLength = 0;

        // Entry counts come from splitting the strings, so multi-digit key indices count as one
        // entry each: "3,12,4" is 3 entries.
        String[] inputArray = (input == null) ? null : splitComma(input.toString());
        if (inputArray != null) {
            inputLength = inputArray.length;
        }

        // Local passwordLength here is the number of entries in the stored or first-entry code,
        // not the configured field.
        String[] passwordArray = (password == null) ? null : splitComma(password.toString());
        if (passwordArray != null) {
            passwordLength = passwordArray.length;
        }

        // The counter updates only in set-up mode, since it is drawn only then.
        if (settingPassword) {
            updateCountDisplay();

            switch (state) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                    // First-entry states. With min 4 and length 6, presses 1 to 3 keep state 2,
                    // press 4 switches to 7 so confirm can be pressed, and press 6 captures the
                    // code automatically.
                    if (inputCount >= minPasswordLength) {
                        setState((byte) 7);
                    } else {
                        setState((byte) 2);
                    }

                    // Compares the configured length (this.passwordLength), not the local count,
                    // so reaching it always captures the entry even if confirm was never pressed.
                    if (this.passwordLength == inputLength) {
                        setState((byte) 3);
                        // The first entry is held only in memory; reset(true) clears the keys and
                        // hints so the user can type it again from the start.
                        password = input.toString();
                        reset(true);
                    }
                    break;

                case 4:
                case 5:
                    // Re-entry states compare once the new entry has as many entries as the first
                    // one. If the first entry was confirmed early at 4 keys, the check happens
                    // after 4 keys.
                    if (passwordLength == inputLength) {
                        if (password.equals(input.toString())) {
                            // A matching second entry is written through SceneCodeSettings under
                            // this object's group, which ends set-up through the hide state.
                            SceneCodeSettings settings = new SceneCodeSettings(
                                    FLockerApp.appContext);
                            SceneCodeSettings.setSceneCodeGuide(password, getGroup());
                            settings.close();

                            setState((byte) 6);
                            playResultAction(true);
                            reset(false);
                            playSound();
                        } else {
                            // On a mismatch the tip returns toward the first prompt (state 4, then
                            // 2 in onInit), so the next full entry replaces the remembered first
                            // entry.
                            setState((byte) 4);
                            playResultAction(false);
                            reset(false);
                            playFailSound();
                        }
                    }
                    break;
            }

        }

        else {
            // With no stored code outside set-up, the press is recorded but nothing is compared.
            if (TextUtils.isEmpty(password)) {
                return;
            }

            // The check runs as soon as the entry reaches the stored entry count. With "3,1,4"
            // stored, input "3,1" waits and "3,1,4" unlocks, while any other three entries fail.
            if (passwordLength <= inputLength) {
                if (password.equals(input.toString())) {
                    unlocked = true;
                    finishAttempt(true);
                } else {
                    finishAttempt(false);
                }

                // The entry is cleared after either outcome so the next attempt starts empty;
                // hints keep their result state.
                reset(false);
            }
        }
    }

    /**
     * Reads the config and builds all parts in a fixed order: tip and hit areas, counter labels,
     * key and hint templates and their copies, sounds, then back help and buttons. Any exception
     * stops loading at that point and is printed, leaving the later parts null.
     */
    @Override
    public final void onLoad(GL10 gl) {
        config = loadBin(UnlockKeyBoardBean.class);

        try {
            if (config != null) {
                // Offset added to y for elements whose top-down flag is false: usableHeight plus
                // navBarHeight minus longSide scaled by density.
                float yFlip = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide
                        * getDensity();

                SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);

                // An empty result means no code is saved yet, which puts the object in set-up
                // mode.
                password = settings.getIntByKey(GlobalParam.pageCount);

                settingPassword = TextUtils.isEmpty(password);

                settings.close();

                index = config.getIntOpendelay();

                float tipX = config.getTipX() * getDensity();
                float tipY = config.getTipY() * getDensity();
                // Tip coordinates are config units times density; without the top-down flag the
                // yFlip offset is added.
                if (!config.isTipTopDown()) {
                    tipY += yFlip;
                }

                tip = loadSound(config.getTipFileName());
                if (tip != null) {
                    tip.setPosition(tipX, tipY);

                    // In set-up the tip starts on its show action at once; setState also sets
                    // state 0, so onInit begins the intro chain.
                    if (settingPassword) {
                        tip.playAction(config.getTipShowAction());

                        setState((byte) 0);
                    }

                    // For example, with tip at (100, 500), click offset (20, 40), size (80, 30)
                    // and density 2, the confirm area spans x 140 to 300 and y 580 to 640.
                    float confirmX = tipX + config.getTipConfirmClickX()
                            * getDensity();
                    float confirmY = tipY + config.getTipConfirmClickY()
                            * getDensity();
                    float confirmX2 = confirmX + config.getTipConfirmClickWidth()
                            * getDensity();
                    float confirmY2 = confirmY
                            + config.getTipConfirmClickHeight() * getDensity();
                    confirmRect.set(confirmX, confirmY,
                            confirmX2, confirmY2);

                    float cancelX = tipX + config.getTipCancelClickX()
                            * getDensity();
                    float cancelY = tipY + config.getTipCancelClickY()
                            * getDensity();
                    float cancelX2 = cancelX + config.getTipCancelClickWidth()
                            * getDensity();
                    float cancelY2 = cancelY
                            + config.getTipCancelClickHeight() * getDensity();
                    cancelRect.set(cancelX, cancelY,
                            cancelX2, cancelY2);
                }

                passwordLength = config.getIntPassWordLenth();
                minPasswordLength = config.getIntpassWordMinLenth();

                // -1 here turns off the backspace failure timer in onInit.
                failTimeout = config.getFailTimeOut();

                numberPaint = DrawUtil.createDefaultPaint(
                        config.getIntTipNumberColor(), config.getIntTipNumberTextSize(), false, false);

                // Spacing and the counter origin are scaled by density; the origin is relative to
                // the tip, like the hit areas.
                numberSpacing = config.getIntTipNumberScape() * getDensity();
                numberX = tipX + config.getIntTipNumberX() * getDensity();
                numberY = tipY + config.getIntTipNumberY() * getDensity();
                numberAnchor = config.getIntTipNumberAnthor();

                // The ones label is created while inputCount is 0, and its width of one digit sets
                // the width unit for the whole counter.
                digitOnes = new TextLabel();
                digitOnes.setText(String.valueOf(inputCount % 10), numberPaint);
                numberWidth = digitOnes.getWidth();

                digitTens = new TextLabel();
                digitTens.setText(String.valueOf(inputCount / 10), numberPaint);

                slash = new TextLabel();
                slash.setText("/", numberPaint);

                lengthOnes = new TextLabel();
                lengthOnes.setText(String.valueOf(passwordLength % 10), numberPaint);

                lengthTens = new TextLabel();
                lengthTens.setText(String.valueOf(passwordLength / 10), numberPaint);

                // Treats all five labels as one digit wide; for example, a digit width of 20 and
                // spacing 4 give 5*20 + 4*4 = 116.
                numberWidth = numberWidth * 5 + numberSpacing * 4;

                // computeAnchoredPoint gets the block width, label height and configured anchor,
                // and its point becomes the counter's draw origin.
                PointF anthor = computeAnchoredPoint(numberX, numberY, numberAnchor, numberWidth, lengthTens.getHeight());
                numberX = anthor.x;
                numberY = anthor.y;

                // Every per-resource config array is indexed by the same i, so each must have at
                // least as many entries as there are file names.
                String[] fileNames = config.getResourcesFileName();
                if (fileNames != null) {
                    int length = fileNames.length;

                    resourceItems = new ClickCounter[length];

                    for (int i = 0; i < length; i++) {
                        resourceItems[i] = new ClickCounter(this);

                        resourceItems[i].sprite = loadSound(fileNames[i]);

                        resourceItems[i].clickTop = config.getResourcesClickRectTop()[i] * getDensity();

                        resourceItems[i].clickLeft = config.getResourcesClickRectLeft()[i]
                                * getDensity();
                        resourceItems[i].clickWidth = config.getResourcesClickRectWidth()[i] * getDensity();

                        resourceItems[i].clickHeight = config.getResourcesClickRectHeight()[i]
                                * getDensity();

                        resourceItems[i].defAction = config.getResourcesDefAction()[i];

                        resourceItems[i].toClickAction = config.getResourcesToClickAction()[i];

                        resourceItems[i].clickAction = config.getResourcesClickAction()[i];

                        resourceItems[i].clickToDefAction = config.getResourcesClickToDefAction()[i];

                        resourceItems[i].clickSuccessAction = config.getResourcesClickSuccessAction()[i];

                        resourceItems[i].clickFailAction = config.getResourcesClickFailAction()[i];

                        resourceItems[i].notClickSuccessAction = config.getResourcesNotClickSucessAction()[i];

                        resourceItems[i].notClickFailAction = config.getResourcesNotClickFailAction()[i];

                        resourceItems[i].repeat = config.getIsResourcesRepeat()[i];
                    }
                }

                // Hint templates follow the same pattern; their action arrays must match the
                // number of file names.
                String[] keyboards = config.getShowPassWordFileName();
                if (keyboards != null && keyboards.length != 0) {
                    int length = keyboards.length;

                    passwordShows = new SlideSprite[length];

                    for (int i = 0; i < length; i++) {
                        passwordShows[i] = new SlideSprite(this);

                        passwordShows[i].sprite = loadSound(keyboards[i]);

                        passwordShows[i].defAction = config.getShowPassWordDefAction()[i];

                        passwordShows[i].showAction = config.getShowPassWordShowAction()[i];

                        passwordShows[i].successAction = config.getShowPassWordSuccessAction()[i];

                        passwordShows[i].errorAction = config.getShowPassWordErrorAction()[i];
                    }

                    // Each id picks a template by index into passwordShows, so ids must lie
                    // between 0 and the number of show-password files minus 1.
                    if (config.getShowPassWordId() != null
                            && config.getShowPassWordId().length != 0) {
                        int indicatorLength = config.getShowPassWordId().length;

                        passwordHints = new SlideFrameHandler[indicatorLength];

                        for (int i = 0; i < indicatorLength; i++) {
                            passwordHints[i] = new SlideFrameHandler(this);

                            // Each hint gets its own copy of the referenced template.
                            SlideSprite source = passwordShows[config.getShowPassWordId()[i]];
                            SlideSprite copy = new SlideSprite(passwordHints[i].owner);
                            copy.sprite = new Sprite();
                            copy.sprite.copyFrom(source.sprite);
                            copy.defAction = source.defAction;
                            copy.showAction = source.showAction;
                            copy.successAction = source.successAction;
                            copy.errorAction = source.errorAction;
                            passwordHints[i].style = copy;

                            passwordHints[i].x = config.getShowPassWordX()[i] * getDensity();

                            passwordHints[i].y = config.getShowPassWordY()[i] * getDensity();

                            // The top-down flag is passed to the hint handler, which applies the
                            // position in initFrame.
                            passwordHints[i].fixedPosition = config.getIsShowPassWordTopDown()[i];

                            SlideFrameHandler.initFrame(passwordHints[i]);
                        }
                    }
                }

                // The success sound path goes to the inherited sound player; playSound and
                // setActive use that player.
                loadSoundPlayer(config.getSuccessSoundPath());

                // The fail sound is loaded separately and guarded by its own try, so a bad path
                // leaves failSound null without stopping the rest of onLoad.
                String effectSound = config.getFailSoundPath();
                try {
                    if (!TextUtils.isEmpty(effectSound)) {
                        failSound = new MusicPlayer(isUseFolder());
                        String defaultPath = resolveAssetPath(getGroup(), effectSound);
                        failSound.load(defaultPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each key id picks a template from resourceItems; the key then gets its own
                // sprite copy and action names so its animation state is separate.
                int[] keyIds = config.getResourcesId();
                if (keyIds != null) {
                    int keyLength = keyIds.length;

                    resourceClicks = new SlideTouchHandler[keyLength];

                    List<String> keysounds = new ArrayList<String>();
                    int families = 0;

                    for (int i = 0; i < keyLength; i++) {
                        resourceClicks[i] = new SlideTouchHandler(this);

                        // Each key gets its own copy of the referenced template.
                        ClickCounter source = resourceItems[keyIds[i]];
                        ClickCounter copy = new ClickCounter(resourceClicks[i].owner);
                        copy.sprite = new Sprite();
                        copy.sprite.copyFrom(source.sprite);
                        copy.clickTop = source.clickTop;
                        copy.clickLeft = source.clickLeft;
                        copy.clickWidth = source.clickWidth;
                        copy.clickHeight = source.clickHeight;
                        copy.defAction = source.defAction;
                        copy.toClickAction = source.toClickAction;
                        copy.clickAction = source.clickAction;
                        copy.clickToDefAction = source.clickToDefAction;
                        copy.clickSuccessAction = source.clickSuccessAction;
                        copy.clickFailAction = source.clickFailAction;
                        copy.notClickSuccessAction = source.notClickSuccessAction;
                        copy.notClickFailAction = source.notClickFailAction;
                        copy.repeat = source.repeat;
                        resourceClicks[i].style = copy;

                        resourceClicks[i].x = config.getResourcesX()[i] * getDensity();

                        resourceClicks[i].y = config.getResourcesY()[i] * getDensity();

                        resourceClicks[i].fixedPosition = config.getIsResourcesTopDown()[i];

                        // slideId is the key's position in resourceClicks; backspace in onTouch
                        // matches the parsed last entry against it.
                        resourceClicks[i].slideId = i;

                        // Only keys with a non-empty sound path get a sound index, counted
                        // densely. For paths "a", "", "b", key 0 gets index 0 and key 2 gets index
                        // 1.
                        String keyvolume = config.getResourcesClickMediaPath()[i];

                        if (!TextUtils.isEmpty(keyvolume)) {
                            keysounds.add(keyvolume);
                            resourceClicks[i].index = families;
                            families++;
                        }

                        // Registers this object so the key's progress reports arrive in
                        // onProgress.
                        resourceClicks[i].listener = this;

                        SlideTouchHandler.initSlide(resourceClicks[i]);
                    }

                    // The pool is acquired and filled only when at least one key has a sound;
                    // otherwise soundQueue stays null and key sounds are skipped.
                    if (keysounds.size() != 0) {
                        int length = keysounds.size();
                        String[] climateSound = new String[length];

                        for (int i = 0; i < length; i++) {
                            climateSound[i] = keysounds.get(i);
                        }

                        soundQueue = SoundManager.acquire();

                        soundQueue.loadSounds(getGroup(), climateSound, isUseFolder(), getFolder());
                    }
                }

                // Back help and back buttons are built only when a help file name is set, so
                // without one neither exists.
                String helpFileName = config.getBackHelpFileName();
                if (!TextUtils.isEmpty(helpFileName)) {
                    boolean backTopDown = config.isBackTopDown();

                    backHelp = loadSound(helpFileName);

                    float helpX = config.getBackHelpX()
                            * getDensity();
                    float helpY = config.getBackHelpY()
                            * getDensity();
                    // The shared backTopDown flag decides whether the help and every back button
                    // get the yFlip offset.
                    if (!backTopDown) {
                        helpY += yFlip;
                    }

                    if (backHelp != null) {
                        backHelp.setPosition(helpX, helpY);
                    }

                    String[] backNames = config.getBackFileName();
                    if (backNames != null && backNames.length != 0) {
                        int total = backNames.length;
                        backItems = new TipButton[total];

                        for (int i = 0; i < total; i++) {
                            backItems[i] = new TipButton(this);
                            backItems[i].sprite = loadSound(config.getBackFileName()[i]);
                            float backX = config.getBackX()[i] * getDensity();
                            float backY = config.getBackY()[i] * getDensity();
                            if (!backTopDown) {
                                backY += yFlip;
                            }

                            backItems[i].sprite.setPosition(backX, backY);
                            // Each button's hit area is offset from its own sprite position and
                            // scaled by density.
                            float backClickX = backX + config.getBackClickRectLeft()[i] * getDensity();
                            float backClickY = backY + config.getBackClickRectTop()[i] * getDensity();
                            float backClickWidth = config.getBackClickRectWidth()[i] * getDensity();
                            float backClickHeight = config.getBackClickRectHeight()[i] * getDensity();

                            backItems[i].clickRect = new RectF(backClickX, backClickY,
                                    backClickX + backClickWidth, backClickY + backClickHeight);

                            // Buttons start in state 0 before their action names are assigned.
                            backItems[i].setState((byte) 0);

                            backItems[i].defAction = config.getBackDefAction()[i];

                            backItems[i].toClickAction = config.getBackToClickAction()[i];

                            backItems[i].clickAction = config.getBackClickAction()[i];

                            backItems[i].clickToDefAction = config.getBackClickToDefAction()[i];

                            // Function code read by onTouch: 0 clears the whole entry, 1 deletes
                            // the last key; other values only fire the click.
                            backItems[i].extraFrame = config.getBackFunctionMode()[i];
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints keys, hints and back buttons first, then the set-up tip and counter, then the help
     * overlay on top.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (resourceClicks != null) {
            for (SlideTouchHandler slide : resourceClicks) {
                SlideTouchHandler.drawSlide(slide, gl, canvas);
            }
        }

        if (passwordHints != null) {
            for (SlideFrameHandler slide : passwordHints) {
                SlideFrameHandler.drawFrame(slide, gl, canvas);
            }
        }

        if (backItems != null) {
            for (TipButton back : backItems) {
                back.draw(gl, canvas);
            }
        }

        // The tip and counter are drawn only during set-up; once set-up ends they disappear.
        if (settingPassword && tip != null) {
            tip.draw(gl, canvas);

            // The counter is shown only in the first-entry prompt and its confirm and cancel
            // states, not during the intro, transitions or re-entry.
            switch (state) {
                case 2:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Labels are laid out left to right, each moved by its width plus spacing.
                    // With 5 entered and length 6 the counter reads "0 5 / 0 6".
                    float x = numberX;
                    if (digitTens != null) {
                        digitTens.draw(gl, canvas, x, numberY);
                        x += numberSpacing
                                + digitTens.getWidth();
                    }

                    if (digitOnes != null) {
                        digitOnes.draw(gl, canvas, x, numberY);
                        x += numberSpacing
                                + digitOnes.getWidth();
                    }

                    if (slash != null) {
                        slash.draw(gl, canvas, x, numberY);
                        x += numberSpacing
                                + slash.getWidth();
                    }

                    if (lengthTens != null) {
                        lengthTens.draw(gl, canvas, x, numberY);
                        x += numberSpacing
                                + lengthTens.getWidth();
                    }

                    if (lengthOnes != null) {
                        lengthOnes.draw(gl, canvas, x, numberY);
                    }

                    break;
            }
        }

        // The help animation is advanced here in draw, since onInit stops updating the tip once
        // set-up ends.
        if (backActive) {
            if (backHelp != null) {
                backHelp.draw(gl, canvas);
                backHelp.update();
            }
        }
    }

    /**
     * Gives touches to set-up controls first, then to every key and back button. Returns true when
     * something consumed the event.
     */
    @Override
    public final boolean onTouch(TouchTracker event) {
        touched = false;
        // After a successful unlock all touches pass through until setActive clears the flag.
        if (unlocked) {
            return false;
        }

        // The help overlay swallows every touch; a touch whose isDisabled is true hides it.
        if (backActive) {
            if (event.isDisabled()) {
                backActive = false;
            }
            return true;
        }

        if (settingPassword) {
            switch (state) {
                // Confirm area. Pressing inside highlights it (state 8), a release inside while
                // highlighted captures the current entry as the first code, and a cancel reverts
                // to state 7.
                case 7:
                case 8:
                    if (confirmRect != null && confirmRect.contains(
                            event.getCurPos().x, event.getCurPos().y)) {
                        // A release counts only when it follows a press that reached state 8, so a
                        // finger that slides in and lifts does not commit.
                        if (event.isDisabled() && !event.isCanceled()) {
                            if (state == 8) {
                                setState((byte) 3);
                                password = input.toString();
                                reset(true);
                            }
                        }

                        else if (event.isCanceled()) {
                            // Cancel events inside the area undo the highlight.
                            if (state == 8) {
                                setState((byte) 7);
                            }
                        }

                        else {
                            // Any other event inside, such as a press or move, highlights confirm
                            // and marks the touch as consumed.
                            touched = true;
                            setState((byte) 8);
                        }
                    }
                    break;
            }

            // Runs after the confirm switch and sees any state it just set, so a confirm press
            // (state 8) skips the cancel checks.
            switch (state) {
                case 2:
                case 7:
                case 9:
                case 10:
                    if (cancelRect != null && cancelRect.contains(
                            event.getCurPos().x, event.getCurPos().y)) {
                        // A release on a highlighted cancel clears the entry, keys and hints, and
                        // returns to the first prompt.
                        if (event.isDisabled() && !event.isCanceled()) {
                            if (state == 9 || state == 10) {
                                reset(true);
                                setState((byte) 2);
                            }
                        }

                        else if (event.isCanceled()) {
                            // A cancelled touch returns to the state matching whether the minimum
                            // was reached: 9 goes back to 7 and 10 goes back to 2.
                            if (state == 9) {
                                setState((byte) 7);
                            } else if (state == 10) {
                                setState((byte) 2);
                            }
                        } else {
                            // The cancel highlight variant depends on whether enough keys were
                            // entered to confirm.
                            touched = true;
                            if (inputCount >= minPasswordLength) {
                                setState((byte) 9);
                            } else {
                                setState((byte) 10);
                            }
                        }
                    }
                    break;
            }
        }

        // A consumed set-up control stops the event here so keys under the tip do not also react.
        if (touched) {
            return true;
        }

        // Every key sees the event, with no early stop; touched becomes true if any key handled
        // it.
        if (resourceClicks != null) {
            for (SlideTouchHandler click : resourceClicks) {
                if (click.onTouch(event)) {
                    touched = true;
                }
            }
        }

        if (backItems != null) {
            for (TipButton item : backItems) {
                if (item.handleTouch(event)) {
                    // handleTouch may consume a touch without completing a click; the button
                    // function runs only when pressed is set.
                    if (item.pressed) {
                        TipButton.fireClick(item);

                        switch (item.extraFrame) {
                            case 0:
                                reset(true);
                                break;

                            case 1:
                                // Backspace: the count drops by one, and a non-empty remainder
                                // starts the failure timer, while an empty entry stops it and
                                // clamps the count at 0.
                                inputCount--;
                                if (inputCount <= 0) {
                                    failStartTime = 0;
                                    inputCount = 0;
                                } else {
                                    failStartTime = System.currentTimeMillis();
                                }

                                // Clears every hint from the new count upward; with 4 entered and
                                // one deleted, hints 3 and above go dark.
                                if (passwordHints != null) {
                                    for (int i = inputCount, length = passwordHints.length; i < length; i++) {
                                        if (passwordHints[i] != null) {
                                            passwordHints[i].setState((byte) 0);
                                        }
                                    }
                                }

                                updateCountDisplay();

                                // Parses the last entry after the final comma: "3,1,4" gives 4,
                                // and "7" (no comma, lastIndexOf -1) gives substring(0), which is
                                // 7. Keys whose slideId matches end their slide.
                                if (input.length() != 0) {
                                    int index = Integer.valueOf(input.substring(input.lastIndexOf(",") + 1));
                                    if (resourceClicks != null) {
                                        for (SlideTouchHandler c : resourceClicks) {
                                            if (c.slideId == index) {
                                                c.endSlide();
                                            }
                                        }
                                    }

                                    // Removes the comma and last entry, turning "3,1,4" into
                                    // "3,1"; a single entry empties the builder.
                                    int commind = input.lastIndexOf(",");
                                    if (commind != -1) {
                                        input.delete(commind, input.length());
                                    } else {
                                        input.delete(0, input.length());
                                    }
                                }
                                break;
                        }

                        // After a deletion in state 7 the minimum is checked again. With min 4 and
                        // 4 entered, a delete leaves 3 and drops back to state 2, which hides the
                        // confirm option.
                        if (settingPassword) {
                            switch (state) {
                                case 7:
                                    if (inputCount >= minPasswordLength) {
                                        setState((byte) 7);
                                    } else {
                                        setState((byte) 2);
                                    }
                                    break;
                            }
                        }
                    }
                    touched = true;
                }
            }
        }

        return touched;
    }

    /**
     * Clears the unlocked flag and the entry, then withdraws the success links applied at
     * successLinkIndex through the listener. They were applied through the state holder. When
     * active, the success sound player is stopped and reloaded.
     */
    @Override
    public final void setActive(boolean active) {
        unlocked = false;
        reset(true);
        // Reads config directly, so it relies on onLoad having loaded a config.
        List<ActionLinkBean[]> actionLinks = config.getListSuccessActionLink();
        if (actionLinks != null && actionLinks.size() != 0) {
            ActionLinkBean[] links = actionLinks.get(successLinkIndex);
            if (listener != null && links != null) {
                listener.onActionLinksRemoved(links);
            }
        }

        if (soundPlayer != null && active) {
            soundPlayer.stop();
            soundPlayer.reload();
        }
    }

    /**
     * No per-state work here; state changes happen in onProgress, onTouch and onInit.
     */
    @Override
    protected final void updateState() {

    }

    @Override
    protected final void onReset() {

    }

    /**
     * Clears the entry and restores every key each time the screen shows, then reads the stored
     * code again.
     */
    @Override
    public final void onShow() {
        super.onShow();
        reset(true);

        if (resourceClicks != null) {
            for (SlideTouchHandler click : resourceClicks) {
                click.restore();
            }
        }

        // Reading again lets a code saved during a previous set-up switch this object to unlock
        // mode, or an empty store restart set-up from the show animation.
        SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
        password = settings.getIntByKey(GlobalParam.pageCount);
        settingPassword = TextUtils.isEmpty(password);
        if (settingPassword) {
            setState((byte) 0);
        }
        settings.close();
    }

    /**
     * Frees sprites, labels, sounds and hit areas after the inherited release and drops the
     * listener. An exception part way is printed and stops the remaining releases.
     */
    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();

            listener = null;

            if (tip != null) {
                tip.release();
                tip = null;
            }

            // Templates are released through their own calls, separately from the key and hint
            // copies made from them.
            if (resourceItems != null) {
                for (ClickCounter item : resourceItems) {
                    item.release();
                }
            }

            if (passwordShows != null) {
                for (SlideSprite item : passwordShows) {
                    SlideSprite.releaseSprite(item);
                }
            }

            if (failSound != null) {
                failSound.destroy();
                failSound = null;
            }

            if (resourceClicks != null) {
                for (SlideTouchHandler item : resourceClicks) {
                    SlideTouchHandler.releaseSlide(item);
                }
                resourceClicks = null;
            }

            if (passwordHints != null) {
                for (SlideFrameHandler item : passwordHints) {
                    SlideFrameHandler.releaseFrame(item);
                }
                passwordHints = null;
            }

            // Releases the key sound pool obtained by SoundManager.acquire in onLoad.
            if (soundQueue != null) {
                soundQueue.release();
                soundQueue = null;
            }

            if (confirmRect != null) {
                confirmRect = null;
            }

            if (cancelRect != null) {
                cancelRect = null;
            }

            if (digitOnes != null) {
                digitOnes.release();
                digitOnes = null;
            }

            if (digitTens != null) {
                digitTens.release();
                digitTens = null;
            }

            if (slash != null) {
                slash.release();
                slash = null;
            }

            if (lengthOnes != null) {
                lengthOnes.release();
                lengthOnes = null;
            }

            if (lengthTens != null) {
                lengthTens.release();
                lengthTens = null;
            }

            numberPaint = null;

            if (backHelp != null) {
                backHelp.release();
                backHelp = null;
            }

            if (backItems != null) {
                for (TipButton back : backItems) {
                    if (back != null) {
                        back.release();
                    }
                }
                backItems = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
