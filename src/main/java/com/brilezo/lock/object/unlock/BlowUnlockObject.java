/*
 * Runs a blow-to-unlock control on the GL lock screen. onLoad reads an UnLockBlowingLinkBean and
 * builds one of two controls, a switch sprite (mode 0) or a FrameSlider (mode 1), plus optional
 * clickable sprites that react to volume. A locked-move touch on the switch, or a scroll start,
 * starts the VolumeRecorder and submits its recordLoop to GlobalParam.mainPool. Each onInit call
 * then samples the volume, drives the sprites and calls onUnlockStart once the open threshold is
 * reached. Twenty silent samples instead set hidden, which survives setActive(false) so
 * updateState can open the guide dialog.
 */
package com.brilezo.lock.object.unlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.LockScreenDialogActivity;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.UnLockBlowingLinkBean;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ScrollCallback;
import com.brilezo.lock.object.music.VolumeRecorder;
import com.brilezo.lock.resource2.SceneResources;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements ScrollCallback; onLoad passes this object to the FrameSlider constructor.
 */
public final class BlowUnlockObject extends BaseEffect implements ScrollCallback {
    private FrameSlider slider;
    private Sprite switchSprite;
    private ClickableSprite[] clickables;
    private RectF switchArea;
    private FrameLinkCallback frameLinkCallback;
    private UnLockBlowingLinkBean linkBean;
    /**
     * 0 shows switchSprite driven by switchState, 1 delegates to slider; onLoad sets it from the
     * bean, and every per-mode switch in this class handles only these two values.
     */
    private int switchMode;
    /**
     * Codes 0 to 5, which setSwitchState maps to the bean's default, default-to-click, click,
     * click-to-back, min-dB and open-dB actions.
     */
    private byte switchState;
    /**
     * Package-private so RecordStartHandler and RecordResetHandler can run its recordLoop;
     * releaseAll stops it and sets it to null, which the null checks in onInit and setActive guard
     * against.
     */
    VolumeRecorder volumeRecorder = new VolumeRecorder();
    /**
     * Latest sample, plus the sum and count since the last resetVolume; an all-silent run keeps
     * the sum at 0, or at negative infinity if every sample is negative infinity, which is what
     * the silence check in onInit tests.
     */
    private double volume;
    private double volumeSum;
    private int sampleCount;
    /**
     * Entry of the action link group that onUnlockStart added; setActive removes the same entry.
     * It stays 0 until onUnlockStart picks an index that is in range.
     */
    private int openActionIndex;

    /**
     * frameLinkCallback receives the action link entries added in onUnlockStart and removed in
     * setActive.
     */
    public BlowUnlockObject(String key, FrameLinkCallback frameLinkCallback) {
        super(key);
        this.frameLinkCallback = frameLinkCallback;
    }

    /**
     * Does nothing when the state is unchanged, so calls repeated on every update do not restart
     * the sprite action. A state outside 0 to 5 falls back to the default action, and the state is
     * stored even when switchSprite is null.
     */
    private void setSwitchState(byte state) {
        if (switchState != state) {
            switchState = state;
            if (switchSprite != null) {
                int index = linkBean.getIntSwitchDefAction();
                switch (switchState) {
                    case 0:
                        index = linkBean.getIntSwitchDefAction();
                        break;
                    case 1:
                        index = linkBean.getIntSwitchDefToClickAction();
                        break;
                    case 2:
                        index = linkBean.getIntSwitchClickAction();
                        break;
                    case 3:
                        index = linkBean.getIntSwitchClickToBackAction();
                        break;
                    case 4:
                        index = linkBean.getIntSwitchMinDbAction();
                        break;
                    case 5:
                        index = linkBean.getIntSwitchOpenDbAction();
                        break;
                }
                switchSprite.setAction(index);
            }
        }
    }

    /**
     * Also clears hidden. Because of this, updateState reads hidden before it calls this method,
     * and setActive(false), which runs as the unlock leaves the lock screen before updateState,
     * keeps it.
     */
    private void resetVolume() {
        volume = 0;
        volumeSum = 0;
        sampleCount = 0;
        hidden = false;
    }

