/*
 * Holds the shared state and behavior of one element in a lock screen scene: its layout box,
 * offsets and anchor, touch dragging, on-screen edit handles, textures and per-page sounds.
 * applyBean copies settings from a parsed bean, onLoad requires binFile, and loadBin reads the
 * element's data through openStream. loadSounds builds the players that playSound, pauseSounds,
 * stopSoundsFor and releaseSounds later use, each keyed by page index times 1000 plus sound index.
 * While editing, drawHandle, drawCloseHandle and drawImage record handle positions that
 * onHandleTouch then hit-tests, so handles must be drawn before touches on them are tested.
 * releaseAll drops listeners, sounds and textures and sets boundRect to null, so nothing that
 * writes boundRect may run after it.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.BaseElementBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ActionLinkCallback;
import com.brilezo.lock.object.callback.Marker;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.callback.ResultCallback;
import com.brilezo.lock.object.callback.Tag;
import com.brilezo.lock.object.callback.ThumbnailCallback;
import com.brilezo.lock.object.callback.Token;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.resource2.FileException;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.resource2.StreamException;
import com.brilezo.lock.scene.FileType;
import com.brilezo.lock.scene.LoadCallback;
import com.brilezo.lock.scene.LoadError;
import com.brilezo.lock.stats.ResultListener;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base lock screen element: layout, touch editing handles and sound playback.
 */
public class LockElement extends LockElementRoot {

    // Positions of the edit handles, updated when they are drawn
    public float rotateHandleX;
    public float rotateHandleY;
    public float closeHandleX;
    public float closeHandleY;
    public float resizeHandleX;
    public float resizeHandleY;
    // Element area widened by half a handle on each side
    protected RectF boundRect = new RectF();

    /**
     * Set by markLoaded and read by isLoaded; nothing in this class resets it to false.
     */
    protected boolean loaded;
    private Marker skinCallback;
    private ResultCallback bundleListener;
    private ActionLinkCallback stateHolder;
    private LoadCallback errorListener;
    private ResultListener actionHandler;
    private Tag renderer;
    private Token touchListener;
    protected ObjectCallback callback;

    protected boolean childrenPending;
    /**
     * Consumed once by releaseChildBindings, which passes each value to its key's onChildBinding
     * and then drops the map.
     */
    private Map<LockElement, String> childBindings;

    private String binFile;
    private String name;
    private int objType;
    private float offsetX;
    private float offsetY;
    private int anchor;
    private boolean canTouch = true;
    private boolean topDown = false;
    private boolean canMove = true;
    private int layer;
    private int sortIndex;
    private int priority;
    /**
     * Multiplies bean coordinates in applyBean, the handle size in the constructor and the
     * hit-test margin in onHandleTouch.
     */
    private float density = GlobalParam.widthScale; //设备展示像素密度*分辨率参数
    private boolean editable;
    private boolean notEditShow;
    /**
     * Reported to actionHandler by sendTouch and sendTouchEnd; applyBean forces it to 1 for app
     * components.
     */
    private byte touchType;
    private boolean spriteComponent;
    private boolean appComponent;
    private float lastX;
    private float lastY;
    private boolean wasMovable;

    private boolean dragging = false; //正在拖动中
    private boolean longPressed = false;  //长按

    private int subState;

    /**
     * Maps a page index to rows in which [0] is a sound file name and [1] is the sound's index as
     * text.
     */
    private Map<Integer, String[][]> soundMap;
    /**
     * Holds only .mp3 players, keyed page * 1000 + index, so page 2, sound 5 is key 2005; null
     * until loadSounds finds an mp3.
     */
    private HashMap<Integer, MusicPlayer> musicPlayers;
    /**
     * Shared player taken from SoundManager.acquire for .ogg rows; null when the element has no
     * ogg sound.
     */
    private SoundManager oggPlayer;
    /**
     * Filled by prepareSoundIds and cleared by stopSoundsFor.
     */
    private List<Integer> soundIds;

    protected float scaleFactor = 0.0F;
    private int group;
    private String folder;
    private boolean useFolder;

    private int depth;
    /**
     * Used once by applyBean to pick the depth and layer, then set back to null.
     */
    private ThumbnailCallback layerResolver;
    private boolean notSort;
    protected boolean needsRedraw;

    /**
     * Image for the handle drawn by drawImage, loaded once by setImage; the other two are loaded
     * by setControlsVisible.
     */
    private Sprite texture;
    private Sprite closeTexture;
    private Sprite changeTexture;
    /**
     * Element box without rotation or scale, refreshed by updateHitRect; touches are mapped into
     * this frame before testing.
     */
    protected RectF hitRect = new RectF();
    private boolean controlsVisible = false;
    /**
     * Set to 0.5 as feedback while the element is pressed or dragged and back to 1 on release or a
     * touch outside.
     */
    private float alpha = 1.0F;
    public float handleWidth;
    public float handleHeight;

    /**
     * Holds the distance from the hit box center to the touch-down point, the baseline that
     * scaling in onHandleTouch is measured against.
     */
    private float touchDownAngle;
    private float touchDownX;
    private float touchDownY;

