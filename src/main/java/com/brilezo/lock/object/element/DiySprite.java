/*
 * Runs an animated sprite on the lock screen that plays idle, random, scheduled and event-driven
 * actions, and can also be placed as a movable, scalable, rotatable widget. onLoad reads a
 * SpriteBean and sets up the action lists, the time rules, the sound map and the saved widget
 * position. onPostDraw works out each frame whether the clock is inside a time rule. onDraw then
 * picks the next action when the current one finishes, while onTouch starts a random action,
 * action links and a "say" broadcast. onExtraEvent, onExit and onInit move frames for event-driven
 * actions, and SpriteReceiver changes the shared state from outside.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.TouchCallback;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.prefs.StatisticsPrefs;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.JsonDiyElement;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.locker.object.json.SpriteBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * 自定义精灵
 */
@SuppressLint("WrongCall")
public final class DiySprite extends LockElement implements TouchCallback {

    /**
     * Keys for the widget state in LockSettings are built as prefix + "_" + "10001". Position is
     * saved in onTouch and colour in onUpdate.
     */
    private static String xyKeyPrefix = "DIY_SPRITE_X_Y_KEY_";
    public static String scaleKeyPrefix = "DIY_SPRITE_SCALE_KEY_";
    public static String rotateKeyPrefix = "DIY_SPRITE_ROTATE_KEY_";
    public static String colorKeyPrefix = "DIY_SPRITE_COLOR_KEY_";

    /**
     * This player is created in onLoad and released in releaseAll, so every user of it checks for
     * null first.
     */
    Sprite spritePlayer;
    private float spriteWidth;
    private float spriteHeight;
    /**
     * Offset from the anchor (offsetX/Y) to the sprite's top-left, already multiplied by density.
     * onTransformChanged subtracts it to get left and top.
     */
    private float dxOffset;
    private float dyOffset;

    /** 通道值 */
    private int channelIndex;
    /** 精灵说话的类型 */
    private int sayType;

    // 精灵状态
    private int actionState;
    /**
     * The frame that onInit steps the player toward, one frame per call, while actionState is 1 or
     * 2.
     */
    private int actionTarget;
    /**
     * True while a non-idle action plays. When it finishes, onDraw goes back to the idle action
     * instead of rolling a new one.
     */
    boolean actionChosen;
    private boolean touched;
    /**
     * Set after a say broadcast is sent and cleared by the close_feedback broadcast. While it is
     * set, the idle action is alternateActionId instead of defaultActionId, and onTouch sends no
     * further say.
     */
    boolean sayingActive;

    int defaultActionId;
    int alternateActionId;
    private List<Integer> randomActionList;
    private List<Integer> actionIdList;
    /** 默认的随机百分百(%) */
    private int defaultRandomPercent;
    /**
     * Maps an action id to the links that onTouch hands to the state holder when that action is
     * chosen.
     */
    private HashMap<Integer, ActionLinkBean[]> actionLinks;
    private List<Integer> cachedActionIds;
    private List<Integer> queuedActionIds;
    private HashMap<Integer, String> soundMap2;
    /** 时间段 */
    private int [][] timeRules;
    /** 时间段对应的动作值 */
    private int [][] actionIdRules;
    /** 最后的Id */
    private int currentActionId;
    /**
     * Persisted under key_pref_sprite_remind_last_time. A rule only matches while this is earlier
     * than now, so a tap sets it to the rule's end time and the rest of the range stays quiet.
     */
    private long lastRemindTime;
    private boolean inTimeRange;
    /**
     * Index of the matched rule, set by isInTimeRange.
     */
    private int timeRuleIndex;
    private int endHour;
    private int endMinute;
    private int endYear;
    private int endMonth;
    private int endDay;

    private Map<Integer, String[][]> soundMapCopy;

    /**
     * Reused matrix that onDraw rebuilds from identity on each pass.
     */
    GlMatrix gestureHelper = new GlMatrix();

    /**
     * Registered in the constructor and unregistered in releaseAll.
     */
    BroadcastReceiver receiver = new SpriteReceiver(this);

    @Override
    public final void onCloseHandleRelease() {
        // Resetting runs through the shared download pool, not on the calling thread.
        GlobalParam.downloadPool.submit(null, null, new ResetLockListener(this, this));
    }

