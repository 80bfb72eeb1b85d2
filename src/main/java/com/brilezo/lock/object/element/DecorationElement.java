/*
 * Runs one lock-screen decoration that draws either a plain texture (sprite) or an animated action
 * sprite (spriteNode), depending on whether its file name contains ".bin". onLoad reads the
 * element's bean, then loadBeanState and loadFromBean fill the fields and pick a skin. The
 * weather, weekday and time update methods then choose the current file, idle action and tap
 * candidates, and onPostDraw and onInit keep re-running those checks. onDraw draws the element and
 * returns finished actions to the idle actionId, while onTouch turns taps into onBundle, which
 * plays a random candidate and binds linked children. Elements whose layer lies in [100000,
 * 10000000) keep position, scale, rotation and tint in LockSettings under per-layer keys: onTouch,
 * onUpdate and resetDiyConfig write them, and loadDiyPosition reads them back.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.FloatMath;

import com.taltenia.sprite.anim.Sprite;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.TouchCallback;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.BaseDecorationElementBean;
import com.telmerex.lib.locker.object.json.DiySpFaceBin;
import com.telmerex.lib.locker.object.json.JsonDiyElement;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint({"FloatMath", "WrongCall"})
public class DecorationElement extends LockElement implements TouchCallback {
    // Each prefix is joined with getLayer() to build one setting key per element, so layer 100003
    // stores its position under "DIY_DECORATION_X_Y_KEY_100003"; onTouch, onUpdate and
    // resetDiyConfig write these keys and loadDiyPosition reads them.
    private static String xyKeyPrefix = "DIY_DECORATION_X_Y_KEY_";
    private static String rotateKeyPrefix = "DIY_DECORATION_ROTATE_KEY_";
    private static String scaleKeyPrefix = "DIY_DECORATION_SCALE_KEY_";
    // Stores frameIndex, the tint index that onDraw passes to canvas.setTint; onUpdate writes it
    // and loadDiyPosition restores it.
    private static String colorKeyPrefix = "DIY_DECORATION_COLOR_KEY_";

    // Reused on every onDraw call to build the rotate-and-scale transform about the hit
    // rectangle's centre; releaseAll sets it to null.
    GlMatrix matrix = new GlMatrix();

    // Index of the weatherTypes row last applied by updateByCondition; -1 means none yet, so the
    // first matching row always loads. releaseAll resets it.
    private int lastWeatherIndex = -1;
    // Row last applied by either updateWeekDayAction or updateTimeMinuteAction; both share it, and
    // -1 forces the next match to apply.
    private int lastTimeIndex = -1;

    // sprite is the plain texture drawn when binFile2 is false, spriteNode the animated node used
    // when it is true; loadSprite, applyFileAt and setLayerResolver each clear the other one, so
    // after any of them at most one is set.
    protected com.taltenia.Sprite sprite;
    public Sprite spriteNode;
    String positiveFileName, leftObliqueFileName, rightObliqueFileName;
    private String[] actionFileNames, skinFileNames, weatherMorningFiles, weatherNightFiles, dateFileNames, timeFileNames;
    // actionXYA rows are [x, y, sprite dx, sprite dy] per entry of actionFileNames, with x and y
    // scaled by density in applyFileAt; timeMinuteRanges rows are [start, end] in minutes since
    // midnight.
    private int[][] actionXYA, timeMinuteRanges;
    // Each row is [weather type, daytime action id, night action id], parsed with
    // PackageUtils.toInt in updateWeatherAction.
    private String[][] weatherActions;
    // Candidate action ids for the next tap; onBundle plays one chosen at random, and the update
    // methods replace the whole list whenever the condition changes.
    private List<Integer> actionList;
    // Seven action names indexed by Time.weekDay, where 0 is Sunday; updateWeekDayAction ignores
    // it unless it has exactly seven entries.
    private String[] dateActions;
    // Each row is [start hour, start minute, end hour, end minute, action id], compared as
    // inclusive minute ranges in updateWeekDayAction.
    private String[][] timeActions;
    private String currentFile;
    private Time time;
    private BroadcastReceiver receiver;
    float leftObliqueDx, leftObliqueDy, rightObliqueDx, rightObliqueDy;
    private List<byte[]> weatherTypes;
    protected int skinState;
    private List<DiyFace> faceSprites;
    private HashMap<Integer, ActionLinkBean[]> links;
    private List<String[]> morningClickActions, nightClickActions, dateClickActions, timeClickActions;
    // weatherChange, dateChange and timeChange drive the action-switching path in
    // updateWeatherAction and updateWeekDayAction; continuousPlay lets onTouch accept taps while
    // an action is still playing.
    private boolean supportOblique = false, weatherChange, dateChange, timeChange, continuousPlay;
    private boolean replacement;
    private int defaultRndPercent, replacementCode;
    // Action sequence used by onBundle: playMode 1 walks it in pairs, playMode 2 picks entries at
    // random, and any other playMode leaves it unused.
    protected int[] modelActionIds;
    private byte feedbackMode;
    protected int playMode;
    // targetValue is the frame that onInit steps spriteNode toward, one frame per call, while
    // touchMode is 1 or 2. touchMode 0, 10001 and 10002 mean normal playback, and 10003 to 10009
    // play without the return to idle.
    private int targetValue, touchMode;
    /**
     * boolean - indicate if it is an action bin file or pure texure
     */
    boolean binFile2;
    // Per-skin sprite anchor offsets kept in unscaled units; onTransformChanged multiplies them by
    // density and subtracts them from the offset to place the sprite's left and top.
    private float spritePositiveDx, spritePositiveDy, spriteLeftDx, spriteLeftDy, spriteRightDx, spriteRightDy;
    // keepAction stops onDraw from switching a finished action back to idle; touched selects the
    // fill colour of the edit box and is set from the last onTouch result.
    private boolean keepAction, touched;

    // True while a triggered action plays. onDraw clears it once the action finishes and returns
    // to actionId, and onTouch ignores taps while it is true unless continuousPlay is set.
    private boolean actionPending;

    // Size of the touch and edit box; in folder mode each side is capped at 320 density units by
    // onTransformChanged, with boundsOffsetY centring a capped height inside the full one.
    private float boundsWidth, boundsHeight;
    private float boundsOffsetY;
    // loaded2 keeps onPostDraw from running updates before loadFromBean has filled the fields; the
    // V6 flags pick which branch of updateByCondition swaps whole files.
    private boolean loaded2, weatherChangeV6, dateChangeV6, timeChangeV6;
    // Last weather type seen by updateWeatherAction and by the weather branch of
    // updateByCondition; both return early while it is unchanged, and -1 forces the first check.
    private int lastWeatherKey = -1;
    // actionId is the idle action that onDraw, onEnter and the update methods return the node to;
    // lastWeekDay is -1 until the first weekday check.
    private int actionId, lastWeekDay = -1;
    // Position in modelActionIds for playMode 1 and 2; it persists between taps.
    private int playIndex = 0;

    public DecorationElement(String group) {
        super(group);
    }

    // Loads fileName with action 0, then replaces actionList with the ids parsed from
    // actions[index]; ["3", "5"] gives [3, 5], and a null list or row gives [0], so a tap then
    // replays action 0. The old list is cleared before being dropped.
    private void loadActionGroup(String fileName, List<String[]> actions, int index) {
        currentFile = fileName;
        loadSprite(currentFile, 0);
        if (actionList != null) {
            actionList.clear();
            actionList = null;
        }
        List<Integer> tempList = new ArrayList<Integer>();
        // index must be below actions.size(), or get throws.
        String[] tempActions = (actions != null && actions.get(index) != null) ? actions.get(index) : null;
        if (tempActions == null) {
            tempList.add(0);
        } else {
            int length2 = tempActions.length;
            for (int j = 0; j < length2; j++) {
                int timeResId = PackageUtils.toInt(tempActions[j]);
                tempList.add(timeResId);
            }
        }
        actionList = tempList;
    }

    // Reads the stored weather type and returns at once while it matches lastWeatherKey. On a
    // change it stops sounds, restores the idle action, then takes the first row whose first
    // column equals the key, using column 1 by day and column 2 by night as the new idle action.
    // Its tap list comes from one random row of the morning or night click actions.
    void updateWeatherAction() {
        if (spriteNode != null && weatherChange && weatherActions != null) {
            int actionLength = weatherActions.length;
            final WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
            int weatherKey = weatherPrefs.getWeatherType();
            weatherPrefs.flush();
            if (lastWeatherKey == weatherKey) {
                return;
            }

            final Sprite sprite = spriteNode;
            stopSoundsFor(spriteNode.getAction());
            // Ends any tap action still playing before the new weather action takes over.
            sprite.setActionId(actionId);
            actionPending = false;
            // Recorded before the scan, so a weather type with no matching row is not scanned
            // again on every frame.
            lastWeatherKey = weatherKey;
            for (int i = 0; i < actionLength; i++) {
                final String[] action = weatherActions[i];
                int weatherType = PackageUtils.toInt(action[0]);
                if (weatherKey != weatherType) {
                    continue;
                }
                List<String[]> tempActions = null;
                List<Integer> tempList = new ArrayList<Integer>();
                int timeResId;
                if (isDaytime()) {
                    timeResId = PackageUtils.toInt(action[1]);
                    tempActions = morningClickActions;
                } else {
                    timeResId = PackageUtils.toInt(action[2]);
                    tempActions = nightClickActions;
                }
                sprite.setActionId(timeResId);
                actionPending = false;
                actionId = timeResId;
                if (tempActions != null) {
                    // The row is chosen at random from the whole morning or night list, not from
                    // row i.
                    int rIndex = PackageUtils.randomInt(tempActions.size());
                    int length2 = tempActions.get(rIndex).length;
                    for (int j = 0; j < length2; j++) {
                        timeResId = PackageUtils.toInt(tempActions.get(rIndex)[j]);
                        tempList.add(timeResId);
                    }
                }
                // With no click actions configured, a tap replays the new idle action.
                if (tempList.size() == 0) {
                    tempList.add(actionId);
                }
                actionList = tempList;
                break;
            }
        }
    }

    // Hours 6 through 17 count as day, so 17:59 is day, 18:00 is night and 05:59 is night.
    private static boolean isDaytime() {
        Time time = new Time();
        time.setToNow();
        return time.hour >= 6 && time.hour <= 17;
    }

    // Recycles the texture, shifts the offset by the difference between the old and new oblique
    // deltas, then loads the new state's file, as an action sprite if its name contains ".bin" and
    // as a texture otherwise. Offset stays base plus the current state's delta: with base x 100,
    // leftObliqueDx 12 and rightObliqueDx -8, left gives 112, left to right gives 112 - 12 - 8 =
    // 92, and right back to positive gives 100.
    private synchronized void switchSkin(int prevState, int skinState) {

        try {
            if (sprite != null) {
                sprite.recycle();
            }
            sprite = null;
            // Without oblique support only positiveFileName is used and the offset is never
            // shifted; when prevState matches none of the three listed states, no shift applies
            // either.
            if (supportOblique) {
                if (skinState == RemindType.POSITIVE) {
                    if (prevState == RemindType.LEFT_OBLIQUE) {
                        float offsetX = getOffsetX() - leftObliqueDx;
                        float offsetY = getOffsetY() - leftObliqueDy;
                        this.setOffsetX(offsetX);
                        this.setOffsetY(offsetY);
                    } else if (prevState == RemindType.RIGHT_OBLIQUE) {
                        float offsetX = getOffsetX() - rightObliqueDx;
                        float offsetY = getOffsetY() - rightObliqueDy;
                        this.setOffsetX(offsetX);
                        this.setOffsetY(offsetY);
                    }
                    if (!TextUtils.isEmpty(positiveFileName)) {
                        if (!positiveFileName.contains(".bin")) {
                            this.setLayerResolver(loadSimpleTexture(positiveFileName));
                            this.binFile2 = false;
                        } else {
                            loadSprite(positiveFileName, actionId);
                            this.binFile2 = true;
                        }
                    }
                    this.onTransformChanged();
                } else if (skinState == RemindType.LEFT_OBLIQUE) {
                    if (prevState == RemindType.POSITIVE) {
                        float offsetX = getOffsetX() + leftObliqueDx;
                        float offsetY = getOffsetY() + leftObliqueDy;
                        this.setOffsetX(offsetX);
                        this.setOffsetY(offsetY);
                    } else if (prevState == RemindType.RIGHT_OBLIQUE) {
                        float offsetX = getOffsetX() - rightObliqueDx;
                        float offsetY = getOffsetY() - rightObliqueDy;
                        this.setOffsetX(offsetX + leftObliqueDx);
                        this.setOffsetY(offsetY + leftObliqueDy);
                    }
                    if (!TextUtils.isEmpty(leftObliqueFileName)) {
                        if (!leftObliqueFileName.contains(".bin")) {
                            this.setLayerResolver(loadSimpleTexture(leftObliqueFileName));
                            this.binFile2 = false;
                        } else {
                            loadSprite(leftObliqueFileName, actionId);
                            this.binFile2 = true;
                        }
                    }
                    this.onTransformChanged();
                } else if (skinState == RemindType.RIGHT_OBLIQUE) {
                    if (prevState == RemindType.LEFT_OBLIQUE) {
                        float offsetX = getOffsetX() - leftObliqueDx;
                        float offsetY = getOffsetY() - leftObliqueDy;
                        this.setOffsetX(offsetX + rightObliqueDx);
                        this.setOffsetY(offsetY + rightObliqueDy);
                    } else if (prevState == RemindType.POSITIVE) {
                        float offsetX = getOffsetX() + rightObliqueDx;
                        float offsetY = getOffsetY() + rightObliqueDy;
                        this.setOffsetX(offsetX);
                        this.setOffsetY(offsetY);
                    }
                    if (!TextUtils.isEmpty(rightObliqueFileName)) {
                        if (!rightObliqueFileName.contains(".bin")) {
                            this.setLayerResolver(loadSimpleTexture(rightObliqueFileName));
                            this.binFile2 = false;
                        } else {
                            this.loadSprite(rightObliqueFileName, actionId);
                            this.binFile2 = true;
                        }
                    }
                    this.onTransformChanged();
                }
            } else {
                // Here the ".bin" test uses endsWith, while the oblique branch above uses
                // contains.
                if (!TextUtils.isEmpty(positiveFileName)) {
                    if (positiveFileName.endsWith(".bin")) {
                        this.loadSprite(positiveFileName, actionId);
                        this.binFile2 = true;
                    } else {
                        if (!TextUtils.isEmpty(positiveFileName)) {
                            this.setLayerResolver(this.loadSimpleTexture(positiveFileName));
                            this.binFile2 = false;
                        } else if (actionFileNames != null) {
                            this.applyFileAt(actionFileNames[0], 0);
                            this.binFile2 = true;
                        }
                    }
                    this.onTransformChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // switchSkin must read the previous state before the field is overwritten, because the offset
    // shift depends on both states.
    private void setSkinState(int skinState) {
        switchSkin(this.skinState, skinState);
        this.skinState = skinState;
    }

    // Loads actionFileName through loadSound, releases the old node only after the new one is
    // loaded, and places the element at row index of actionXYA. It then deletes the group's blur
    // file and requests a picture save. An index outside actionXYA keeps the current position and
    // sprite offsets.
    private void applyFileAt(String actionFileName, int index) {
        if (sprite != null) {
            sprite.recycle();
        }
        sprite = null;
        final Sprite local = loadSound(actionFileName);
        if (spriteNode != null) {
            spriteNode.release();
        }

        // With usableHeight 1700, navBarHeight 100, longSide 592 and density 3, the shift is 1800
        // - 1776 = 24, so a stored y of 200 becomes 24 + 600 = 624; top-down layouts use no shift.
        float noTopDownOffsetY = isTopDown() ? 0 : (GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity());

        if (actionXYA != null && index >= 0 && index < actionXYA.length) {
            this.setOffsetX(actionXYA[index][0] * getDensity());
            this.setOffsetY(noTopDownOffsetY + actionXYA[index][1] * getDensity());
            // The last position is aligned with the new offset so the next move starts from it.
            this.setLastX(getOffsetX());
            this.setLastY(getOffsetY());
            this.spritePositiveDx = actionXYA[index][2];
            this.spritePositiveDy = actionXYA[index][3];
        }
        spriteNode = local;

        FileUtils.deleteQuietly(ViewPictureUtils.gaussFile(getGroup()));
        LockSceneMode.requestPicSave();
    }

    // Two exclusive modes, with the weekday mode winning when dateActions has seven entries. On a
    // new weekday it plays dateActions[weekDay] and makes it the idle action. Otherwise the first
    // timeActions row whose inclusive minute range holds the current time applies; row
    // ["7","30","9","0","12"] covers 450 to 540, so 08:15 (495) selects action 12.
    private void updateWeekDayAction() {
        if (spriteNode == null) {
            return;
        }
        if (dateChange && dateActions != null && dateActions.length == 7) {
            if (time == null) {
                time = new Time();
            }
            time.setToNow();
            int weekDay = time.weekDay;
            if (lastWeekDay != weekDay) {
                stopSoundsFor(spriteNode.getAction());
                spriteNode.setActionId(actionId);
                actionPending = false;

                lastWeekDay = weekDay;
                // actionPending stays false after this play, so onDraw never switches this weekday
                // action back; it becomes the idle action itself.
                spriteNode.playAction(dateActions[lastWeekDay]);
                actionPending = false;
                actionId = PackageUtils.toInt(dateActions[lastWeekDay]);
            }
        } else if (timeChange && timeActions != null) {
            if (time == null) {
                time = new Time();
            }
            time.setToNow();
            int h = time.hour;
            int m = time.minute;
            int length = timeActions.length;
            for (int i = 0; i < length; i++) {
                int mTime = h * 60 + m;
                int startTime = PackageUtils.toInt(timeActions[i][0]) * 60 + PackageUtils.toInt(timeActions[i][1]);
                int endTime = PackageUtils.toInt(timeActions[i][2]) * 60 + PackageUtils.toInt(timeActions[i][3]);
                if (mTime >= startTime && mTime <= endTime) {
                    if (lastTimeIndex != i) {
                        stopSoundsFor(spriteNode.getAction());
                        spriteNode.setActionId(actionId);
                        actionPending = false;

                        lastTimeIndex = i;
                        List<Integer> tempList = new ArrayList<Integer>();
                        int timeResId = PackageUtils.toInt(timeActions[i][4]);
                        spriteNode.setActionId(timeResId);
                        actionPending = false;
                        actionId = timeResId;
                        final List<String[]> clikcTimeActions = timeClickActions;
                        if (clikcTimeActions != null) {
                            // timeClickActions is indexed by the same row as timeActions and needs
                            // at least as many rows.
                            int clikcLength = clikcTimeActions.get(lastTimeIndex).length;
                            for (int j = 0; j < clikcLength; j++) {
                                timeResId = PackageUtils.toInt(clikcTimeActions.get(lastTimeIndex)[j]);
                                tempList.add(timeResId);
                            }
                        }
                        if (tempList.size() == 0) {
                            tempList.add(actionId);
                        }
                        actionList = tempList;
                    }
                    // The loop stops at the first matching row even when that row is already
                    // applied, so overlapping later rows never apply.
                    break;
                }
            }
        }
    }

    // timeMinuteRanges rows are already [start minute, end minute] since midnight, inclusive.
    // timeFileNames and timeClickActions are indexed by the same row. lastTimeIndex is shared with
    // updateWeekDayAction.
    private void updateTimeMinuteAction() {
        if (timeMinuteRanges != null) {
            if (time == null) {
                time = new Time();
            }
            time.setToNow();
            int hour = time.hour;
            int minute = time.minute;
            int length = timeMinuteRanges.length;
            for (int i = 0; i < length; i++) {
                int mTime = hour * 60 + minute;
                int startTime = timeMinuteRanges[i][0];
                int endTime = timeMinuteRanges[i][1];
                // Range [480, 539] matches 08:00 through 08:59, and only a change of row reloads
                // the file.
                if (mTime >= startTime && mTime <= endTime) {
                    if (lastTimeIndex != i) {
                        lastTimeIndex = i;
                        // updateByCondition, the caller here, returns early when spriteNode is
                        // null, which this line needs.
                        stopSoundsFor(spriteNode.getAction());
                        actionPending = false;
                        loadActionGroup(timeFileNames[i], timeClickActions, i);
                    }
                    break;
                }
            }
        }
    }

    // Swaps whole files rather than action ids, checking weather, then weekday, then time. For
    // weather, the first weatherTypes row containing the current type is chosen. A new row resets
    // actionId to 0 and loads its morning or night file. When a new weather type maps to the row
    // already shown, the file reloads only if the day or night file differs from currentFile.
    private void updateByCondition() {
        if (spriteNode == null) {
            return;
        }
        if (weatherChangeV6) {
            final WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
            int weatherKey = weatherPrefs.getWeatherType();
            weatherPrefs.flush();
            if (lastWeatherKey == weatherKey) {
                return;
            }
            // Set before the scan, so an unmatched type is not searched again until it changes.
            lastWeatherKey = weatherKey;
            int size = weatherTypes.size();
            for (int i = 0; i < size; i++) {
                final byte[] dayWeatherType = weatherTypes.get(i);
                for (byte type : dayWeatherType) {
                    if (type == weatherKey) {
                        if (lastWeatherIndex != i) {
                            final Sprite sprite = spriteNode;
                            stopSoundsFor(sprite.getAction());
                            lastWeatherIndex = i;
                            actionPending = false;
                            actionId = 0;
                            if (isDaytime()) {
                                loadActionGroup(weatherMorningFiles[i], morningClickActions, i);
                            } else {
                                loadActionGroup(weatherNightFiles[i], nightClickActions, i);
                            }
                        } else {
                            if (isDaytime()) {
                                if (weatherMorningFiles != null && weatherMorningFiles[i] != null && !currentFile.equals(weatherMorningFiles[i])) {
                                    loadActionGroup(weatherMorningFiles[i], morningClickActions, i);
                                }
                            } else {
                                if (weatherNightFiles != null && weatherNightFiles[i] != null && !currentFile.equals(weatherNightFiles[i])) {
                                    loadActionGroup(weatherNightFiles[i], nightClickActions, i);
                                }
                            }
                        }
                        return;
                    }
                }
            }
        } else if (dateChangeV6) {
            if (time == null) {
                time = new Time();
            }
            time.setToNow();
            int weekDay = time.weekDay;
            // On a new weekday the tap list is dropped and rebuilt from dateClickActions[weekDay]
            // the same way loadActionGroup does, with [0] when that row is missing.
            if (lastWeekDay != weekDay) {
                final Sprite sprite = spriteNode;
                stopSoundsFor(sprite.getAction());
                actionPending = false;
                if (actionList != null) {
                    actionList.clear();
                    actionList = null;
                }
                actionPending = false;
                lastWeekDay = weekDay;
                // Without exactly seven date files only lastWeekDay advances and actionList stays
                // null, so onBundle falls back to actionFileNames.
                if (dateFileNames != null && dateFileNames.length == 7) {
                    loadSprite(dateFileNames[lastWeekDay], 0);
                    actionId = 0;
                    List<Integer> tempList = new ArrayList<Integer>();
                    String[] tempActions = (dateClickActions != null && dateClickActions.get(lastWeekDay) != null) ? dateClickActions.get(lastWeekDay) : null;
                    if (tempActions == null) {
                        tempList.add(0);
                    } else {
                        int length2 = tempActions.length;
                        for (int j = 0; j < length2; j++) {
                            int timeResId = PackageUtils.toInt(tempActions[j]);
                            tempList.add(timeResId);
                        }
                    }
                    actionList = tempList;
                }
            }
        } else if (timeChangeV6) {
            updateTimeMinuteAction();
        }
    }

    // Stops the current action's sounds and returns the node to its idle action, so any tap action
    // in progress ends.
    @Override
    public final void onEnter() {
        needsRedraw = false;
        if (spriteNode != null) {
            final Sprite sprite = spriteNode;
            stopSoundsFor(sprite.getAction());
            sprite.setActionId(actionId);
            actionPending = false;
        }
    }

    // While scrubbing (touchMode 1), switches to mode 2 with target frame 0; onInit then steps the
    // node back to frame 0, restores the idle action and returns to mode 0.
    @Override
    public final void onExit() {
        if (spriteNode == null) {
            return;
        }
        if (touchMode == 1) {
            targetValue = 0;
            setTouchMode(2);
            actionPending = false;
        }
    }

    // Plays the only click action, or a random one when there are several, and returns its name,
    // or null when nothing could play. Only a successful playAction sets actionPending, prepares
    // sounds and copies callbackPending into needsRedraw, but the chosen name is returned either
    // way.
    @Override
    public final String formatStrings(String[] clickActions, boolean callbackPending) {
        needsRedraw = false;
        setTouchMode(0);
        targetValue = 0;
        if (spriteNode != null && clickActions != null && clickActions.length > 0) {
            try {
                if (clickActions.length == 1) {
                    stopSoundsFor(spriteNode.getAction());
                    if (spriteNode.playAction(clickActions[0])) {
                        actionPending = true;
                        prepareSoundIds(spriteNode.getAction());
                        needsRedraw = callbackPending;
                    }
                    return clickActions[0];
                } else {
                    int randomIndex = PackageUtils.randomInt(clickActions.length);
                    stopSoundsFor(spriteNode.getAction());
                    if (spriteNode.playAction(clickActions[randomIndex])) {
                        actionPending = true;
                        prepareSoundIds(spriteNode.getAction());
                        needsRedraw = callbackPending;
                    }
                    return clickActions[randomIndex];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Runs each tick: fires queued sounds whose frame has been reached, steps a scrubbed node one
    // frame toward targetValue, then re-checks the weekday and time actions.
    @Override
    public void onInit() {
        super.onInit();
        if (getSoundIds() != null && spriteNode != null) {
            List<Integer> soundIds = getSoundIds();
            // Walks backwards so remove(i), which removes by index on a List<Integer>, never
            // shifts an entry not yet visited. With soundIds [4, 10] at frame 5, index 1 waits
            // because 5 < 10, and index 0 plays and is removed.
            for (int i = soundIds.size() - 1; i >= 0; i--) {
                try {
                    if (spriteNode.getFrame() >= i && spriteNode.getFrame() >= soundIds.get(i)) {
                        playSound(spriteNode.getAction(), soundIds.get(i));
                        soundIds.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        switch (touchMode) {
            case 1:
            case 2:
                if (spriteNode == null) {
                    break;
                }
                // With frame 3 and target 0 this takes three calls (2, 1, 0); in mode 2, reaching
                // frame 0 restores the idle action and normal mode.
                if (spriteNode.getFrame() > targetValue) {
                    spriteNode.setFrame(spriteNode.getFrame() - 1);
                } else if (spriteNode.getFrame() < targetValue) {
                    spriteNode.setFrame(spriteNode.getFrame() + 1);
                }
                if (touchMode == 2 && spriteNode.getFrame() == 0) {
                    spriteNode.setActionId(actionId);
                    setTouchMode(0);
                }
                break;
            default:
                break;
        }
        updateWeekDayAction();
    }

    @Override
    public void move(float dx, float dy) {
        // DIY elements use layers in [100000, 10000000)
        if (!isReady() || getLayer() < 100000 || getLayer() >= 10000000) {
            // Elements that are not DIY layers, or not ready, use the base move in group 1.
            // Otherwise they move only when editable and ready, through HouseMover's bounded move.
            if (this.getGroup() == 1) {
                super.move(dx, dy);
                return;
            }
            if (!isEditable() || !isReady()) {
                return;
            }
            // The int casts truncate toward zero, so a drag of (0.7, -0.4) counts as no movement.
            if ((int) dx == 0 && (int) dy == 0) {
                return;
            }

            HouseMover.moveWithinBoundsNode(this, dx, dy, this);

            return;
        }
        // DIY layers clamp x to [0, minScreenSize] and keep y between half the height above the
        // top edge and the usable height minus 60 width-scaled units. With a height of 40 and an
        // offset y of 10, 10 - 20 < 0 moves y to 20.
        if ((int) dx != 0 || (int) dy != 0) {
            super.move(dx, dy);
            if (getOffsetX() < 0) {
                setOffsetX(0);
            } else if (getOffsetX() > GlobalParam.minScreenSize) {
                setOffsetX(GlobalParam.minScreenSize);
            }
            float heightTemp = getOffsetY() - getTop(); // real height
            if (getOffsetY() - heightTemp / 2 < 0) {
                setOffsetY(heightTemp / 2);
            } else if (getOffsetY() - heightTemp / 2 > GlobalParam.usableHeight - GlobalParam.widthScale * 60.0F) {
                setOffsetY(heightTemp / 2 + (GlobalParam.usableHeight - GlobalParam.widthScale * 60.0F));
            }
            onTransformChanged();
        }
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    // Tap response. playMode 1 takes the next pair in modelActionIds, playing the first and making
    // the second the idle action; playMode 2 picks a random entry. If actionList is then
    // non-empty, a random id from it plays and the child links for that id are bound; otherwise a
    // random ".bin" file from actionFileNames is loaded. With a non-empty actionList spriteNode
    // must be set; onTouch checks that before calling.
    @Override
    public void onBundle(Bundle bundle) {
        super.onBundle(bundle);
        if (playMode != 0 && modelActionIds != null) {
            int length = modelActionIds.length;
            switch (playMode) {
                case 1:
                    // Wrapping goes to 1, not 0, when there are several ids. With [a, b, c, d]
                    // taps give (b then idle c), then (d then idle a), then (b, c) again; with [a,
                    // b, c] every tap gives (b, c). An actionOne of -1 plays actionTwo instead.
                    ++playIndex;
                    if (playIndex >= length) {
                        if (length == 1) {
                            playIndex = 0;
                        } else {
                            playIndex = 1;
                        }
                    }
                    if (actionList != null) {
                        actionList.clear();
                    }
                    actionList = null;

                    List<Integer> tempList = new ArrayList<Integer>();
                    int actionOne = modelActionIds[playIndex];
                    ++playIndex;
                    if (playIndex >= length) {
                        playIndex = 0;
                    }
                    int actionTwo = modelActionIds[playIndex];
                    actionId = actionTwo;
                    if (actionOne != -1) {
                        tempList.add(actionOne);
                    } else {
                        tempList.add(actionTwo);
                    }
                    actionList = tempList;
                    break;
                case 2:
                    if (length == 1) {
                        if (actionList != null) {
                            actionList.clear();
                        }
                        actionList = null;
                        List<Integer> tempListTwo = new ArrayList<Integer>();
                        tempListTwo.add(modelActionIds[0]);
                        actionList = tempListTwo;
                        actionId = modelActionIds[0];
                        break;
                    }
                    // pick a different index than the current one, giving up after a few tries
                    int random = 0;
                    int r;
                    // At most six draws are made; the sixth is kept even if it equals the current
                    // index.
                    do {
                        r = PackageUtils.randomInt(modelActionIds.length);
                        if (random >= 5) {
                            break;
                        }
                        random++;
                    } while (playIndex == r);
                    playIndex = r;
                    if (actionList != null) {
                        actionList.clear();
                    }
                    actionList = null;
                    List<Integer> tempListOne = new ArrayList<Integer>();
                    tempListOne.add(modelActionIds[playIndex]);
                    actionList = tempListOne;
                    actionId = modelActionIds[playIndex];
                    break;
                default:
                    break;
            }
        }
        int size = 0;
        if (actionList != null) {
            size = actionList.size();
        }
        if (size > 0) {
            stopSoundsFor(spriteNode.getAction());
            int randomNum = PackageUtils.randomInt(size);
            actionPending = true;
            int secondId = actionList.get(randomNum);
            spriteNode.setActionId(secondId);
            needsRedraw = false;
            releaseChildBindings();
            // Old bindings are released first, so only the links of the action now playing stay
            // bound.
            if (getStateHolder() != null && links != null && links.containsKey(secondId)) {
                childrenPending = true;
                setChildBindings(getStateHolder().resolveActionLinks(links.get(secondId)));
            }
            prepareSoundIds(spriteNode.getAction());
        } else {
            size = 0;
            if (actionFileNames != null) {
                size = actionFileNames.length;
            }
            if (size > 0) {
                int randomNum = PackageUtils.randomInt(size);
                String intentAtionFileName = actionFileNames[randomNum];
                if (intentAtionFileName != null && intentAtionFileName.endsWith(".bin")) {
                    applyFileAt(intentAtionFileName, randomNum);
                    this.onTransformChanged();
                }
            }
        }
        handleSpecialTap();
    }

    // Copies the bean's oblique deltas (scaled by density), file names, idle action, tap list and
    // flags, then selects the skin again. V6 fields are read only when their flag is set. It
    // registers the weather receiver and runs all three updates once, each guarded by its own
    // flags. loaded2 is set last, so onPostDraw updates start only after the fields are filled.
    protected void loadFromBean(final BaseDecorationElementBean bean) {
        if (bean == null) {
            return;
        }
        this.leftObliqueDx = bean.getLeftObliqueOffx() * getDensity();
        this.leftObliqueDy = bean.getLeftObliqueOffy() * getDensity();
        this.rightObliqueDx = bean.getRightObliqueOffx() * getDensity();
        this.rightObliqueDy = bean.getRightObliqueOffy() * getDensity();
        positiveFileName = bean.getPositiveFileName();
        leftObliqueFileName = bean.getLeftObliqueFileName();
        rightObliqueFileName = bean.getRightObliqueFileName();
        spriteLeftDx = bean.getSpriteLeftObliqueDx();
        spriteLeftDy = bean.getSpriteLeftObliqueDy();
        spritePositiveDx = bean.getSpritePositiveDx();
        spritePositiveDy = bean.getSpritePositiveDy();
        spriteRightDx = bean.getSpriteRightObliqueDx();
        spriteRightDy = bean.getSpriteRightObliqueDy();
        actionId = bean.getDefActoinId();
        actionList = bean.getRndActionList();
        defaultRndPercent = bean.getDefRndPersent();
        replacement = bean.isReplacement();
        replacementCode = bean.getReplacementCode();
        continuousPlay = bean.isContinuousPlay();

        // loadBeanState has already chosen a skin, so this call shifts from that state; choosing
        // the same state again reloads the file without moving the offset.
        if (bean.isSupportOblique()) {
            switch (bean.getSkinstate()) {
                case 0:
                    this.setSkinState(RemindType.POSITIVE);
                    break;
                case 1:
                    this.setSkinState(RemindType.LEFT_OBLIQUE);
                    break;
                case 2:
                    this.setSkinState(RemindType.RIGHT_OBLIQUE);
                    break;
                default:
                    this.setSkinState(RemindType.POSITIVE);
                    break;
            }
        } else {
            this.setSkinState(RemindType.POSITIVE);
        }

        links = bean.getLinks();
        this.setSkinFileNames(bean.getSkinFileName());
        weatherChange = bean.isWeatherChange();
        dateChange = bean.isDateChange();
        timeChange = bean.isTimeChange();
        weatherActions = bean.getWeatherAction();
        dateActions = bean.getDateAction();
        timeActions = bean.getTimeAction();
        morningClickActions = bean.getMonringClickAction();
        nightClickActions = bean.getNightClickAction();
        timeClickActions = bean.getTimeClickAction();

        weatherChangeV6 = bean.isWeatherChangeV6();
        if (weatherChangeV6) {
            weatherTypes = bean.getWeatherType();
            weatherMorningFiles = bean.getWeatherMoningFileName();
            weatherNightFiles = bean.getWeatherNightFileName();
            // These re-read the same click actions already assigned above.
            morningClickActions = bean.getMonringClickAction();
            nightClickActions = bean.getNightClickAction();
        }
        dateChangeV6 = bean.isDateChangeV6();
        if (dateChangeV6) {
            dateFileNames = bean.getDateFileName();
            dateClickActions = bean.getDateClickAction();
        }
        timeChangeV6 = bean.isTimeChangeV6();
        if (timeChangeV6) {
            timeMinuteRanges = bean.getTimeMinuteRange();
            timeFileNames = bean.getTimeFileName();
            timeClickActions = bean.getTimeClickAction();
        }

        // The receiver is registered only for the older weather mode and is created once;
        // registration failures are printed and ignored.
        if (weatherChange && weatherActions != null) {
            if (receiver == null) {
                receiver = new DecorationWeatherReceiver(this);
            }
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.brilezo.lock.object.livewether");
                intentFilter.addAction("com.brilezo.lock.object.prewether");
                FLockerApp.appContext.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.updateWeatherAction();
        this.updateWeekDayAction();
        this.updateByCondition();
        loaded2 = true;
    }

    // Loads fileName first, releases the previous node only after loading succeeds, then starts
    // actionId on the new node. Any exception is swallowed; if loading throws, sprite is already
    // null and the old node stays.
    public final void loadSprite(String fileName, int actionId) {
        try {
            if (sprite != null) {
                sprite.recycle();
            }
            sprite = null;
            final Sprite local = loadSound(fileName);
            if (spriteNode != null) {
                spriteNode.release();
            }
            spriteNode = local;
            if (spriteNode != null) {
                spriteNode.setActionId(actionId);
            }
        } catch (Exception e) {

        }
    }

    // Reads the bean, sets the sort index for DIY copies, then calls loadBeanState before
    // loadFromBean, because the latter relies on the skin state and fields the former sets. Face
    // sprites copy the node's decoded photos. For DIY layers the stored position is restored last,
    // so it overrides the bean's. Any Throwable is logged rather than thrown.
    @Override
    public synchronized void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            BaseDecorationElementBean bean = loadBin(BaseDecorationElementBean.class);
            if (bean != null) {
                if (isUseFolder() && bean.getObjId() >= 100000 && bean.getObjId() < 10000000) {
                    LockSettings settings = new LockSettings();
                    int tempOjdId = settings.getMaxResIndex(this.getBinFile());
                    // A new copy's sort index counts on from the highest stored resource index. A
                    // maximum of 100005 and objId 100002 give 4, and a missing maximum (-1) gives 0.
                    // A copy loaded again under its stored id (its layer) keeps the index it was
                    // added with, and so its place.
                    setSortIndex(getLayer() != 0 ? getLayer() - bean.getObjId()
                            : tempOjdId != -1 ? tempOjdId - bean.getObjId() + 1 : 0);
                    settings.close();
                }
                this.loadBeanState(bean);
                this.loadFromBean(bean);
                loadSounds();
                // Each face texture is loaded here and finished later in onDraw when it reports
                // loaded while the element is not ready.
                List<DiySpFaceBin> faces = bean.getmDiySpFaces();
                if (faces != null) {
                    faceSprites = new ArrayList<DiyFace>();
                    for (DiySpFaceBin bin : faces) {
                        DiyFace face = new DiyFace();
                        face.applyBin(bin);
                        face.setSprite(loadSimpleTexture(face.fileName));
                        faceSprites.add(face);
                        if (spriteNode != null) {
                            face.decodeDipPhoto = spriteNode.getDecodeDipPhoto();
                            face.decodePhoto = spriteNode.getDecodePhoto();
                        }
                    }
                }
                // The bean's own cleanup runs only after every field above has been read from it.
                bean.onDestroy();
            }
            if (isUseFolder() && getLayer() >= 100000 && getLayer() < 10000000) {
                loadDiyPosition();
            }
        } catch (Throwable e) {
            FileLogger.info("loadRootBin failed,type:" + getObjType());
            FileLogger.info("loadRootBin failed,name:" + getName());
            FileLogger.info("loadRootBin failed, bin:" + getBinFile());
            FileLogger.info("loadRootBin failed to runLoad MEleDecoration");
            FileLogger.error(e);
        }
    }

    // In folder mode the transform rotates by angle and scales by scale about the hit rectangle
    // centre. Both the GL and canvas stacks are pushed, and the finally block pops them even after
    // an exception so they stay balanced. The edit box uses a second transform with scale 1, so
    // handles keep their size, and the box is inset by half a handle on each side.
    @Override
    public void onDraw(GL10 gl, GlCanvas canvas) {
        try {
            if (isUseFolder()) {
                matrix.setIdentity();
                GlCanvas.rotateAbout(matrix, hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
                gl.glPushMatrix();
                canvas.pushMatrix(gl, matrix);
            }
            try {
                canvas.setTint(frameIndex);
                super.onDraw(gl, canvas);
                if (sprite != null) {
                    canvas.drawTextureScaled(gl, sprite, getLeft(), getTop(), getDensity(), getDensity());
                }
                if (spriteNode != null) {
                    switch (touchMode) {
                        case 0:
                        case 10001:
                        case 10002:
                            if (isReady()) {
                                spriteNode.setAlpha(getAlpha());
                            } else {
                                spriteNode.setAlpha(1.0f);
                            }
                            spriteNode.drawAt(gl, canvas, getOffsetX(), getOffsetY());
                            spriteNode.update();
                            // A finished tap action returns to idle when children are pending or
                            // needsRedraw is false. When needsRedraw is set and no children are
                            // pending, the action is left in place and actionPending stays true.
                            if (!keepAction && actionPending && spriteNode.isFinished()) {
                                if (childrenPending || !needsRedraw) {
                                    spriteNode.setActionId(actionId);
                                    actionPending = false;
                                    needsRedraw = false;
                                }
                                if (childrenPending) {
                                    releaseChildBindings();
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            // Once ready, scrubbing stops immediately and the node returns to its
                            // idle action at full length.
                            if (isReady()) {
                                setTouchMode(0);
                                targetValue = 0;
                                spriteNode.setActionId(actionId);
                            }
                            spriteNode.drawAt(gl, canvas, getOffsetX(), getOffsetY());
                            break;
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006:
                        case 10007:
                        case 10008:
                        case 10009:
                            if (isReady()) {
                                spriteNode.setAlpha(getAlpha());
                            } else {
                                spriteNode.setAlpha(1.0f);
                            }
                            spriteNode.drawAt(gl, canvas, getOffsetX(), getOffsetY());
                            spriteNode.update();
                            break;
                        default:
                            break;
                    }
                }
                // Face sprites are drawn only while editable; while not ready, each loaded face
                // finishes its GL upload instead.
                if (faceSprites != null && isEditable()) {
                    for (DiyFace sprite : faceSprites) {
                        if (isReady()) {
                            sprite.draw(gl, canvas, getLeft(), getTop());
                        } else if (sprite.isLoaded()) {
                            sprite.finishLoading(gl);
                        }
                    }
                }
                canvas.clearTint();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (isUseFolder()) {
                    canvas.popMatrix(gl);
                    gl.glPopMatrix();
                }
            }
            if (isReady() && getLayer() >= 100000 && getLayer() < 10000000 && isControlsVisible()) {
                matrix.setIdentity();
                GlCanvas.rotateAbout(matrix, hitRect.centerX(), hitRect.centerY(), angle, 1.0F, 1.0F);
                gl.glPushMatrix();
                canvas.pushMatrix(gl, matrix);
                try {
                    canvas.fillRect(gl,
                            boundRect.left + handleWidth / 2.0F,
                            boundRect.right - handleWidth / 2.0F,
                            boundRect.top + handleHeight / 2.0F,
                            boundRect.bottom - handleHeight / 2.0F, touched ? 704643072 : 721420287);
                    canvas.strokeRect(gl,
                            boundRect.left + handleWidth / 2.0F,
                            boundRect.right - handleWidth / 2.0F,
                            boundRect.top + handleHeight / 2.0F,
                            boundRect.bottom - handleHeight / 2.0F,
                            2 * getDensity(), -2130706433);
                    drawHandle(gl, canvas, boundRect.right, boundRect.bottom);
                    drawCloseHandle(gl, canvas, boundRect.left, boundRect.top);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    canvas.popMatrix(gl);
                    gl.glPopMatrix();
                }
            }
        } catch (Exception e) {

        }
    }

    // Handle hits on the edit controls come first and return at once until release. DIY layers
    // recompute their hit rectangle, map the touch into the element's unrotated frame and drag or
    // dim the element, while other layers defer to the base class. On release a DIY layer saves x
    // and y as JSON plus scale and angle under its per-layer keys. Finally a released tap in
    // playback modes runs onBundle or the special tap when isReady() is false.
    @Override
    public boolean onTouch(TouchTracker touchTracker) {
        boolean handled = false;
        boolean onDelete = false;
        if (isReady() && showControls && isControlsVisible() && onHandleTouch(touchTracker)) {
            if (!touchTracker.isDisabled()) {
                return true;
            }
            onDelete = true;
            handled = true;
        }
        if (isUseFolder() && isReady() && getLayer() >= 100000 && getLayer() < 10000000) {
            if (!isCanTouch()) {
                return false;
            }
            hitRect.left = getOffsetX() - boundsWidth / 2;
            hitRect.right = getOffsetX() + boundsWidth / 2;
            hitRect.top = getTop() + boundsOffsetY;
            hitRect.bottom = getTop() + boundsOffsetY + boundsHeight;

            PointF touchPoint2 = null;
            if (!isDragging()) {
                // touchPoint2 stays null while dragging, and isDragging() short-circuits the next
                // test so it is never read.
                touchPoint2 = FlockerUtils.transformPoint(touchTracker.getCurPos().x, touchTracker.getCurPos().y,
                        hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
            }
            if (isDragging() || hitRect.contains(touchPoint2.x, touchPoint2.y)) {
                if (touchTracker.isMoveLocked()) {
                    setDragging(false);
                    if (isReady()) {
                        setAlpha(0.5F);
                    }
                }
                if (touchTracker.isDisabled()) {
                    setDragging(false);
                } else if (touchTracker.isPressed() && isCanMove()) {
                    if (isReady()) {
                        if (getAlpha() > 0.5F) {
                            setAlpha(0.5F);
                        }
                        setDragging(true);
                        setLongPressed(true);
                        move(touchTracker.getDx(), touchTracker.getDy());
                    }
                }
                handled = true;
            }
            if (touchTracker.isDisabled()) {
                setAlpha(1);
            }
        } else {
            handled = onDelete || super.onTouch(touchTracker);
        }
        // Objects of type 9500 return here and skip the control visibility, saving and tap
        // dispatch below.
        if (this.getObjType() == 9500) {
            return handled;
        }
        if (isUseFolder() && isReady() && getLayer() >= 100000 && getLayer() < 10000000) {
            touched = handled;
            this.setControlsVisible(this.touched);
            showControls = this.touched;
            if (!this.showControls) {
                pressedHandle = 0;
            }
            if (handled && touchTracker.isDisabled()) {
                touched = false;
                try {
                    LockSettings settings = new LockSettings();
                    JsonDiyElement element = new JsonDiyElement();
                    element.setX(getOffsetX());
                    element.setY(getOffsetY());
                    settings.setPrefString(xyKeyPrefix + getLayer(), new Gson().toJson(element));
                    settings.setFloatSetting(scaleKeyPrefix + getLayer(), scale);
                    settings.setFloatSetting2(rotateKeyPrefix + getLayer(), angle);
                    settings.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (faceSprites != null && isEditable() && isReady()) {
            for (DiyFace photo : faceSprites) {
                if (photo.onTouch(touchTracker, getLeft(), getTop())) {
                    if (spriteNode != null) {
                        photo.decodeDipPhoto = spriteNode.getDecodeDipPhoto();
                        photo.decodePhoto = spriteNode.getDecodePhoto();
                    }
                    return true;
                }
            }
        }

        if (touchMode != 0 && touchMode != 10001 && touchMode != 10002) {
            return handled;
        }
        // Taps during a playing action are refused unless continuousPlay is set.
        if (actionPending && !continuousPlay) {
            return false;
        }
        if (!isReady() && handled && touchTracker.isDisabled()) {
            if (feedbackMode == 0 && actionList != null && binFile2 && spriteNode != null) {
                onBundle((Bundle) null);
            } else {
                handleSpecialTap();
                super.onBundle((Bundle) null);
            }
        }
        return handled;
    }

    // Restores per-layer scale, angle and tint, then moves by the difference between the stored
    // position and the current offset, so a stored x of 300 with offset 250 moves by 50. An empty
    // position string, as resetDiyConfig writes, leaves the position unchanged. In group 1 the
    // stored point is clamped with the same limits as move.
    public final void loadDiyPosition() {
        LockSettings settings = new LockSettings();
        String config = settings.getPrefString(xyKeyPrefix + getLayer());
        scale = settings.getFloatSetting(scaleKeyPrefix + getLayer());
        startScale = scale;
        angle = settings.getFloatSettingV(rotateKeyPrefix + getLayer());
        frameIndex = settings.getIntSetting(colorKeyPrefix + getLayer());
        settings.close();
        try {
            if (!TextUtils.isEmpty(config)) {
                JsonDiyElement element = new Gson().fromJson(config, JsonDiyElement.class);
                float dx = element.getX();
                float dy = element.getY();
                int tempX = (int) dx;
                int tempY = (int) dy;
                if (getGroup() == 1) {
                    dx = tempX < 0 ? 0 : tempX > GlobalParam.minScreenSize ? GlobalParam.minScreenSize : dx;
                    float heightTemp = getOffsetY() - getTop(); // real height
                    // With a height of 40 and a stored y of 5, 5 - 20 < 0 gives y = 20; a y whose
                    // top passes the usable height minus 60 units is pulled back to that limit
                    // plus half the height.
                    dy = tempY - heightTemp / 2 < 0 ? heightTemp / 2 : tempY - heightTemp / 2 > GlobalParam.usableHeight - GlobalParam.widthScale * 60.0F ? heightTemp / 2 + (GlobalParam.usableHeight - GlobalParam.widthScale * 60.0F) : dy;
                }
                super.move(dx - getOffsetX(), dy - getOffsetY());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        onTransformChanged();
    }

    // Writes the defaults that loadDiyPosition reads back: empty position, angle 0, scale 1 and
    // tint -1. It also stores this element's layer under its bin file name.
    public final void resetDiyConfig() {
        LockSettings settings = new LockSettings();
        settings.setPrefString(xyKeyPrefix + getLayer(), "");
        settings.setFloatSetting2(rotateKeyPrefix + getLayer(), 0.0F);
        settings.setFloatSetting(scaleKeyPrefix + getLayer(), 1.0F);
        settings.setIntSetting(colorKeyPrefix + getLayer(), -1);
        settings.setPrefString(this.getBinFile(), String.valueOf(getLayer()));
        settings.close();
    }

    public final int getActionId() {
        return actionId;
    }

    public final boolean isReplacement() {
        return replacement;
    }

    public final int getReplacementCode() {
        return replacementCode;
    }

    public final int getTouchMode() {
        return touchMode;
    }

    public final boolean isSupportOblique() {
        return supportOblique;
    }

    public final int getSkinState() {
        return skinState;
    }

    // Maps the skin state back to the bean numbering used in loadFromBean (0 positive, 1 left, 2
    // right); any other state gives 0.
    public final int getSkinStateIndex() {
        if (skinState == RemindType.LEFT_OBLIQUE) {
            return 1;
        } else if (skinState == RemindType.POSITIVE) {
            return 0;
        } else if (skinState == RemindType.RIGHT_OBLIQUE) {
            return 2;
        }
        return 0;
    }

    // Acts only on a change of priority, using the value as an index into skinFileNames. Names
    // containing ".bin" load as action sprites and others as textures. An index outside the array
    // loads nothing but still recomputes the transform.
    @Override
    public void setSortPriority(int value) {
        if (getPriority() != value) {
            super.setSortPriority(value);
            if (this.getSkinFileNames() != null && this.getSkinFileNames().length != 0) {
                if (value >= 0 && value < this.getSkinFileNames().length) {
                    String fileName = this.getSkinFileNames()[value];
                    if (!fileName.contains(".bin")) {
                        this.setLayerResolver(this.loadSimpleTexture(this.getSkinFileNames()[value]));
                        this.binFile2 = false;
                    } else {
                        this.loadSprite(this.getSkinFileNames()[value], actionId);
                        this.binFile2 = true;
                    }
                }

                this.onTransformChanged();
            }
        }
    }

    // Releases the action node and swaps the texture through replaceTexture; callers set binFile2
    // to false afterwards so measurement uses the texture.
    public final void setLayerResolver(com.taltenia.Sprite texture) {
        try {
            if (spriteNode != null) {
                spriteNode.release();
                spriteNode = null;
            }
            sprite = replaceTexture(sprite, texture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies the base bean, copies the action fields, then lets a saved scene entry for this
    // group, type and layer override position, depth and skin state. The saved skin is written
    // back into the bean so loadFromBean selects the same skin again. Setting skinState to NONE
    // first gives switchSkin NONE as the previous state rather than whatever the field held
    // before.
    protected final void loadBeanState(final BaseDecorationElementBean bean) {
        if (bean == null) {
            return;
        }
        applyBean(bean);
        supportOblique = bean.isSupportOblique();
        feedbackMode = bean.getFeedbackmode();
        keepAction = bean.isIskeepaction();
        actionFileNames = bean.getActionfileName();
        actionXYA = bean.getActionXYA();
        playMode = bean.getPlayMode();
        modelActionIds = bean.getModelActionID();

        int skin = 0;
        JsonElement state = SceneDao.getSceneElementById(FLockerApp.appContext, getGroup(), getObjType(), getLayer());
        if (state != null) {
            setOffsetX(state.getX());
            setOffsetY(state.getY());
            setDepth(state.getLayer());
            skin = state.getCurSkinState();
            if (bean.isSupportOblique()) {
                bean.setSkinstate(skin);
            }
        } else {
            setDepth(bean.getLayer());
        }

        skinState = RemindType.NONE;
        if (bean.isSupportOblique()) {
            switch (bean.getSkinstate()) {
                case 0:
                    this.setSkinState(RemindType.POSITIVE);
                    break;
                case 1:
                    this.setSkinState(RemindType.LEFT_OBLIQUE);
                    break;
                case 2:
                    this.setSkinState(RemindType.RIGHT_OBLIQUE);
                    break;
                default:
                    this.setSkinState(RemindType.POSITIVE);
                    break;
            }
        } else {
            this.setSkinState(RemindType.POSITIVE);
        }
    }

    public void setSkinFileNames(String[] skinFileNames) {
        this.skinFileNames = skinFileNames;
    }

    // Plays one given action, or a random one of several, and marks it pending. Unlike
    // formatStrings it neither stops nor prepares sounds, and it sets needsRedraw whether or not
    // anything plays.
    @Override
    public final void onSoundsReady(String[] actions, boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
        setTouchMode(0);
        if (spriteNode != null && actions != null && actions.length > 0) {
            try {
                if (actions.length == 1) {
                    if (spriteNode.playAction(actions[0])) {
                        actionPending = true;
                    }
                } else {
                    int length = PackageUtils.randomInt(actions.length);
                    if (spriteNode.playAction(actions[length])) {
                        actionPending = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Texture elements take their size from the texture times density, rounded up, and place it by
    // the anchor. Action nodes place the node at the offset and subtract the current skin's sprite
    // offsets. Density applies to node sizes only after GlobalParam.hasInit. Both paths cap the
    // bounds in folder mode and build the bound rect from the scaled bounds plus half a handle on
    // each side.
    @Override
    public void onTransformChanged() {
        try {
            super.onTransformChanged();
            if (!binFile2) {
                if (sprite != null) {
                    float widthTemp = sprite.getWidth() * getDensity();
                    float heightTemp = sprite.getHeight() * getDensity();
                    widthTemp = FloatMath.ceil(widthTemp);
                    heightTemp = FloatMath.ceil(heightTemp);
                    PointF point = computeAnchoredPoint(getOffsetX(), getOffsetY(), getAnchor(), widthTemp, heightTemp);
                    setWidth(widthTemp);
                    setHeight(heightTemp);
                    boundsWidth = widthTemp;
                    boundsHeight = heightTemp;

                    // With density 2 a 400 by 400 texture measures 800, above the 640 cap, so in
                    // folder mode the bounds become 640 wide and 640 high with boundsOffsetY (800
                    // - 640) / 2 = 80.
                    float maxBound = 320.0F * getDensity();
                    if (boundsWidth > maxBound && isUseFolder()) {
                        boundsWidth = maxBound;
                    }
                    if (boundsHeight > maxBound && isUseFolder()) {
                        boundsOffsetY = (boundsHeight - maxBound) / 2;
                        boundsHeight = maxBound;
                    }

                    this.setLeft(point.x);
                    this.setTop(point.y);
                    this.setSize(boundsWidth, boundsHeight);
                    float centerX = widthTemp / 2 + getLeft();
                    float centerY = heightTemp / 2 + getTop();
                    this.setBoundLeft(centerX - boundsWidth * scale / 2 - handleWidth / 2);
                    this.setBoundTop(centerY - boundsHeight * scale / 2 - handleHeight / 2);
                    this.setBoundRight(centerX + boundsWidth * scale / 2 + handleWidth / 2);
                    this.setBoundBottom(boundsHeight * scale / 2 + centerY + handleHeight / 2);
                }
            } else {
                if (spriteNode != null) {
                    spriteNode.setPosition(getOffsetX(), getOffsetY());
                    float width = spriteNode.getWidth();
                    float height = spriteNode.getHeight();
                    width = GlobalParam.hasInit ? width * getDensity() : width;
                    height = GlobalParam.hasInit ? height * getDensity() : height;
                    this.setWidth(width);
                    this.setHeight(height);


                    float offsetX = 0;
                    float offsetY = 0;
                    // skinState minus one picks the offsets: 0 uses the positive pair, 1 the left
                    // pair, 2 the right pair, and anything else uses none.
                    int offsetId = skinState - 1;
                    switch (offsetId) {
                        case 0:
                            offsetX = spritePositiveDx;
                            offsetY = spritePositiveDy;
                            break;
                        case 1:
                            offsetX = spriteLeftDx;
                            offsetY = spriteLeftDy;
                            break;
                        case 2:
                            offsetX = spriteRightDx;
                            offsetY = spriteRightDy;
                            break;
                        default:
                            break;
                    }

                    float widthTemp = spriteNode.getWidth() * (GlobalParam.hasInit ? getDensity() : 1.0F);
                    float heightTemp = spriteNode.getHeight() * (GlobalParam.hasInit ? getDensity() : 1.0F);
                    boundsWidth = widthTemp;
                    boundsHeight = heightTemp;
                    float maxBound = 320.0F * getDensity();
                    if (boundsWidth > maxBound && isUseFolder()) {
                        boundsWidth = maxBound;
                    }
                    if (boundsHeight > maxBound && isUseFolder()) {
                        boundsOffsetY = (boundsHeight - maxBound) / 2;
                        boundsHeight = maxBound;
                    }

                    this.setLeft(getOffsetX() - offsetX * getDensity());
                    this.setTop(getOffsetY() - offsetY * getDensity());
                    this.setSize(boundsWidth, boundsHeight);
                    // Node bounds are centred on offset x itself and vertically on the node's
                    // full, uncapped height.
                    float centerX = getOffsetX();
                    float centerY = heightTemp / 2 + getTop();
                    this.setBoundLeft(centerX - boundsWidth * scale / 2 - handleWidth / 2);
                    this.setBoundTop(centerY - boundsHeight * scale / 2 - handleHeight / 2);
                    this.setBoundRight(centerX + boundsWidth * scale / 2 + handleWidth / 2);
                    this.setBoundBottom(centerY + boundsHeight * scale / 2 + handleHeight / 2);
                    updateHitRect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDrag(float x, float y) {
        this.setOffsetX(x);
        this.setOffsetY(y);
        this.onTransformChanged();
    }

    // Starts scrubbing: the action is started only when not already in mode 1, so further events
    // during one gesture just move targetValue, which onInit then steps toward.
    @Override
    public final void onExtraEvent(String actionFile, int target) {
        if (spriteNode != null) {
            if (touchMode != 1) {
                spriteNode.playAction(actionFile);
            }
            setTouchMode(1);
            this.targetValue = target;
            actionPending = false;
        }
    }

    // Queues a SelectionListener built from this element on GlobalParam.mainPool.
    @Override
    public final void onCloseHandleRelease() {
        GlobalParam.mainPool.submit(null, null, new SelectionListener(this, this));
    }

    // Rebuilds the bound rect from the current bounds and offset without remeasuring, using the
    // full texture or node height to find the vertical centre, as onTransformChanged does.
    @Override
    public final void updateBoundRect() {
        float extraHeight = 0;
        if (!binFile2) {
            if (sprite != null) {
                extraHeight = sprite.getHeight() * getDensity();
            }
        } else {
            if (spriteNode != null) {
                float height = spriteNode.getHeight() * (GlobalParam.hasInit ? getDensity() : 1.0F);
                extraHeight = height;
            }
        }
        this.setSize(boundsWidth, boundsHeight);
        float centerX = getOffsetX();
        float centerY = extraHeight / 2 + getTop();
        this.setBoundLeft(centerX - boundsWidth * scale / 2 - handleWidth / 2);
        this.setBoundTop(centerY - boundsHeight * scale / 2 - handleHeight / 2);
        this.setBoundRight(centerX + boundsWidth * scale / 2 + handleWidth / 2);
        this.setBoundBottom(centerY + boundsHeight * scale / 2 + handleHeight / 2);
    }

    // Stops the current sounds and loads a random ".bin" entry of actionFileNames, but only when
    // storage is available. If that file is already on the node, nothing reloads; otherwise the
    // transform is recomputed and the blur flag is set.
    @Override
    public void onShow() {
        if (spriteNode != null) {
            final Sprite sprite = spriteNode;
            stopSoundsFor(sprite.getAction());
        }
        int size = 0;
        if (actionFileNames != null) {
            size = actionFileNames.length;
        }
        if (size > 0 && FlockerUtils.isStorageAvailable()) {
            int length = PackageUtils.randomInt(size);
            String action = actionFileNames[length];
            if (action != null && action.endsWith(".bin")) {
                if (spriteNode != null && action.equals(spriteNode.getFileName())) {
                    return;
                }
                applyFileAt(action, length);
                onTransformChanged();
                GaussBlur.setFlag(true);
            }
        }
    }

    // Matches the hit rectangle that onTouch computes inline: centred on offset x and starting
    // boundsOffsetY below the top.
    @Override
    public final void updateHitRect() {
        hitRect.left = getOffsetX() - boundsWidth / 2;
        hitRect.right = getOffsetX() + boundsWidth / 2;
        hitRect.top = getTop() + boundsOffsetY;
        hitRect.bottom = getTop() + boundsOffsetY + boundsHeight;
    }

    // The weather check runs every frame after loading and returns early while the type is
    // unchanged. The file-swapping updates, which may load files, run only when storage is
    // available.
    @Override
    public void onPostDraw() {
        if (loaded2) {
            updateWeatherAction();
            if (FlockerUtils.isStorageAvailable()) {
                updateByCondition();
            }
        }
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
    }

    // Saves the current tint index under this layer's colour key for loadDiyPosition to restore.
    @Override
    public final void onUpdate() {
        LockSettings settings = new LockSettings();
        settings.setIntSetting(colorKeyPrefix + getLayer(), frameIndex);
        settings.close();
    }

    // Ends the current action when the named action is the one playing: bindings are released, its
    // sounds stop, and the node returns to the idle actionId. The local actionId here shadows the
    // field.
    @Override
    public final void onChildBinding(String sound) {

        if (spriteNode != null && sound != null && sound.equals(spriteNode.getActionName())) {
            releaseChildBindings();

            int actionId = PackageUtils.toInt(sound);
            final Sprite sprite = spriteNode;
            stopSoundsFor(actionId);
            sprite.setActionId(this.actionId);
            actionPending = false;
        }
    }

    public String[] getSkinFileNames() {
        return skinFileNames;
    }

    public final void setPositiveFileName(String positiveFile) {
        this.positiveFileName = positiveFile;
    }

    // Pressing shows the left oblique skin through setSkinState, shifting the offset by its delta.
    @Override
    public void onTouchDown() {
        this.setSkinState(RemindType.LEFT_OBLIQUE);
    }

    public final void setSpritePositiveDx(float dx) {
        this.spritePositiveDx = dx;
    }

    public final void setLeftObliqueFileName(String leftObliqueFileName) {
        this.leftObliqueFileName = leftObliqueFileName;
    }

    // Releasing the touch returns to the positive skin and removes the oblique shift.
    @Override
    public void onTouchUp() {
        this.setSkinState(RemindType.POSITIVE);
    }

    public final void setSpritePositiveDy(float dy) {
        this.spritePositiveDy = dy;
    }

    public final void setRightObliqueFileName(String rightObliqueFileName) {
        this.rightObliqueFileName = rightObliqueFileName;
    }

    // Must match which of sprite and spriteNode is set, since onTransformChanged and
    // updateBoundRect measure only the one this flag selects.
    public final void setUseBinFile(boolean binFile) {
        this.binFile2 = binFile;
    }

    // Frees both textures, the faces and the matrix, resets every last-seen condition to -1 so a
    // later load re-evaluates weather, weekday and time, and unregisters the receiver. Any
    // exception is swallowed.
    @Override
    public void releaseAll() {
        try {
            super.releaseAll();
            if (sprite != null) {
                sprite.recycle();
                sprite = null;
            }
            if (spriteNode != null) {
                spriteNode.release();
            }
            spriteNode = null;
            if (time != null) {
                time = null;
            }
            lastWeatherKey = -1;
            lastWeatherIndex = -1;
            lastWeekDay = -1;
            lastTimeIndex = -1;
            if (links != null) {
                links.clear();
            }
            links = null;
            actionFileNames = null;
            actionXYA = null;
            skinFileNames = null;
            actionList = null;
            positiveFileName = null;
            leftObliqueFileName = null;
            rightObliqueFileName = null;

            if (faceSprites != null) {
                for (DiyFace sprite : faceSprites) {
                    sprite.release();
                }
            }
            if (matrix != null) {
                matrix.setIdentity();
                matrix = null;
            }
            try {
                if (receiver != null) {
                    FLockerApp.appContext.unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        } catch (Exception e) {

        }
    }

    // Switches to the right oblique skin; freeing resources is left to releaseAll.
    @Override
    public void release() {
        this.setSkinState(RemindType.RIGHT_OBLIQUE);
    }

    public final void setSpriteLeftDx(float dx) {
        this.spriteLeftDx = dx;
    }

    public final void setSpriteLeftDy(float dy) {
        this.spriteLeftDy = dy;
    }

    public final void setSpriteRightDx(float dx) {
        this.spriteRightDx = dx;
    }

    public final void setSpriteRightDy(float dy) {
        this.spriteRightDy = dy;
    }

}