    /**
     * Scale and angle when a handle press starts; drag changes are added to these, not to the
     * current values.
     */
    protected float startScale;
    private float rotationAtDown;
    public float scale;
    public float angle;
    /**
     * Zero until setSize runs; minSide * scale and maxSide * scale are clamped between minScale
     * and maxScale.
     */
    private float minSide;
    /**
     * Set by scrollTo; scrollOffset is subtracted from the target, so it must be set first.
     */
    protected float scrollStart;
    protected float scrollEnd;
    protected float scrollOffset;
    private float minScale;
    private float maxScale;
    private float maxSide;
    /**
     * Follows controlsVisible; onTouch lets handles take a touch only while this is true.
     */
    public boolean showControls = false;

    private float sizeUnit = GlobalParam.widthScale;
    // Per-axis scale of the element's layout distances; the screen's until the element sets its own.
    private float scaleX = GlobalParam.widthScale;
    private float scaleY = GlobalParam.heightScale;
    // Whether the element shows; hidden until it says so.
    public boolean visible;
    /**
     * 0 when no handle is pressed, 1 for the handle drawn by drawHandle, 2 for the close handle
     * and 3 for the handle drawn by drawImage; a pressed handle is drawn at half alpha.
     */
    public int pressedHandle = 0;
    protected int frameIndex = -1;
    /**
     * Gates dragging, alpha feedback and handle touches; onBundle forwards properties only while
     * this is false.
     */
    private boolean ready;
    protected int frameSubIndex = -1;

    /**
     * The layout box; right is left + width and bottom is top + height.
     */
    private float left;
    private float top;
    private float width;
    private float height;

    /**
     * minSide is still zero here, so minScale comes out as min(40, 0) * density = 0 until setSize
     * runs; maxScale is 800 * sizeUnit, e.g. 1200 for a sizeUnit of 1.5. The group is the current
     * page count.
     */
    public LockElement(String binFile) {
        setGroup(GlobalParam.pageCount);
        handleWidth = density * 40.0F;
        handleHeight = density * 40.0F;
        scale = 1.0F;
        angle = 0.0F;
        minScale = Math.min(40.0F, minSide / density) * density;
        maxScale = 800.0F * sizeUnit;
        this.binFile = binFile;
    }

    public final float getLeft() {
        return left;
    }

    public final float getRight() {
        return left + width;
    }

    public final float getTop() {
        return top;
    }