    @Override
    protected final void onFlipHandleRelease() {
        try {
            SceneCodeSettings codeSettings = new SceneCodeSettings(FLockerApp.appContext);
            // Code type 0 opens the channel dialog directly. Any other type shows that overlay
            // with a flag asking it to open the channel choice dialog. Exceptions are swallowed.
            int type = SceneCodeSettings.getCodeType();
            codeSettings.close();
            if (type == 0) {
                FlockerFunction.openChannelDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("openChannelChoiceDialog", true);
                LockViewController.getInstance().showOverlay(type, intent);
            }
        } catch (Exception e) {
        }
    }

    public DiySprite(String name) {
        super(name);
        setImage("ui_diy_function_channel.png");
        try {
            // The receiver is only registered when an application context exists. releaseAll
            // checks the same condition before unregistering.
            if (FLockerApp.appContext != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.brilezo.show_lock");
                filter.addAction("com.brilezo.close_feedback");
                filter.addAction("com.brilezo.lock.sprite.stop.sound");
                FLockerApp.appContext.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载精灵信息
     */
    @Override
    public final synchronized void onLoad(GL10 gl) {
        super.onLoad(gl);
        try {
            // If no bean loads, everything up to onTransformChanged is skipped and spritePlayer
            // stays null.
            SpriteBean bean = loadBin(SpriteBean.class);
            if (bean != null) {
                applyBean(bean);
                setSpriteComponent(true);
                // The bean's object id sets the channel first. A stored scene element found below
                // replaces it with the element's code.
                setChannel(bean.getObjId());
                actionLinks = bean.getLinks();
                try {
                     lastRemindTime =
                     FLockerApp.appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                     .getLong("key_pref_sprite_remind_last_time", 0);
                     endDay = bean.getIntEndDay();
                     endMonth = bean.getIntEndMonth();
                     // A month of 0 is treated as January. Calendar months count from zero, so
                     // endMonth 3 is set as 2. Calendar.set keeps the current time of day, so the
                     // expiry check compares now against that day at the current clock time.
                     if (endMonth == 0) {
                     endMonth = 1;
                     }
                     endYear = bean.getIntEndYear();
                     Calendar calendar = Calendar.getInstance();
                     calendar.set(endYear, endMonth - 1, endDay);
                     if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                     timeRules = null;
                     } else {
                     timeRules = bean.getIntTimeRule();
                     }
                     if (timeRules != null) {
                     String[] actionIds = bean.getStrActions();
                     if (actionIds != null) {
                     // Each action string is split on commas, so "3,5,7" becomes {3,5,7}. Entries
                     // that fail to parse stay 0 in the row, which keeps the row length equal to
                     // the number of entries.
                     actionIdRules = new int[actionIds.length][];
                     int count = 0;
                     for (String actionId : actionIds) {
                     String[] ids = actionId.split(",");
                     actionIdRules[count] = new int[ids.length];
                     int innerCount = 0;
                     for (String ids2 : ids) {
                     try {
                     actionIdRules[count][innerCount] =
                     Integer.parseInt(ids2);
                     } catch (Exception e) {
                     }
                     innerCount++;
                     }
                     count++;
                     }
                     }
                     }
                } catch (Exception e) {
                }
                // A saved scene element for this group, type and layer overrides the bean's
                // position, depth and channel.
                JsonElement je = SceneDao.getSceneElementById(FLockerApp.appContext,
                        getGroup(),
                        getObjType(),
                        getLayer());
                if (je != null) {
                    setOffsetX(je.getX());
                    setOffsetY(je.getY());
                    setDepth(je.getLayer());
                    setChannel(je.getCode());
                }

                randomActionList = bean.getRndActionList();
                actionIdList = bean.getDefActoinId();

                defaultRandomPercent = bean.getDefRndPersent();

                spritePlayer = loadSound(bean.getFileName());

                // Bean offsets are in density-independent units and are scaled to pixels here.
                dxOffset = bean.getSpritePositiveDx() * getDensity();
                dyOffset = bean.getSpritePositiveDy() * getDensity();

                // The player needs its position before load so that it draws at the anchor from
                // the first frame.
                spritePlayer.setPosition(getOffsetX(), getOffsetY());
                spritePlayer.load(gl);
                soundMap2 = bean.getMap_Sound();
                sayType = bean.getSayType();
                if (isUseFolder()) {
                    LockSettings settings = new LockSettings();
                    // In folder mode the saved position, scale, angle and tint frame come back
                    // from LockSettings. startScale matches scale so that later gestures begin
                    // from the restored size.
                    String jsonXY = settings.getPrefString(xyKeyPrefix + "_" + "10001");
                    scale = settings.getFloatSetting(scaleKeyPrefix + "_" + "10001");
                    startScale = scale;
                    angle = settings.getFloatSettingV(rotateKeyPrefix + "_" + "10001");
                    frameIndex = settings.getIntSetting(colorKeyPrefix + "_" + "10001");
                    settings.close();
                    if (!TextUtils.isEmpty(jsonXY)) {
                        JsonDiyElement pos = new Gson().fromJson(jsonXY, JsonDiyElement.class);
                        float dx = pos.getX();
                        float dy = pos.getY();
                        int left = (int) dx;
                        int top = (int) dy;
                        // For group 1, x is clamped to [0, minScreenSize], and y is kept so that y
                        // − height/2 stays within [0, usableHeight + navBarHeight −
                        // 60·widthScale]. For example, a saved y of 10 with height 80 becomes 40.
                        if (getGroup() == 1) {
                            float height = spritePlayer.getHeight();
                            if (left < 0) {
                                dx = 0;
                            } else if (left > GlobalParam.minScreenSize) {
                                dx = GlobalParam.minScreenSize;
                            }
                            if (top - height / 2.0f < 0) {
                                dy = height / 2.0f;
                            } else if (top - height / 2.0f > GlobalParam.usableHeight
                                    + GlobalParam.navBarHeight - 60.0F * GlobalParam.widthScale) {
                                dy = GlobalParam.usableHeight + GlobalParam.navBarHeight - 60.0F
                                        * GlobalParam.widthScale + height / 2.0f;
                            }
                        } else {
                            // For other groups, a coordinate far outside the screen is reset to
                            // half the screen width or height instead of being clamped.
                            if (left > GlobalParam.minScreenSize
                                    || left < -GlobalParam.minScreenSize) {
                                dx = GlobalParam.minScreenSize >> 1;
                            }
                            if (top > GlobalParam.usableHeight + GlobalParam.navBarHeight
                                    || top < -GlobalParam.minScreenSize) {
                                dy = GlobalParam.usableHeight >> 1;
                            }
                        }
                        // Moves by the difference from the current offset, so the anchor lands on
                        // the saved or clamped point.
                        super.move(dx - getOffsetX(), dy - getOffsetY());
                    }
                }
                Map<Integer, String> soundMap = soundMap2;
                // Turns each non-null sound path into a one-row table {path, "0"}. This only
                // happens when no sound map is set yet, so an existing map is kept.
                if (soundMap != null && getSoundMap() == null) {
                    Map<Integer, String[][]> mp = new HashMap<Integer, String[][]>();
                    Set<Map.Entry<Integer, String>> st = soundMap.entrySet();
                    for (Map.Entry<Integer, String> et : st) {
                        if (et.getValue() != null) {
                            mp.put(et.getKey(), new String[][] {
                                { et.getValue(), "0" }
                            });
                        }
                    }
                    setSoundMap(mp);
                }
                loadSounds();
                // The bean is no longer needed once its data is copied into fields.
                bean.onDestroy();
            }
            // Runs even without a bean, so width, height and the rects follow the current offset.
            onTransformChanged();
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleSprite");
            FileLogger.error(e);
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        gestureHelper.setIdentity();
        // The sprite is drawn rotated by angle and scaled by scale about the hit rect's centre.
        // The tint uses frameIndex.
        GlCanvas.rotateAbout(gestureHelper, hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
        gl.glPushMatrix();
        canvas.pushMatrix(gl, gestureHelper);

        try {
            canvas.setTint(frameIndex);

            super.onDraw(gl, canvas);

            if (spritePlayer != null) {
                switch (actionState) {
                case 0:
                    spritePlayer.draw(gl, canvas);
                    spritePlayer.update();
                    // The next action is only picked once the current one has finished. Each break
                    // below leaves the switch and so ends the choice for this frame.
                    if (spritePlayer.isFinished()) {
                        int actionId;
                        // Inside a time rule the choice is made only from that rule's ids. With
                        // random ≤ 50 a random id is chosen and marked as a chosen action.
                        // Otherwise the rule's first id plays as the idle action. If timeRuleIndex
                        // is past the rows, nothing changes.
                        if (inTimeRange) {
                            if (spritePlayer != null && actionIdRules != null) {
                                if (timeRuleIndex < actionIdRules.length) {
                                    if (PackageUtils.randomInt(100) <= 50) {
                                        actionId =
                                                actionIdRules[timeRuleIndex][PackageUtils
                                                        .randomInt(actionIdRules[timeRuleIndex].length)];
                                        spritePlayer.setAction(actionId);
                                        actionChosen = true;
                                        currentActionId = actionId;
                                        break;
                                    } else {
                                        actionId = actionIdRules[timeRuleIndex][0];
                                        actionChosen = false;
                                        currentActionId = actionId;
                                        spritePlayer.setAction(actionId);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // After a chosen action, the sprite returns to idle when children are
                        // pending or no redraw is wanted, and pending child bindings are released.
                        // Otherwise the finished action is left as it is.
                        if (actionChosen) {
                            if (childrenPending || !needsRedraw) {
                                needsRedraw = false;
                                actionChosen = false;
                                spritePlayer.setAction(sayingActive ? alternateActionId : defaultActionId);
                                if (childrenPending) {
                                    releaseChildBindings();
                                }
                            }
                            break;
                        }
                        // While a say is active, random actions come from randomActionList through
                        // chooseAction, with alternateActionId as the fallback.
                        if (sayingActive) {
                            chooseAction(defaultRandomPercent);
                            break;
                        }
                        if (spritePlayer != null && actionIdList != null) {
                            // With random ≤ defaultRandomPercent, a random id from actionIdList
                            // plays. Otherwise defaultActionId plays.
                            if (PackageUtils.randomInt(100) <= defaultRandomPercent) {
                                actionId = actionIdList.get(
                                        PackageUtils.randomInt(actionIdList.size())).intValue();
                                spritePlayer.setAction(actionId);
                                actionChosen = true;
                                break;
                            }
                            actionChosen = false;
                            spritePlayer.setAction(defaultActionId);
                        }
                        break;
                    }
                    break;
                case 1:
                case 2:
                    // States 1 and 2 are dropped at once when the channel no longer matches. Tint
                    // is cleared here because return skips the clearTint below, while the finally
                    // block still pops the matrices.
                    if (GlobalParam.cellWidth != channelIndex) {
                        actionState = 0;
                        actionTarget = 0;
                        canvas.clearTint();
                        return;
                    }
                    if (isReady()) {
                        actionState = 0;
                        actionTarget = 0;
                        spritePlayer.setAction(defaultActionId);
                    }
                    // In these states frames come from onInit, so the player is only drawn at the
                    // anchor and not updated.
                    spritePlayer.drawAt(gl, canvas, getOffsetX(), getOffsetY());
                    break;
                }
            }

            canvas.clearTint();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            canvas.popMatrix(gl);
            gl.glPopMatrix();
        }
        // edit frame and its handles
        if (isReady() && boundRect != null && isControlsVisible()) {
            gestureHelper.setIdentity();
            GlCanvas.rotateAbout(gestureHelper, hitRect.centerX(), hitRect.centerY(), angle, 1.0F, 1.0F);
            gl.glPushMatrix();
            canvas.pushMatrix(gl, gestureHelper);
            try {
                canvas.fillRect(gl, boundRect.left + handleWidth / 2.0F, boundRect.right - handleWidth / 2.0F,
                        boundRect.top + handleHeight / 2.0F, boundRect.bottom - handleHeight / 2.0F,
                        touched ? 704643072 : 721420287);
                canvas.strokeRect(gl, boundRect.left + handleWidth / 2.0F, boundRect.right - handleWidth / 2.0F,
                        boundRect.top + handleHeight / 2.0F, boundRect.bottom - handleHeight / 2.0F,
                        2.0F * getDensity(), -2130706433);
                // Handles sit at the corners: resize at bottom-right, close at top-left, and the
                // image at top-right.
                drawHandle(gl, canvas, boundRect.right, boundRect.bottom);
                drawCloseHandle(gl, canvas, boundRect.left, boundRect.top);
                drawImage(gl, canvas, boundRect.right, boundRect.top);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                canvas.popMatrix(gl);
                gl.glPopMatrix();
            }
        }
    }

    /**
     * choose action by the specified percent
     * 
     * @param percent indicates the possibility number
     * @return the action id
     */
    private int chooseAction(int percent) {
        // Returns 0 without changing state when the player or the random list is missing.
        // Otherwise it sets the action and actionChosen and returns the id it played.
        int actionId = 0;
        if (spritePlayer != null && randomActionList != null) {
            if (PackageUtils.randomInt(100) <= percent) {
                actionId =
                        randomActionList.get(PackageUtils.randomInt(randomActionList.size())).intValue();
                spritePlayer.setAction(actionId);
                actionChosen = true;
            } else {
                actionChosen = false;
                actionId = alternateActionId;
                spritePlayer.setAction(alternateActionId);
            }
        }
        return actionId;
    }

    private boolean isInTimeRange(int hour, int minute) {
        // Minutes since midnight. For example, 8:45 gives 525, which falls inside a rule
        // {8,0,9,30} (480 to 570). Exactly midnight (0) never matches, and both ends of a rule are
        // exclusive.
        int currentTime = hour * 60 + minute;
        if (currentTime == 0) {
            return false;
        }
        try {
            // timeRuleIndex goes up once per rule checked, so on a match it equals that rule's
            // position. Without a match it ends at length − 1 and the result is false.
            timeRuleIndex = -1;
            boolean result = false;
            for (int [] timeRule : timeRules) {
                int startTime = timeRule[0] * 60 + timeRule[1];
                int endTime = timeRule[2] * 60 + timeRule[3];
                if (currentTime > startTime && currentTime < endTime
                        && lastRemindTime < System.currentTimeMillis()) {
                    result = true;
                    timeRuleIndex++;
                    endHour = timeRule[2];
                    endMinute = timeRule[3];
                    break;
                }
                timeRuleIndex++;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 设置频道
     * 
     * @param channel
     */
    private void setChannel(int channel) {
        channelIndex = channel;
        try {
            StatisticsPrefs pref = new StatisticsPrefs(FLockerApp.appContext);
            // The channel is also written to StatisticsPrefs as the session count and flushed
            // immediately.
            pref.setSessionCount(channelIndex);
            pref.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized boolean onTouch(TouchTracker touch) {
        boolean result = false;
        if (isReady()) {
            if (!isCanTouch()) {
                return result;
            }
            // A handle hit with a touch that is still active consumes the event. On release the
            // code falls through, so the position is still saved below.
            if (showControls && isControlsVisible()) {
                if (onHandleTouch(touch)) {
                    if (!touch.isDisabled()) {
                        return true;
                    }
                    result = true;
                }
            }

            // The hit rect is unscaled. In folder mode the start point is mapped into its frame by
            // undoing angle and scale. pos is only computed when not dragging, and the dragging
            // check comes first, so a null pos is never read.
            hitRect.left = getLeft();
            hitRect.right = getLeft() + spriteWidth;
            hitRect.top = getTop();
            hitRect.bottom = getTop() + spriteHeight;
            PointF pos = null;
            if (!isDragging()) {
                if (isUseFolder()) {
                    pos =
                            FlockerUtils.transformPoint(touch.getStartPos().x,
                                    touch.getStartPos().y,
                                    hitRect.centerX(),
                                    hitRect.centerY(), angle, scale, scale);
                } else {
                    pos = new PointF(touch.getStartPos().x, touch.getStartPos().y);
                }
            }
            if (isDragging() || hitRect.contains(pos.x, pos.y)) {
                if (touch.isMoveLocked()) {
                    setDragging(false);
                    if (isReady()) {
                        setAlpha(0.5f);
                    }
                }
                if (touch.isDisabled()) {
                    setDragging(false);
                } else if (touch.isPressed() && isCanMove() && isReady()) {
                    if (getAlpha() > 0.5f) {
                        setAlpha(0.5f);
                    }
                    setDragging(true);
                    setLongPressed(true);
                    // The drag takes its horizontal delta from touch.getScale() and its vertical
                    // delta from touch.getDy().
                    float dx = touch.getScale();
                    float dy = touch.getDy();
                    move(dx, dy);
                }
                result = true;
            }
            // Alpha is set back to 1 after every hit test, including after the 0.5 set above.
            setAlpha(1f);
        } else {
            result = super.onTouch(touch);
        }
        // In folder mode the touch result switches the edit controls on or off. On release the
        // anchor, scale and angle are saved under the "10001" keys so that onLoad can restore
        // them.
        if (isUseFolder() && isReady()) {
            touched = result;
            setControlsVisible(touched);
            showControls = touched;
            if (!showControls) {
                pressedHandle = 0;
            }
            if (result && touch.isDisabled()) {
                touched = false;
                try {
                    LockSettings settings = new LockSettings();
                    JsonDiyElement point = new JsonDiyElement();
                    point.setX(getOffsetX());
                    point.setY(getOffsetY());
                    String jsonXY = new Gson().toJson(point);
                    settings.setPrefString(xyKeyPrefix + "_" + "10001", jsonXY);
                    settings.setFloatSetting(scaleKeyPrefix + "_" + "10001", scale);
                    settings.setFloatSetting2(rotateKeyPrefix + "_" + "10001", angle);
                    settings.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A tap only triggers an action on release, when the touch was not a drag, the state
            // is 0 and an application context exists.
            if (result && touch.isDisabled()) {
                if (touch.isDragging()) {
                    return result;
                }
                if (actionState != 0) {
                    return result;
                }
                if (isReady()) {
                    return result;
                }
                if (FLockerApp.appContext == null) {
                    return result;
                }
                setName(spritePlayer.getActionName());

                // A tap inside a time range stores the rule's end time today as lastRemindTime.
                // This silences that rule until the end time passes.
                if (inTimeRange) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, endHour);
                    calendar.set(Calendar.MINUTE, endMinute);
                    lastRemindTime = calendar.getTimeInMillis();
                    FLockerApp.appContext
                            .getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                            .edit().putLong("key_pref_sprite_remind_last_time",
                                    lastRemindTime).commit();
                    inTimeRange = false;
                }

                if (!sayingActive) {
                    // With percent 100 a random action from randomActionList is played.
                    int actionId = chooseAction(100);

                    if (GlobalParam.cellWidth == channelIndex) {
                        if (actionChosen) {
                            releaseChildBindings();
                            needsRedraw = false;
                        }

                        // Links for the chosen action id are resolved through the state holder,
                        // and childrenPending makes onDraw release them when the action ends.
                        if (getStateHolder() != null && actionLinks != null
                                && actionLinks.containsKey(Integer.valueOf(actionId))) {
                            childrenPending = true;
                            setChildBindings(getStateHolder().resolveActionLinks(
                                    actionLinks.get(Integer.valueOf(actionId))));
                        }
                    }

                    super.performAction();

                    if (actionChosen) {
                        onChildBinding(spritePlayer.getActionName());
                    }

                    int sayChannel;
                    // Group 1 always reads the scene channel from SceneDatabase. Other groups use
                    // the bean's sayType unless a scene channel has been saved.
                    if (getGroup() != 1) {
                        FlockerPreferences.getInstance(FLockerApp.appContext);
                        if (!FlockerPreferences.isSceneChannelSaved(getGroup())) {
                            sayChannel = sayType;
                        } else {
                            sayChannel =
                                    SceneDatabase.getSceneChannel(FLockerApp.appContext, getGroup());
                        }
                    } else {
                        sayChannel =
                                SceneDatabase.getSceneChannel(FLockerApp.appContext, getGroup());
                    }
                    // A non-zero channel sends the say: the intent carries objtype and sayType,
                    // the callback gets event 9515 for channels 500 and 501 and 9009 otherwise,
                    // the intent is broadcast, and sayingActive is set.
                    if (sayChannel != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("objtype", getObjType());
                        intent.putExtra("sayType", sayChannel);
                        boolean persistent =
                                sayChannel == 500
                                        || sayChannel == 501;
                        if (getCallback() != null) {
                            getCallback().onEvent(persistent ? 9515
                                    : 9009, intent);
                        }
                        FLockerApp.appContext.sendBroadcast(intent);
                        sayingActive = true;
                    } else {
                        sayingActive = false;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void onSoundsReady(String[] res, boolean changed) {
        // The state goes back to 0 before formatStrings plays one of the given actions.
        // formatStrings clears needsRedraw again unless an action plays.
        needsRedraw = changed;
        actionState = 0;
        formatStrings(res, changed);
    }

    @Override
    public final synchronized void onDrag(float dx, float dy) {
        setOffsetX(dx);
        setOffsetY(dy);
        onTransformChanged();
    }

    @Override
    public final void onExtraEvent(String eventName, int param) {
        if (spritePlayer != null) {
            if (GlobalParam.cellWidth == channelIndex) {
                // The named action is only started when the state is not already 1, so repeated
                // events just update the target frame.
                if (actionState != 1) {
                    spritePlayer.playAction(eventName);
                }
                actionState = 1;
                actionTarget = param;
                actionChosen = false;
            }
        }
    }

    @Override
    public final String formatStrings(String[] res, boolean changed) {
        needsRedraw = false;
        if (spritePlayer != null && res != null && res.length > 0) {
            if (GlobalParam.cellWidth == channelIndex) {
                try {
                    // With several names one is picked at random. Null is returned when nothing
                    // plays, the channel does not match or an exception occurs, and on success the
                    // played name is returned.
                    if (res.length == 1) {
                        setName(spritePlayer.getActionName());
                        if (spritePlayer.playAction(res[0])) {
                            actionChosen = true;
                            onChildBinding(spritePlayer.getActionName());
                            needsRedraw = changed;
                            return res[0];
                        }
                    } else {
                        int index = PackageUtils.randomInt(res.length);
                        setName(spritePlayer.getActionName());
                        if (spritePlayer.playAction(res[index])) {
                            actionChosen = true;
                            onChildBinding(spritePlayer.getActionName());
                            needsRedraw = changed;
                            return res[index];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public final void onEnter() {
        if (spritePlayer != null) {
            setName(spritePlayer.getActionName());
            // Entering goes back to the idle action, which is alternateActionId while a say is
            // active, and drops any child bindings.
            spritePlayer.setAction(sayingActive ? alternateActionId : defaultActionId);
            actionChosen = false;
            releaseChildBindings();
        }
    }

    @Override
    public final void onExit() {
        if (spritePlayer != null) {
            if (GlobalParam.cellWidth == channelIndex) {
                // Leaving an event-driven action switches to state 2 with target frame 0, so
                // onInit rewinds it frame by frame.
                if (actionState == 1) {
                    actionTarget = 0;
                    actionState = 2;
                    actionChosen = false;
                }
            }
        }
    }

    @Override
    public final void onInit() {
        if (getSoundIds() != null && spritePlayer != null) {
            List<Integer> ids = getSoundIds();
            // Sound ids are frame numbers. Each one plays once when the player reaches that frame
            // and is then removed. The list is walked backwards so that removal does not shift
            // entries that are still waiting.
            for (int index = ids.size() - 1; index >= 0; index--) {
                try {
                    if (spritePlayer.getFrame() >= ids.get(index).intValue()) {
                        playSound(spritePlayer.getAction(), ids.get(index).intValue());
                        ids.remove(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (GlobalParam.cellWidth != channelIndex) {
            actionState = 0;
            actionTarget = 0;
            return;
        }
        switch (actionState) {
        case 1:
        case 2:
            if (spritePlayer != null) {
                // Moves one frame per call toward actionTarget. For example, from frame 5 to
                // target 2 takes three calls.
                if (spritePlayer.getFrame() > actionTarget) {
                    spritePlayer.setFrame(spritePlayer.getFrame() - 1);
                } else if (spritePlayer.getFrame() < actionTarget) {
                    spritePlayer.setFrame(spritePlayer.getFrame() + 1);
                }
                if (actionState == 2 && spritePlayer.getFrame() == 0) {
                    spritePlayer.setAction(defaultActionId);
                    actionState = 0;
                }
            }
            break;
        }
    }

    @Override
    public final void move(float dx, float dy) {
        if (isReady() && isUseFolder()) {
            // The int casts ignore moves under one pixel on both axes, so 0.7 and −0.4 do nothing.
            if ((int) dx != 0 || (int) dy != 0) {
                super.move(dx, dy);
                if (getOffsetX() < 0) {
                    setOffsetX(0);
                } else if (getOffsetX() > GlobalParam.minScreenSize) {
                    setOffsetX(GlobalParam.minScreenSize);
                }
                // The same clamp as for group 1 in onLoad, applied after each move.
                if (getOffsetY() - getHeight()/2.0f < 0) {
                    setOffsetY(getHeight()/2.0f);
                } else if (getOffsetY() - getHeight()/2.0f > GlobalParam.usableHeight + GlobalParam.navBarHeight
                        - GlobalParam.widthScale * 60.0F) {
                    setOffsetY(GlobalParam.usableHeight + GlobalParam.navBarHeight
                            - GlobalParam.widthScale * 60.0F + getHeight()/2.0f);
                }
                onTransformChanged();
            }
        } else if (isEditable() && isReady()) {
            // Outside folder mode an editable, ready sprite moves through HouseMover within its
            // bounds.
            HouseMover.moveWithinBounds(this, dx, dy, this);
        }
    }

    @Override
    public final void onTransformChanged() {
        if (spritePlayer != null) {
            spritePlayer.setPosition(getOffsetX(), getOffsetY());
            float width = spritePlayer.getWidth();
            float height = spritePlayer.getHeight();
            // The element's width and height are multiplied by density only after GlobalParam has
            // initialised. spriteWidth and spriteHeight keep the player's raw size for the hit and
            // bound rects.
            if (GlobalParam.hasInit) {
                width *= getDensity();
                height *= getDensity();
            }
            setWidth(width);
            setHeight(height);
            this.spriteWidth = spritePlayer.getWidth();
            this.spriteHeight = spritePlayer.getHeight();

            setLeft(getOffsetX() - dxOffset);
            setTop(getOffsetY() - dyOffset);
            setSize(this.spriteWidth, this.spriteHeight);

            float centerX = getLeft() + this.spriteWidth / 2.0f;
            float centerY = getTop() + this.spriteHeight / 2.0f;
            // boundRect is the scaled sprite around its centre, padded by half a handle on each
            // side. For example, left 100, width 40, scale 2 and handle 20 give 70 to 170.
            setBoundLeft(centerX - this.spriteWidth * scale / 2.0f - handleWidth / 2.0f);
            setBoundTop(centerY - this.spriteHeight * scale / 2.0f - handleHeight / 2.0f);
            setBoundRight(centerX + this.spriteWidth * scale / 2.0f + handleWidth / 2.0f);
            setBoundBottom(this.spriteHeight * scale / 2.0f + centerY + handleHeight / 2.0f);

            updateHitRect();
        }
    }

    @Override
    public final void updateBoundRect() {
        // Same calculation as in onTransformChanged, from the current left, top and scale.
        float centerX = getLeft() + spriteWidth / 2.0f;
        float centerY = getTop() + spriteHeight / 2.0f;
        setBoundLeft(centerX - spriteWidth * scale / 2.0f - handleWidth / 2.0f);
        setBoundTop(centerY - spriteHeight * scale / 2.0f - handleHeight / 2.0f);
        setBoundRight(centerX + spriteWidth * scale / 2.0f + handleWidth / 2.0f);
        setBoundBottom(spriteHeight * scale / 2.0f + centerY + handleHeight / 2.0f);
    }

    @Override
    public final void onShow() {
        if (spritePlayer != null) {
            setName(spritePlayer.getActionName());
        }
    }

    @Override
    public final void updateHitRect() {
        hitRect.left = getLeft();
        hitRect.right = getLeft() + spriteWidth;
        hitRect.top = getTop();
        hitRect.bottom = getTop() + spriteHeight;
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
        // Each frame, expired rules are dropped for good. Otherwise inTimeRange is recomputed from
        // the current hour and minute. On expiry the return skips onTransformChanged for that
        // frame.
        if (timeRules != null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.set(endYear, endMonth - 1, endDay);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                timeRules = null;
                inTimeRange = false;
                return;
            } else {
                inTimeRange = isInTimeRange(hour, minute);
            }
        }
        onTransformChanged();
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
    }

    @Override
    public final void onUpdate() {
        LockSettings settings = new LockSettings();
        // Saves the tint frame that onLoad reads back in folder mode.
        settings.setIntSetting(colorKeyPrefix + "_" + "10001", frameIndex);
        settings.close();
    }

    @Override
    public final void onChildBinding(String name) {
        if (spritePlayer != null) {
            if (GlobalParam.cellWidth == channelIndex) {
                // Only reacts when the name matches the player's current action. It then releases
                // the bindings and returns the player to the idle action.
                if (name != null && name.equals(spritePlayer.getActionName())) {
                    releaseChildBindings();
                    setName(PackageUtils.baseName(name));
                    actionChosen = false;
                    spritePlayer.setAction(sayingActive ? alternateActionId : defaultActionId);
                }
            }
        }
    }

    @Override
    public final void onTouchUp() {
    }

    @Override
    public final void onTouchDown() {
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        try {
            if (actionLinks != null) {
                actionLinks.clear();
            }
            actionLinks = null;
            if (queuedActionIds != null) {
                queuedActionIds.clear();
            }
            queuedActionIds = null;
            if (cachedActionIds != null) {
                cachedActionIds.clear();
            }
            cachedActionIds = null;
            // Unregistering can throw if the receiver is not registered, so it has its own try
            // block and receiver is set to null either way.
            if (FLockerApp.appContext != null && receiver != null) {
                try {
                    FLockerApp.appContext.unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            receiver = null;
            if (soundMapCopy != null) {
                soundMapCopy.clear();
            }
            soundMapCopy = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (soundMap2 != null) {
                soundMap2.clear();
                soundMap2 = null;
            }
            // Sounds are paused before release, and the sound map is cleared so later lookups find
            // nothing.
            pauseSounds();
            releaseSounds();
            clearMusicPlayers();
            clearOggPlayer();
            setSoundMap((Map<Integer, String[][]>) null);
            if (spritePlayer != null) {
                spritePlayer.release();
            }
            spritePlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (randomActionList != null) {
            randomActionList.clear();
        }
        if (actionIdList != null) {
            actionIdList.clear();
        }
        actionIdList = null;
        randomActionList = null;
        if (gestureHelper != null) {
            gestureHelper.setIdentity();
            gestureHelper = null;
        }
    }

    @Override
    public final void release() {
    }

}