    /**
     * Each call, while recording, takes one volume sample and adds it to the running sum and
     * count. It feeds the sample to the clickables, which are enabled only while recording, before
     * the mode-specific state machine runs.
     */
    @Override
    public final void onInit() {
        if (volumeRecorder != null) {
            if (volumeRecorder.isRecording()) {
                volume = volumeRecorder.getVolume();
                volumeSum += volume;
                sampleCount++;
            }
            if (clickables != null) {
                for (ClickableSprite sprite : clickables) {
                    if (sprite != null) {
                        sprite.setEnabled(volumeRecorder.isRecording());
                        sprite.updateFrame(volume);
                    }
                }
            }
            // Nothing heard during 20 samples: flag the guide dialog and unlock
            if ((volume == 0 && volumeSum == 0)
                    || (volume == Double.NEGATIVE_INFINITY && volumeSum == Double.NEGATIVE_INFINITY)) {
                // The check uses == 20, so it fires once per run of samples, and resetVolume
                // restarts the count. Example: 20 samples of 0 leave volumeSum 0 and sampleCount
                // 20, so hidden is set and unlock begins; one positive sample makes the sum
                // nonzero and blocks the check.
                if (sampleCount == 20 && !unlockRequested) {
                    hidden = true;
                    onUnlockStart();
                    // Returning here skips the mode switch, so the switch sprite does not advance
                    // on this call.
                    return;
                }
            }
        }
        switch (switchMode) {
            case 0:
                if (switchSprite != null) {
                    // When the default-to-click animation ends the switch settles in click (2),
                    // and when click-to-back ends it returns to default (0).
                    switch (switchState) {
                        case 1:
                            if (switchSprite.isFinished()) {
                                setSwitchState((byte) 2);
                            }
                            break;
                        case 3:
                            if (switchSprite.isFinished()) {
                                setSwitchState((byte) 0);
                            }
                            break;
                    }
                    switchSprite.update();
                    // onUnlockStart runs only on the first crossing, because unlockRequested and
                    // state 5 both block a second call; later calls keep state 5, and
                    // setSwitchState ignores the repeat.
                    if (volume >= linkBean.getIntOpenDb()) {
                        if (!unlockRequested && switchState != 5) {
                            onUnlockStart();
                        }
                        setSwitchState((byte) 5);
                    } else {
                        // This runs only while recording, outside state 5 and not during the
                        // default-to-click animation. Reaching the minimum level shows state 4;
                        // falling below it returns to click once the state-4 animation ends.
                        // Example with minimum 40 and open 70: a sample of 55 gives state 4, and a
                        // later 30 gives state 2 after the animation finishes.
                        if (switchState != 5 && volumeRecorder != null
                                && volumeRecorder.isRecording() && switchState != 1) {
                            if (volume >= linkBean.getIntOpenMinDb()) {
                                setSwitchState((byte) 4);
                            } else if (switchState == 4 && switchSprite.isFinished()) {
                                setSwitchState((byte) 2);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (slider != null) {
                    // The slider receives every volume value, recording or not; the unlock check
                    // below counts only while the recorder runs.
                    slider.update(volume);
                    if (volumeRecorder != null && volumeRecorder.isRecording()) {
                        if (!unlockRequested
                                && volume >= linkBean.getIntOpenDb()) {
                            onUnlockStart();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds everything from the bean. Any exception is printed and ends setup, so fields meant to
     * be set after the failing step stay null; this is why the draw, touch and update code checks
     * each one.
     */
    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        linkBean = loadBin(UnLockBlowingLinkBean.class);
        try {
            if (linkBean != null) {
                // Offset added to y values not marked top-down, which anchors them to the bottom
                // of the usable screen. Example: usableHeight 1900, navBarHeight 100, longSide 640
                // and density 3 give 2000 - 1920 = 80, so a design y of 500 lands at 1580.
                float yOffset = GlobalParam.usableHeight + GlobalParam.navBarHeight
                        - GlobalParam.longSide * getDensity();
                initEffects(gl, linkBean.getHelpFileName(),
                        linkBean.isTopDownHelp(), linkBean.getIntHelpX(),
                        linkBean.getIntHelpY(), linkBean.getIntHelpAX(),
                        linkBean.getIntHelpAY(), linkBean.getIntHelpShowId(),
                        linkBean.getIntHelpHideId(),
                        linkBean.getHelpTitleFileName(),
                        linkBean.isTopDownHelpTitle(),
                        linkBean.getIntHelpTitleX(),
                        linkBean.getIntHelpTitleY(),
                        linkBean.getIntHelpTitleAX(),
                        linkBean.getIntHelpTitleAY(),
                        linkBean.getIntHelpTitleShowId());
                loadSoundPlayer(linkBean.getOpenSoundFileName());
                index = linkBean.getIntOpenDelay();

                switchMode = linkBean.getIntSwitchMode();
                float switchX = linkBean.getIntSwitchX() * getDensity();
                float switchY = linkBean.getIntSwitchY() * getDensity()
                        + (linkBean.isSwitchTopDown() ? 0 : yOffset);
                // The tap area starts at the switch position plus the click offset and extends by
                // the click width and height. With density 2, switchX 100, click x 10 and width
                // 50, it runs from x 220 to 320; the elements below reuse the same pattern.
                float switchRight = switchX + linkBean.getIntSwitchClickX()
                        * getDensity();
                float switchTop = switchY + linkBean.getIntSwitchClickY()
                        * getDensity();
                float switchLeft = switchRight + linkBean.getIntSwitchClickWidth()
                        * getDensity();
                float switchBottom = switchTop + linkBean.getIntSwitchClickHeight()
                        * getDensity();
                switch (switchMode) {
                    case 0:
                        switchSprite = loadSound(
                                linkBean.getSwitchFileName());
                        switchSprite.load(gl);
                        switchSprite.setPosition(switchX, switchY);
                        switchArea = new RectF(switchRight, switchTop,
                                switchLeft, switchBottom);
                        break;
                    case 1:
                        slider = new FrameSlider(this, frameLinkCallback);
                        // Without a .bin switch file the slider is still created but left
                        // unconfigured.
                        if (!TextUtils.isEmpty(linkBean.getSwitchFileName())
                                && linkBean.getSwitchFileName().endsWith(".bin")) {
                            slider.player = loadSound(
                                    linkBean.getSwitchFileName());
                            if (slider.player != null) {
                                slider.player.load(gl);
                                slider.player.setPosition(switchX, switchY);
                            }
                            slider.setThresholdHigh(linkBean.getIntOpenDb());
                            slider.setThresholdLow(linkBean.getIntOpenMinDb());
                            slider.setStartFrame(linkBean
                                    .getIntSwitchDefAction());
                            slider.setEndFrame(linkBean
                                    .getIntSwitchDefToDrageAction());
                            slider.setLoopFrame(linkBean
                                    .getIntSwitchDrageAction());
                            slider.setBounceFrame(linkBean
                                    .getIntSwitchDrageEndAction());
                            slider.setIdleFrame(linkBean
                                    .getIntSwitchDrageEndToBackAction());
                            slider.setCurrentFrame(linkBean
                                    .getIntSwitchBackFramAction());
                            slider.setAltFrame(linkBean.getIntSwitchBackAction());
                            slider.setHitFrame(linkBean.getIntSwitchMinDbAction());
                            slider.setDisabledFrame(linkBean
                                    .getIntSwitchOpenDbAction());
                            slider.setTouchArea(new RectF(switchRight,
                                    switchTop, switchLeft, switchBottom));
                            // The slider gets the action link group entry at the bean's frame-end
                            // link id.
                            slider.setActionLinks(linkBean
                                    .getListActionLinkGoup().get(
                                            linkBean
                                                    .getIntSwitchFrameEndActionLinkId()));
                            float actionRight = linkBean.getIntSwitchToEndX()
                                    * getDensity();
                            float actionTop = linkBean.getIntSwitchToEndY()
                                    * getDensity()
                                    + (linkBean.isTopDownHelpTitle() ? 0
                                    : yOffset);
                            float actionLeft = actionRight + linkBean.getIntSwitchToEndWidth()
                                    * getDensity();
                            float actionBottom = actionTop + linkBean.getIntSwitchToEndHeigh()
                                    * getDensity();
                            slider.setSecondaryArea(new RectF(actionRight, actionTop, actionLeft, actionBottom));
                            slider.setStartX(linkBean.getIntSwitchPathStartX()
                                    * getDensity());
                            slider.setStartY(linkBean.getIntSwitchPathStartY()
                                    * getDensity()
                                    + (linkBean.isSwitchTopDown() ? 0 : yOffset));
                            slider.setEndX(linkBean.getIntSwitchPathEndX()
                                    * getDensity());
                            slider.setEndY(linkBean.getIntSwitchPathEndY()
                                    * getDensity()
                                    + (linkBean.isSwitchTopDown() ? 0 : yOffset));
                            slider.setFrameLink(linkBean
                                    .getSwitchFrameLinkBean());
                            // Frame step is the straight path length divided by the frame count of
                            // the frame link: start (0,0) and end (300,400) give 500, and 50
                            // frames give 10 per frame.
                            double distance = Math.sqrt(
                                    (slider.getEndX() - slider.getStartX()) * (slider.getEndX() - slider.getStartX())
                                            + (slider.getEndY() - slider.getStartY()) * (slider.getEndY() - slider.getStartY()));
                            slider.setFrameStep(((float) distance)
                                    / slider.getFrameLink().getSpFrame().length);
                        }
                        break;
                }

                if (linkBean.getElementFileName() != null) {
                    int length = linkBean.getElementFileName().length;
                    // Slots whose file name is empty or not .bin stay null, so every loop over
                    // clickables skips null entries.
                    clickables = new ClickableSprite[length];
                    for (int i = 0; i < length; i++) {
                        if (!TextUtils.isEmpty(linkBean.getElementFileName()[i])
                                && linkBean.getElementFileName()[i].endsWith(".bin")) {
                            clickables[i] = new ClickableSprite();
                            // Each element uses the same open and minimum dB thresholds as the
                            // switch.
                            clickables[i].setHighThreshold(linkBean.getIntOpenDb());
                            clickables[i].setLowThreshold(linkBean.getIntOpenMinDb());
                            clickables[i].setSprite(loadSound(
                                    linkBean.getElementFileName()[i]));
                            switchX = linkBean.getIntElementX()[i]
                                    * getDensity();
                            switchY = linkBean.getIntElementY()[i]
                                    * getDensity()
                                    + (linkBean.getIsElementTopDown()[i] ? 0
                                    : yOffset);
                            switchRight = switchX
                                    + linkBean.getIntElementClickX()[i]
                                    * getDensity();
                            switchTop = switchY
                                    + linkBean.getIntElementClickY()[i]
                                    * getDensity();
                            switchLeft = switchRight
                                    + linkBean.getIntElementClickWidth()[i]
                                    * getDensity();
                            switchBottom = switchTop
                                    + linkBean.getIntElementClickHeight()[i]
                                    * getDensity();
                            clickables[i].setBounds(new RectF(switchRight,
                                    switchTop, switchLeft, switchBottom));
                            clickables[i].setNormalFrame(linkBean
                                    .getIntElementDefAction()[i]);
                            clickables[i].setPressedFrame(linkBean
                                    .getIntElementMinDbAction()[i]);
                            clickables[i].setHighFrame(linkBean
                                    .getIntElementOpenDbAction()[i]);
                            clickables[i].setHitFrames(linkBean
                                    .getListElementClickAction().get(i));
                            clickables[i].getSprite().setPosition(switchX, switchY);
                            clickables[i].getSprite().setAction(
                                    linkBean.getIntElementDefAction()[i]);
                            // Sound players are optional per element; one MusicPlayer is loaded
                            // for each file name, from the group's media path.
                            if (linkBean.getListElementMusicFileName() != null) {
                                String[] fileNames = linkBean
                                        .getListElementMusicFileName().get(i);
                                if (fileNames != null) {
                                    MusicPlayer[] actions = new MusicPlayer[fileNames.length];
                                    for (int j = 0; j < fileNames.length; j++) {
                                        MusicPlayer actionSound = new MusicPlayer();
                                        actionSound.load(SceneResources
                                                .getMediaPath(getGroup(), fileNames[j]));
                                        actions[j] = actionSound;
                                    }
                                    clickables[i].setActions(actions);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clickables are drawn first, then the switch or slider, and the inherited help effects last.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (clickables != null) {
            for (ClickableSprite sprite : clickables) {
                if (sprite != null) {
                    sprite.draw(gl, canvas);
                }
            }
        }
        switch (switchMode) {
            case 0:
                if (switchSprite != null) {
                    switchSprite.draw(gl, canvas);
                }
                break;
            case 1:
                if (slider != null) {
                    slider.draw(gl, canvas);
                }
                break;
        }
        drawEffects(gl, canvas);
    }

    /**
     * Once unlock is requested, every touch is consumed. Otherwise the inherited handler gets the
     * first chance, then each clickable, then the mode's control.
     */
    @Override
    public final boolean onTouch(TouchTracker tracker) {
        if (unlockRequested || handleTouch(tracker, tracker))
            return true;
        if (clickables != null) {
            for (ClickableSprite sprite : clickables) {
                if (sprite != null) {
                    if (sprite.handleTouch(tracker)) {
                        return true;
                    }
                }
            }
        }
        switch (switchMode) {
            case 0:
                // In mode 0 with a switch sprite, every remaining touch is consumed, even one
                // outside switchArea; only touches that start inside it change state.
                if (switchSprite != null) {
                    if (switchArea != null
                            && switchArea.contains(tracker.getStartPos().x,
                            tracker.getStartPos().y)) {
                        // A locked move that starts on the switch while not recording begins the
                        // click animation, unless the state is already 1 or 2, and starts
                        // recording. RecordStartHandler runs the recorder loop on
                        // GlobalParam.mainPool; without a pool nothing is recorded.
                        if (tracker.isMoveLocked() && !volumeRecorder.isRecording()) {
                            if (switchState != 1 && switchState != 2) {
                                setSwitchState((byte) 1);
                            }
                            if (volumeRecorder != null && !volumeRecorder.isRecording()) {
                                if (GlobalParam.mainPool != null) {
                                    volumeRecorder.start();
                                    GlobalParam.mainPool.submit(null, null, new RecordStartHandler(this));
                                }
                            }
                            return true;
                        } else if (tracker.isDisabled()) {
                            if (switchState != 2 && switchState != 4 && switchState != 5) {
                                setSwitchState((byte) 0);
                            } else {
                                setSwitchState((byte) 3);
                            }
                            volumeRecorder.reset();
                            resetVolume();
                            return true;
                        }
                    }
                    return true;
                }
                break;
            case 1:
                if (slider != null && slider.handleTouch(tracker)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A scroll start begins recording the same way the switch touch does, with RecordResetHandler
     * running the loop on the pool; a recorder that is already running is left alone.
     */
    @Override
    public final void onScrollStart() {
        if (volumeRecorder != null && !volumeRecorder.isRecording()) {
            if (GlobalParam.mainPool != null) {
                volumeRecorder.start();
                GlobalParam.mainPool.submit(null, null, new RecordResetHandler(this));
            }
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        setActive(true);
    }

    /**
     * Keeps hidden only when deactivating: hidden true with open false stays true so updateState
     * can show the guide, while open true clears it. It then resets the clickable frames, the
     * recorder and the switch or slider, reloads the open sound when opening, and removes the
     * action link entry at openActionIndex.
     */
    @Override
    public final void setActive(boolean open) {
        boolean guide = hidden && !open;
        resetVolume();
        hidden = guide;
        if (clickables != null) {
            for (ClickableSprite sprite : clickables) {
                if (sprite != null)
                    sprite.resetFrame();
            }
        }
        if (volumeRecorder != null) {
            volumeRecorder.reset();
        }
        switch (switchMode) {
            case 0:
                if (switchSprite != null) {
                    setSwitchState((byte) 0);
                }
                break;
            case 1:
                if (slider != null)
                    slider.reset();
                break;
        }
        if (soundPlayer != null && open) {
            soundPlayer.reload();
        }
        if (linkBean.getListActionLinkGoup() != null
                && linkBean.getIntOpenActionIndexs() != null
                && frameLinkCallback != null) {
            frameLinkCallback.onActionLinksRemoved(linkBean
                    .getListActionLinkGoup().get(openActionIndex));
        }
    }

    /**
     * Clears the recorder, the running sum and count, and hidden, so the next scroll starts a
     * fresh sample run.
     */
    @Override
    public final void onScrollEnd() {
        volumeRecorder.reset();
        resetVolume();
    }

    /**
     * Releases the inherited resources first, then each owned sprite, the slider and the bean, and
     * stops the recorder; afterwards onInit's recorder null check skips sampling.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        switchArea = null;
        frameLinkCallback = null;
        if (switchSprite != null) {
            switchSprite.release();
            switchSprite = null;
        }
        if (slider != null) {
            slider.release();
            slider = null;
        }
        if (clickables != null) {
            for (ClickableSprite sprite : clickables) {
                if (sprite != null)
                    sprite.release();
            }
            clickables = null;
        }
        if (linkBean != null) {
            linkBean.onDestroy();
            linkBean = null;
        }
        if (volumeRecorder != null) {
            volumeRecorder.stop();
            volumeRecorder = null;
        }
    }

    /**
     * Picks an entry of the open action index array with PackageUtils.randomInt(length) and adds
     * that group entry only if it lies inside the list. An out-of-range pick keeps the previous
     * openActionIndex and adds nothing. The recorder is reset before the inherited unlock start
     * runs.
     */
    @Override
    protected final void onUnlockStart() {
        if (linkBean.getListActionLinkGoup() != null
                && linkBean.getIntOpenActionIndexs() != null) {
            int length = linkBean.getIntOpenActionIndexs().length;
            int linkSize = linkBean.getListActionLinkGoup().size();
            int index1 = linkBean.getIntOpenActionIndexs()[PackageUtils.randomInt(length)];
            if (index1 <= linkSize - 1) {
                openActionIndex = index1;
                if (frameLinkCallback != null) {
                    frameLinkCallback.onActionLinksAdded(linkBean
                            .getListActionLinkGoup().get(openActionIndex));
                }
            }
        }
        volumeRecorder.reset();
        super.onUnlockStart();
    }

    /**
     * When the silence check has set hidden, this opens LockScreenDialogActivity with key 1 from
     * the application context, which Android allows only with FLAG_ACTIVITY_NEW_TASK. resetVolume
     * afterwards clears hidden.
     */
    @Override
    protected final void updateState() {
        if (hidden) {
            FLockerApp.appContext.startActivity(new Intent(FLockerApp.appContext,
                    LockScreenDialogActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("key", 1));
        }
        resetVolume();
    }

    /**
     * A pending guide flag is kept only if the shared preference prefs_show_blow_unlock_guide
     * allows it, and it defaults to true when the preference is unset; MODE_MULTI_PROCESS lets the
     * read pick up values written by another process.
     */
    @Override
    protected final void onReset() {
        if (hidden) {
            hidden = FLockerApp.appContext
                    .getSharedPreferences("lockscreen_shared_prefs",
                            Context.MODE_MULTI_PROCESS)
                    .getBoolean("prefs_show_blow_unlock_guide", true);
        }
    }
}