    public final float getBottom() {
        return top + height;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final String getBinFile() {
        return binFile;
    }

    public final int getDepth() {
        return depth;
    }

    public final String getName() {
        return name;
    }

    public final int getObjType() {
        return objType;
    }

    public final int getLayer() {
        return layer;
    }

    public int getGroup() {
        return group;
    }

    public final int getAnchor() {
        return anchor;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final float getAlpha() {
        return alpha;
    }

    public final LoadCallback getErrorListener() {
        return errorListener;
    }

    public final Marker getSkinCallback() {
        return skinCallback;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onInit() {
    }

    public void setLeft(float x) {
        left = x;
    }

    /**
     * Each axis is accepted only when the new offset stays strictly inside (-9999, 9999), and the
     * axes are checked separately: offsetX 9990 moved by 20 gives 10010, so X stays 9990 while Y
     * still moves.
     */
    public void move(float dx, float dy) {
        float newOffsetX = offsetX + dx;
        float newOffsetY = offsetY + dy;

        if (newOffsetX < 9999 && newOffsetX > -9999) {
            offsetX = newOffsetX;
        }
        if (newOffsetY < 9999 && newOffsetY > -9999) {
            offsetY = newOffsetY;
        }
    }

    // Anchor bits: 1 horizontal center, 2 vertical center, 4 left, 8 right, 16 top, 32 bottom
    protected static PointF computeAnchoredPoint(float x, float y, int anchor, float width, float height) {
        // Only these exact combinations are shifted; any other value, including 0 or a single bit,
        // returns the point unchanged. Example: anchor 3 (both centers) with x 100, y 100, width
        // 40, height 20 gives (80, 90); anchor 36 (left and bottom) moves only y up by the height.
        switch (anchor) {
            case 6:
                y -= height / 2;
                break;
            case 10:
                x -= width;
                y -= height / 2;
                break;
            case 17:
                x -= width / 2;
                break;
            case 24:
                x -= width;
                break;
            case 33:
                x -= width / 2;
                y -= height;
                break;
            case 36:
                y -= height;
                break;
            case 40:
                x -= width;
                y -= height;
                break;
            case 3:
                x -= width / 2;
                y -= height / 2;
                break;
            default:
                break;
        }
        return new PointF(x, y);
    }

    /**
     * Looks up a cached sprite; a null result is reported to errorListener only when silent is
     * false and a listener is set, and null is still returned to the caller.
     */
    protected final Sprite loadTexture(int group, String fileName, boolean silent) {
        Sprite texture = SceneResources.loadResourceCached(group, fileName, silent);
        if (texture == null && !silent && errorListener != null) {
            errorListener.onLoadResult(FileType.imagefile, fileName, LoadError.unkownerror, this);
        }
        return texture;
    }

    /**
     * Releases the old sprite only when it is non-null and differs from the new one, so passing
     * the same sprite twice keeps it alive; the caller must store the returned sprite. Release
     * errors are printed and ignored.
     */
    public Sprite replaceTexture(Sprite oldTexture, Sprite newTexture) {
        if (oldTexture != newTexture && oldTexture != null) {
            try {
                oldTexture.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newTexture;
    }

    /**
     * With useFolder the file is read from the element's folder; otherwise it is read by name from
     * the group.
     */
    protected final DataInputStream openStream(int group, String fileName) {
        return useFolder ? SceneResources.openStreamByPath(group, folder, fileName) : SceneResources.openStream(group, fileName);
    }

    /**
     * Returns null on any failure: a missing file is reported as filenotfound, a stream failure as
     * sdcardisnotready, and any other exception is only logged with the element's type, name and
     * bin file.
     */
    public final <T> T loadBin(Class<T> type) {
        try {
            return DrawUtil.readObject(openStream(getGroup(), binFile), type);
        } catch (FileException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onLoadResult(FileType.scriptefile, binFile, LoadError.filenotfound, this);
            }
        } catch (StreamException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onLoadResult(FileType.scriptefile, binFile, LoadError.sdcardisnotready, this);
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + objType);
            FileLogger.logError("loadRootBin failed,name:" + name);
            FileLogger.logError("loadRootBin failed, bin:" + binFile);
            FileLogger.logError("loadRootBin failed to runLoad MUnlockCommonNewEle");
            FileLogger.error(e);
        }
        return null;
    }

    /**
     * Base version formats nothing and returns null.
     */
    public String formatStrings(String[] values, boolean flag) {
        return null;
    }

    /**
     * Does nothing when sound is off in preferences. The mp3 key is pageIndex * 1000 + index, e.g.
     * page 1, index 3 starts player 1003; then each ogg row of the page whose parsed [1] equals
     * index is played, so duplicate rows play more than once. loadSounds must have run first or
     * nothing plays.
     */
    protected final void playSound(int pageIndex, int index) {
        try {
            if (!FlockerPreferences.isSoundEnabled()) {
                return;
            }
            int id = pageIndex * 1000 + index;
            if (musicPlayers != null && musicPlayers.size() > 0 && musicPlayers.containsKey(id)) {
                musicPlayers.get(id).start();
            }

            if (oggPlayer != null && soundMap != null && soundMap.containsKey(pageIndex)) {
                String[][] s = soundMap.get(pageIndex);
                if (s == null) {
                    return;
                }
                try {
                    for (String[] values : s) {
                        if (index == PackageUtils.parseInt(values[1], -1)) {
                            oggPlayer.play(values[0]);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Properties are forwarded only before the element is ready and while a listener is set.
     */
    public void onBundle(Bundle properties) {
        if (!ready && bundleListener != null) {
            bundleListener.onResult(this, properties);
        }
    }

    public final void setErrorListener(LoadCallback errorListener) {
        this.errorListener = errorListener;
    }

    public final void setActionHandler(ResultListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    public final void clearRenderer() {
        renderer = null;
    }

    public final void setStateHolder(ActionLinkCallback stateHolder) {
        this.stateHolder = stateHolder;
    }

    public final void setSkinCallback(Marker skinCallback) {
        this.skinCallback = skinCallback;
    }

    public final void setBundleListener(ResultCallback listener) {
        this.bundleListener = listener;
    }

    public void setCallback(ObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * A null bean is ignored. Depth and layer are worked out only while layer is still 0: the
     * resolver's index is used for both unless it returns -1 or is absent, in which case depth is
     * sortIndex + bean layer and layer is sortIndex + objId; e.g. sortIndex 3, bean layer 2, objId
     * 7 give depth 5 and layer 10.
     */
    public final void applyBean(BaseElementBean featureBean) {
        if (featureBean == null) return;
        if (layer == 0) {
            int depth = -1;
            if (layerResolver != null) {
                depth = layerResolver.calculateIndex(featureBean.getObjType(), sortIndex, featureBean.getObjId());
            }
            setDepth(depth == -1 ? sortIndex + featureBean.getLayer() : depth);
            layer = depth == -1 ? sortIndex + featureBean.getObjId() : depth;
            layerResolver = null;
        }

        canMove = featureBean.isCanMove();
        canTouch = featureBean.isCanTouch();
        name = featureBean.getName();
        objType = featureBean.getObjType();
        topDown = featureBean.isTopDown();
        float bottomY = 0;
        // When not top-down, y is measured from a baseline of usableHeight + navBarHeight -
        // longSide * density instead of from 0.
        if (!topDown) {
            bottomY = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * density;
        }
        // Staggers elements by 5 pixel steps: sortIndex below 8 is used as is, larger values wrap
        // into 1..7, so sortIndex 10 gives 10 % 7 + 1 = 4 and adds 20 pixels to both offsets.
        int driftFactor = sortIndex < 8 ? sortIndex : sortIndex % 7 + 1;
        setOffsetX(featureBean.getX() * density + driftFactor * 5);
        setOffsetY(bottomY + featureBean.getY() * density + driftFactor * 5);

        anchor = featureBean.getAnchor();
        setEditable(featureBean.isEdit());
        notEditShow = featureBean.isNotEditShow();
        // A bean touch type of 0 or less keeps the current one; app components are then forced to
        // 1 whatever the bean says.
        if (featureBean.getmTouchType() > 0) {
            touchType = featureBean.getmTouchType();
        }
        spriteComponent = featureBean.isSpriteComponent();
        appComponent = featureBean.isAppComponent();
        if (featureBean.isAppComponent()) {
            touchType = 1;
        }

        // Snapshot of the position and movability just set from the bean, kept alongside the live
        // values.
        lastX = offsetX;
        lastY = offsetY;
        wasMovable = canMove;
        // sound
        soundMap = featureBean.getNewMapSound();
        notSort = featureBean.isNotSort();
    }

    public final void setChildBindings(Map<LockElement, String> childBindings) {
        this.childBindings = childBindings;
    }

    /**
     * Throws when binFile is null or empty; subclasses do the actual loading after calling this.
     */
    public void onLoad(GL10 gl10) {
        if (TextUtils.isEmpty(binFile)) {
            throw new IllegalArgumentException("The element file name is not specified.");
        }
        if (AppFeatures.debugLog) FileLogger.debug("load", "runLoad bin = " + binFile + ",name = " + name);
    }

    public void onDraw(GL10 gl10, GlCanvas canvas) {
    }

    /**
     * Draws the change image with its top-left at (right - handleWidth, top - handleHeight), so it
     * sits up and to the left of the given corner, and records that spot for onHandleTouch.
     */
    protected final void drawHandle(GL10 gl10, GlCanvas canvas, float right, float top) {
        rotateHandleX = right - handleWidth;
        rotateHandleY = top - handleHeight;
        canvas.drawTexture(gl10, changeTexture, right - handleWidth, top - handleHeight, handleWidth, handleHeight, pressedHandle == 1 ? 0.5f : 1.0f);
    }

    /**
     * Draws the image one handle width left of the given point and records that spot; when no
     * texture is set nothing is drawn and the recorded position keeps its last value.
     */
    protected final void drawImage(GL10 gl10, GlCanvas canvas, float left, float top) {
        if (texture != null) {
            resizeHandleX = left - handleWidth;
            resizeHandleY = top;
            canvas.drawTexture(gl10, texture, left - handleWidth, top, handleWidth, handleHeight, pressedHandle == 3 ? 0.5f : 1.0f);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns true when the touch is taken. With useFolder the bound box is refreshed first and,
     * once ready with controls shown, the handles get the first chance at the touch.
     */
    public boolean onTouch(TouchTracker tracker) {
        if (!canTouch) {
            return false;
        }
        if (useFolder) {
            updateBoundRect();
            updateHitRect();
            if (ready && (showControls && onHandleTouch(tracker))) {
                return true;
            }

        } else {
            updateHitRect();
        }
        updateHitRect();
        PointF start = null;
        // With useFolder the start point is mapped by the element's angle and scale around the hit
        // box center before testing; while dragging no point is built, because the hit test below
        // is skipped so a drag continues after the finger leaves the box.
        if (!dragging) {
            if (useFolder) {
                start = FlockerUtils.transformPoint(tracker.getStartPos().x, tracker.getStartPos().y, hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
            } else {
                start = new PointF(tracker.getStartPos().x, tracker.getStartPos().y);
            }
        }
        if (dragging || hitRect.contains(start.x, start.y)) {
            // The move-locked state dims the element, the disabled state ends the drag and
            // restores alpha, and a press on a movable, ready element dims it, marks it dragging
            // and long-pressed, and moves it.
            if (tracker.isMoveLocked()) {
                dragging = false;
                if (ready) {
                    alpha = 0.5f;
                }
            }
            if (tracker.isDisabled()) {
                dragging = false;
                if (ready) {
                    alpha = 1.0F;
                }
            } else if (tracker.isPressed() && canMove && ready) {
                if (alpha > 0.5f) {
                    alpha = 0.5f;
                }
                dragging = true;
                longPressed = true;
                move(tracker.getScale(), tracker.getDy());
            }
            return true;
        } else {
            // A touch outside the box restores full alpha and is left for other elements.
            alpha = 1.0F;
            return false;
        }
    }

    public void onSoundsReady(String[] paths, boolean success) {
    }

    public final ObjectCallback getCallback() {
        return callback;
    }

    /**
     * Loads from the IMAGES folder only once; later calls are ignored while a texture is held.
     */
    public final void setImage(String fileName) {
        if (texture == null) {
            texture = TextureLoader.loadTexture("IMAGES/" + fileName);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public final void markLoaded() {
        loaded = true;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final boolean isNotSort() {
        return notSort;
    }

    /**
     * Widens the box by half a handle on each side, e.g. left 100, width 200 and handleWidth 40
     * give 80 to 320.
     */
    public void updateBoundRect() {
        boundRect.left = left - handleWidth / 2;
        boundRect.right = getRight() + handleWidth / 2;

        boundRect.top = top - handleHeight / 2;
        boundRect.bottom = getBottom() + handleHeight / 2;
    }

    public final RectF getBoundRect() {
        return boundRect;
    }

    public final RectF getHitRect() {
        return hitRect;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getFrameSubIndex() {
        return frameSubIndex;
    }

    public final float getScaleFactor() {
        return scaleFactor;
    }

    public float getDensity() {
        return density;
    }


    public final List<Integer> getSoundIds() {
        return soundIds;
    }

    public final void clearMusicPlayers() {
        musicPlayers = null;
    }

    public final void clearOggPlayer() {
        oggPlayer = null;
    }

    /**
     * Each binding runs once: an exception in one is printed and the rest still run, then the map
     * is cleared and dropped. childrenPending is cleared even when there are no bindings.
     */
    public final void releaseChildBindings() {
        childrenPending = false;
        if (childBindings != null) {
            Map<LockElement, String> bindings = childBindings;
            Set<Map.Entry<LockElement, String>> entries = bindings.entrySet();
            for (Map.Entry<LockElement, String> entry : entries) {
                if (entry != null) {
                    try {
                        entry.getKey().onChildBinding(entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            bindings.clear();
            childBindings = null;
        }
    }

    /**
     * Destroys every mp3 player and releases the ogg player; afterwards playSound does nothing
     * until loadSounds runs again. Any exception is printed and ignored.
     */
    protected final void releaseSounds() {
        try {
            if (musicPlayers != null && musicPlayers.size() > 0) {
                Set<Map.Entry<Integer, MusicPlayer>> entries = musicPlayers.entrySet();
                for (Map.Entry<Integer, MusicPlayer> entry : entries) {
                    MusicPlayer mSound = entry.getValue();
                    if (mSound != null) {
                        mSound.destroy();
                    }
                }

                musicPlayers = null;

            }

            if (oggPlayer != null) {
                oggPlayer.release();
                oggPlayer = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Called when the lock screen goes to sleep: the element's mp3 sounds stop. onShow starts it
     * again when the screen is shown.
     */
    public void pause() {
        pauseSounds();
    }

    /**
     * Stops the mp3 players but keeps them, so they can start again; ogg sounds are not touched.
     */
    protected final void pauseSounds() {
        try {
            if (musicPlayers != null && musicPlayers.size() > 0) {
                Set<Map.Entry<Integer, MusicPlayer>> entries = musicPlayers.entrySet();
                for (Map.Entry<Integer, MusicPlayer> entry : entries) {
                    MusicPlayer mSound = entry.getValue();
                    if (mSound != null) {
                        mSound.stop();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * For every page row, a name ending in .mp3 gets a player under page * 1000 + index unless
     * that key already exists, a name ending in .ogg is loaded into the shared player unless it
     * already has a stream for the key, and empty or other names are skipped. An unparsable index
     * gives -1, so page 2 maps to key 1999. An exception abandons the rest of that page's rows,
     * but other pages continue.
     */
    @SuppressLint("UseSparseArrays")
    protected final void loadSounds() {
        if (soundMap != null) {
            Set<Map.Entry<Integer, String[][]>> sounds = soundMap.entrySet();
            for (Map.Entry<Integer, String[][]> s : sounds) {
                try {
                    String[][] values = s.getValue();
                    if (values != null) {
                        for (String[] sArray : values) {
                            int id = PackageUtils.parseInt(sArray[1], -1);
                            int totalId = s.getKey() * 1000 + id;
                            if (!TextUtils.isEmpty(sArray[0])) {
                                if (!sArray[0].endsWith(".mp3")) {
                                    if (sArray[0].endsWith(".ogg")) {
                                        oggPlayer = SoundManager.acquire();
                                        if (oggPlayer.getStreamId(totalId) < 0) {
                                            oggPlayer.loadSound(getGroup(), sArray[0], useFolder, folder);
                                        }
                                    }
                                } else {
                                    if (musicPlayers == null) {
                                        musicPlayers = new HashMap<Integer, MusicPlayer>();
                                    }
                                    if (!musicPlayers.containsKey(totalId)) {
                                        MusicPlayer mySound = new MusicPlayer();
                                        mySound.load(resolveAssetPath(getGroup(), sArray[0]));
                                        musicPlayers.put(totalId, mySound);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports touchType to the action handler; exceptions from the handler are printed and
     * ignored.
     */
    private void notifyTouchType() {
        if (actionHandler != null) {
            try {
                actionHandler.onResult(touchType);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Reports objType instead of touchType, with the same handling.
     */
    public final void notifyActionType() {
        if (actionHandler != null) {
            try {
                actionHandler.onResult(objType);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Only objType equal to 1000 runs the action.
     */
    public final void handleSpecialTap() {
        if (objType == 1000) {
        	performAction();
        }
    }

    /**
     * Reports objType to the action handler when one is set; exceptions are printed and ignored.
     */
    public final void performAction() {
        ResultListener listener = actionHandler;
        try {
            if (listener != null) {
                if (appComponent) {
                    FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.appdecoration);
                }
                actionHandler.onResult(objType);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends only when a positive touch type is set, while sendTouch below always sends.
     */
    public final void sendTouchEnd() {
        if (touchType > 0) {
            notifyTouchType();
        }
    }

    public final void sendTouch() {
        notifyTouchType();
    }

    public final boolean isEditable() {
        return editable;
    }

    public final boolean isNotEditShow() {
        return notEditShow;
    }

    public final boolean isSpriteComponent() {
        return spriteComponent;
    }

    public final boolean isReady() {
        return ready;
    }

    public final byte getTouchType() {
        return touchType;
    }

    public final boolean isAppComponent() {
        return appComponent;
    }

    public final void clearAppComponent() {
        appComponent = false;
    }

    public final float getLastX() {
        return lastX;
    }

    public final float getLastY() {
        return lastY;
    }

    public final boolean isWasMovable() {
        return wasMovable;
    }

    public final ActionLinkCallback getStateHolder() {
        return stateHolder;
    }

    public final Map<Integer, String[][]> getSoundMap() {
        return soundMap;
    }

    public int getPriority() {
        return priority;
    }

    public final int getSubState() {
        return subState;
    }

    /**
     * With useFolder the sprite is loaded from the element's folder; otherwise from the group.
     */
    protected final com.taltenia.sprite.anim.Sprite loadSoundRef(String filePath, int group) {
        return useFolder ? SceneResources.loadSpriteInResource(FLockerApp.appContext, group, folder, filePath, objType) : SceneResources.loadSprite(FLockerApp.appContext, group, filePath, objType);
    }

    /**
     * Gives the media path that loadSounds hands to each mp3 player.
     */
    protected final String resolveAssetPath(int group, String filePath) {
        return useFolder ? SceneResources.resolveMediaPath(group, folder, filePath) : SceneResources.getMediaPath(group, filePath);
    }

    public final void setTouchType(byte touchType) {
        this.touchType = touchType;
    }

    public void setSortPriority(int priority) {
        this.priority = priority;
    }

    public final void setLayerResolver(ThumbnailCallback layerResolver) {
        this.layerResolver = layerResolver;
    }

    public final void setSoundMap(Map<Integer, String[][]> soundMap) {
        this.soundMap = soundMap;
    }

    /**
     * Unlike the other handles, this one is drawn with its top-left exactly at the given point,
     * which is recorded for onHandleTouch.
     */
    protected final void drawCloseHandle(GL10 gl10, GlCanvas canvas, float left, float top) {
        closeHandleX = left;
        closeHandleY = top;
        canvas.drawTexture(gl10, closeTexture, left, top, handleWidth, handleHeight, pressedHandle == 2 ? 0.5f : 1.0f);
    }

    public float getSizeUnit() {
        return sizeUnit;
    }

    public void setTop(float y) {
        top = y;
    }

    public void onTransformChanged() {
    }

    public void setWidth(float width) {
        this.width = width;
    }


    public void onExtraEvent(String node, int resId) {
    }

    /**
     * Handle images are loaded only when first needed and kept; hiding the controls also clears
     * any pressed handle so a press in progress does not carry over to the next showing.
     */
    public final void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (controlsVisible) {
            if (changeTexture == null) {
                changeTexture = TextureLoader.loadTexture("IMAGES/ui_diy_change.png");
            }
            if (closeTexture == null) {
                closeTexture = TextureLoader.loadTexture("IMAGES/ui_diy_layout_close.png");
            }
            showControls = true;
        } else {
            showControls = false;
            if (!showControls) pressedHandle = 0;
        }
    }

    protected void onCloseHandleRelease() {
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * The two sides are ordered, so argument order does not matter. minScale is min(40, minSide /
     * density) * density: with density 2, a minSide of 60 gives 60 and a minSide of 200 gives 80;
     * maxScale is 800 * sizeUnit.
     */
    protected final void setSize(float minSide, float maxSide) {
        this.minSide = Math.min(minSide, maxSide);
        this.maxSide = Math.max(minSide, maxSide);

        minScale = Math.min(40, this.minSide / density) * density;
        maxScale = 800 * sizeUnit;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final void setUseFolder(boolean useFolder) {
        this.useFolder = useFolder;
    }


    /**
     * In the move-locked state it records the baselines and maps the start point into the
     * unrotated frame at scale 1, then picks the first handle whose recorded box, widened by 10 *
     * density on each side, contains it: handle 1, then close, then handle 3. In the disabled
     * state it runs the release hook for handle 2 or 3 and clears the press. Any pressed handle
     * marks the touch handled.
     */
    public boolean onHandleTouch(TouchTracker touchEvent) {
        boolean handled = false;
        if (touchEvent.isMoveLocked()) {
            float x = touchEvent.getStartPos().x;
            float y = touchEvent.getStartPos().y;
            touchDownAngle = FlockerUtils.vectorLength(x - hitRect.centerX(), y - hitRect.centerY());

            touchDownX = x;
            touchDownY = y;

            startScale = scale;
            rotationAtDown = angle;

            float threshold = 10 * density;
            PointF mappedDown = FlockerUtils.transformPoint(x, y, hitRect.centerX(), hitRect.centerY(), angle, 1.0f, 1.0f);
            if (mappedDown.x > rotateHandleX - threshold && mappedDown.x < rotateHandleX + handleWidth + threshold && mappedDown.y > rotateHandleY - threshold && mappedDown.y < rotateHandleY + handleHeight + threshold) {
                handled = true;
                pressedHandle = 1;
            } else if (mappedDown.x > closeHandleX - threshold && mappedDown.x < closeHandleX + handleWidth + threshold && mappedDown.y > closeHandleY - threshold && mappedDown.y < closeHandleY + handleHeight + threshold) {
                handled = true;
                pressedHandle = 2;
            } else if (mappedDown.x > resizeHandleX - threshold && mappedDown.x < resizeHandleX + handleWidth + threshold && mappedDown.y > resizeHandleY - threshold && mappedDown.y < resizeHandleY + handleHeight + threshold) {
                handled = true;
                pressedHandle = 3;
            }
        } else if (touchEvent.isDisabled()) {
            handled = true;
            if (pressedHandle == 2) {
                onCloseHandleRelease();
            }
            if (pressedHandle == 3) {
                onFlipHandleRelease();
            }
            pressedHandle = 0;
        }

        if (pressedHandle != 0) {
            handled = true;
        }
        // While handle 1 is held, scale grows by the change in distance from center divided by
        // half the box diagonal: for a 60 by 80 box the half diagonal is 50, so moving from 50 to
        // 75 pixels out turns scale 1 into 1.5. The angle adds the turn between the touch-down and
        // current vectors.
        if (pressedHandle == 1) {
            if (touchEvent.isPressed()) {
                float x = touchEvent.getCurPos().x;
                float y = touchEvent.getCurPos().y;

                float distance = FlockerUtils.vectorLength(x - hitRect.centerX(), y - hitRect.centerY());
                float defaultRadius = FlockerUtils.vectorLength(hitRect.width() / 2, hitRect.height() / 2);
                if (defaultRadius != 0) {
                    scale = startScale + (distance - touchDownAngle) / defaultRadius;
                    angle = rotationAtDown + FlockerUtils.angleBetween(touchDownX - hitRect.centerX(), touchDownY - hitRect.centerY(), x - hitRect.centerX(), y - hitRect.centerY());

                    // Wraps once into 0..360; the turn added per update is measured from the
                    // touch-down point, so one wrap is enough for normal drags.
                    if (angle < 0)
                        angle += 360;

                    if (angle > 360)
                        angle -= 360;
                    // snap to multiples of 90 degrees
                    int t = (int) angle / 90;
                    // rest is the distance to the next multiple of 90 above the angle: at 87
                    // degrees t is 0 and rest is -3, so the angle becomes 90. Angles under 4
                    // degrees snap to 0.
                    float rest = angle - (t + 1) * 90;
                    if (Math.abs(angle) < 4) {
                        angle = 0;
                    } else {
                        if (Math.abs(rest) < 4) {
                            angle -= rest;
                        }
                    }

                    // Only one bound applies per update: with minSide 60 and minScale 60, any
                    // scale below 1 becomes exactly 1.
                    if (minSide * scale < minScale) {
                        scale = minScale / minSide;
                    } else if (maxSide * scale > maxScale) {
                        scale = maxScale / maxSide;
                    }
                    // Lets subclasses follow the new scale and angle.
                    onTransformChanged();
                }
            }
        }

        return handled;
    }

    protected void onFlipHandleRelease() {
    }

    public final void setObjType(int objType) {
        this.objType = objType;
    }


    public final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    public final boolean isLongPressed() {
        return longPressed;
    }

    public final com.taltenia.sprite.anim.Sprite loadSound(String sound) {
        return loadSoundRef(sound, getGroup());
    }

    /**
     * Also runs onTransformChanged; the bundle listener is dropped only for elements that are
     * neither app components nor have a touch type, so the others keep it.
     */
    public void onDetach() {
        onTransformChanged();
        if (skinCallback != null) {
            skinCallback = null;
        } else {
            if (AppFeatures.debugLog) FileLogger.info("load", "didLoad = " + name + " skinCallback is null.");
        }
        if (!appComponent && touchType == 0) {
            bundleListener = null;
        }
    }

    public final boolean isTopDown() {
        return topDown;
    }

    public final void setTopDown(boolean topDown) {
        this.topDown = topDown;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public final void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public final boolean isCanTouch() {
        return canTouch;
    }

    public void onShow() {
    }

    public final void setBinFile(String binFile) {
        this.binFile = binFile;
    }

    public void onPreDraw() {
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Unlike loadTexture this does no caching and has no silent mode: a null result is always
     * reported when a listener is set.
     */
    protected final Sprite loadImageTexture(String fileName) {
        Sprite texture;
        if (useFolder) {
            texture = SceneResources.loadResourceByPath(getGroup(), folder, fileName);
        } else {
            texture = SceneResources.loadResource(getGroup(), fileName);
        }
        if (texture == null && errorListener != null) {
            errorListener.onLoadResult(FileType.imagefile, fileName, LoadError.unkownerror, this);
        }
        return texture;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final boolean isCanMove() {
        return canMove;
    }

    /**
     * Copies the box without rotation or scale; touch points are transformed into this frame
     * instead.
     */
    public void updateHitRect() {
        hitRect.left = left;
        hitRect.right = getRight();
        hitRect.top = top;
        hitRect.bottom = getBottom();
    }

    /**
     * Sounds are paused before release and every exception is swallowed. boundRect becomes null,
     * so updateBoundRect and the setBound methods must not be called after this.
     */
    public void releaseAll() {
        try {
            if (AppFeatures.debugLog) FileLogger.info("load", "Element onDestroy: " + name);
            name = null;
            binFile = null;
            skinCallback = null;
            errorListener = null;
            renderer = null;
            actionHandler = null;
            bundleListener = null;
            touchListener = null;
            stateHolder = null;
            callback = null;
            pauseSounds();
            releaseSounds();
            musicPlayers = null;
            if (changeTexture != null) {
                changeTexture.release();
                changeTexture = null;
            }
            if (closeTexture != null) {
                closeTexture.release();
                closeTexture = null;
            }
            if (texture != null) {
                texture.release();
                texture = null;
            }
            boundRect = null;

        } catch (Exception e) {

        }
    }

    /**
     * Overridable hook; the base version loads through the element's folder or group.
     */
    protected Sprite loadSimpleTexture(String s) {
        return loadImageTexture(s);
    }

    /**
     * Reading this while controls are hidden releases the change image; the close image is kept,
     * and setControlsVisible(true) reloads the change image.
     */
    public final boolean isControlsVisible() {
        if (!controlsVisible) {
            if (changeTexture != null) {
                changeTexture.release();
                changeTexture = null;
            }
        }
        return controlsVisible;
    }

    public void setBoundLeft(float l) {
        boundRect.left = l;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void onPostDraw() {
    }

    public void setBoundRight(float r) {
        boundRect.right = r;
    }

    public final void setSizeUnit(float sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public void setBoundTop(float t) {
        boundRect.top = t;
    }

    /**
     * soundIds is cleared first, even on the early returns. Only mp3 players of the given page are
     * stopped; ogg sounds keep playing.
     */
    protected final void stopSoundsFor(int pageIndex) {
        soundIds = null;
        if (soundMap == null || musicPlayers == null || !soundMap.containsKey(pageIndex)) {
            return;
        }
        String[][] sound = soundMap.get(pageIndex);
        if (sound == null) {
            return;
        }
        try {
            for (String[] s : sound) {
                int id = PackageUtils.parseInt(s[1], -1);
                int totalId = pageIndex * 1000 + id;
                if (musicPlayers.containsKey(totalId)) {
                    MusicPlayer mySound = musicPlayers.get(totalId);
                    mySound.stop();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void onUpdate() {
    }

    public void setBoundBottom(float b) {
        boundRect.bottom = b;
    }

    /**
     * Leaves soundIds unchanged when sound is off or no player exists; otherwise it clears it and,
     * if the page has rows, stores their parsed indexes in row order, with -1 for unparsable ones.
     * A page with no rows leaves soundIds null.
     */
    protected final void prepareSoundIds(int pageIndex) {
        try {
            if (!FlockerPreferences.isSoundEnabled()) {
                return;
            }
            if ((musicPlayers == null || musicPlayers.size() <= 0) && oggPlayer == null) {
                return;
            }
            soundIds = null;
            List<Integer> list = new ArrayList<Integer>();
            if (soundMap == null || !soundMap.containsKey(pageIndex)) {
                return;
            }
            String[][] sound = soundMap.get(pageIndex);
            if (sound == null) {
                return;
            }

            for (String[] s : sound) {
                int id = PackageUtils.parseInt(s[1], -1);
                list.add(id);
            }
            soundIds = list;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void onChildBinding(String var) {
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void onIndexChanged(int pos) {
    }


    public final void setNotEditShow(boolean notEditShow) {
        this.notEditShow = notEditShow;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setSpriteComponent(boolean spriteComponent) {
        this.spriteComponent = spriteComponent;
    }

    public final void setSubState(int subState) {
        this.subState = subState;
    }

    public final void setWasMovable(boolean wasMovable) {
        this.wasMovable = wasMovable;
    }

    public final void setDensity(float density) {
        this.density = density;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFrameSubIndex(int frameSubIndex) {
        this.frameSubIndex = frameSubIndex;
    }

    public final void setLastX(float lastX) {
        this.lastX = lastX;
    }

    public final void setLastY(float lastY) {
        this.lastY = lastY;
    }

    /**
     * The target is stored relative to scrollOffset: newY 300 with an offset of 50 gives a
     * scrollEnd of 250, starting from 0.
     */
    public final void scrollTo(float newY) {
        scrollStart = 0;
        scrollEnd = newY;

        scrollEnd -= scrollOffset;
    }

    public final void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Hides the handles and clears any pressed handle through setControlsVisible.
     */
    public void resetControls() {

        setControlsVisible(false);
    }

    public final String getFolder() {
        return folder;
    }

    public final boolean isUseFolder() {
        return useFolder;
    }

    public final ResultCallback getBundleListener() {
        return bundleListener;
    }
}
