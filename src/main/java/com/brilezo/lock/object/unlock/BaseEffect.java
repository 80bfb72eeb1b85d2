/*
 * Gives lock-screen elements an optional guide: a button sprite (imageEffect), a light sprite
 * (chainEffect) built on top of it, a sound player and a scene listener. initEffects builds the
 * sprites only while SceneCodeSettings marks the guide open. The flag is keyed by folder when
 * isUseFolder() is true and by group otherwise. updateGuide counts each showing and releases both
 * sprites once the flag turns closed. Subclasses pass touch and drawing through handleTouch and
 * drawEffects, call onUnlockStart to queue an UnlockTask, and call releaseAll to free everything.
 */
package com.brilezo.lock.object.unlock;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.StringFlagChecker;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseEffect extends LockElement {
    protected StringFlagChecker sceneListener;
    protected MusicPlayer soundPlayer;

    /**
     * Guide button; null when the guide is closed, when no normal bitmap was given, or after
     * release, and isImageShowing and the back-key handling depend on it.
     */
    protected ButtonSprite imageEffect;
    /**
     * Light sprite built with imageEffect as its parent; its answer alone becomes the return value
     * of handleTouch.
     */
    protected ImageSprite chainEffect;
    protected boolean hidden;
    protected boolean finished;
    protected boolean actionDone;
    protected boolean needsRedraw2;
    protected boolean enabled;
    protected int index;
    public long lastActionTime;
    public long timestamp;
    /**
     * Set by onUnlockStart before it submits the UnlockTask, so repeated calls do not queue
     * another task; nothing in this class clears it.
     */
    protected boolean unlockRequested = false;

    public BaseEffect(String filename) {
        super(filename);
    }

    // Counts one more guide showing and closes the guide effects once it is no longer open.
    static void updateGuide(BaseEffect effect, SceneCodeSettings settings) {
        // Acts only while the guide is still open; the folder key replaces the group id whenever
        // isUseFolder() is true, and every step below makes the same choice.
        if (effect.isUseFolder() ? settings.isFlagByKey(effect.getFolder()) : settings.isSceneOpen(effect.getGroup())) {
            int times = (effect.isUseFolder() ? settings.getIntByKey(effect.getFolder()) : settings.getSceneTimes(effect.getGroup())) + 1;
            boolean open;
            // The guide stays open only when the incremented count is zero or below: a stored
            // count of 0 becomes 1 and closes it, while -1 becomes 0 and keeps it open.
            if (times <= 0) {
                open = true;
            } else {
                open = false;
            }
            if (effect.isUseFolder()) {
                settings.setFlagByKey(effect.getFolder(), open);
                settings.setGuideTimesByKey(effect.getFolder(), times);
            } else {
                int group = effect.getGroup();
                // Group-based scenes write the flag and the count straight to preferences, under
                // keys suffixed with the group id, instead of through the settings object.
                FlockerPreferences.getInstance(FLockerApp.appContext).edit().putBoolean("prefs_scene_guide_open_" + group, open)
                        .commit();
                int timesGroup = effect.getGroup();
                FlockerPreferences.getInstance(FLockerApp.appContext).edit().putInt("prefs_scene_guide_times_" + timesGroup, times).commit();
            }
            // Once the guide is closed the sprites are released and nulled, so drawing, touch and
            // the back key skip them from then on.
            if (!open) {
                if (effect.imageEffect != null) {
                    effect.imageEffect.release();
                    effect.imageEffect = null;
                }
                if (effect.chainEffect != null) {
                    effect.chainEffect.release();
                    effect.chainEffect = null;
                }
            }
        }
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);

        // Keeps the guide button aligned with the element by shifting it by the same delta.
        if (imageEffect != null) {
            imageEffect.moveBy(dx, dy);
        }
        if (chainEffect != null) {
            ImageSprite effect = chainEffect;
        }
    }

    public final void setSceneListener(StringFlagChecker listener) {
        sceneListener = listener;
    }

    public final void loadSoundPlayer(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // The player is told whether assets come from a folder, and the name is resolved
                // against the group before loading; any exception is printed and swallowed.
                soundPlayer = new MusicPlayer(isUseFolder());
                String actual = resolveAssetPath(getGroup(), name);
                soundPlayer.load(actual);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initEffects(GL10 gl, String normalBitmapName, boolean alphaEnabled, float x, float y, float width, float height, int frames, int dur, String lightBitmap, boolean needsTween, float lightX, float lightY, float lightWidth, float lightHeight, int lightFrames) {
        // The settings are read once to decide whether any guide sprite is built, and closed
        // before the textures load.
        SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);

        boolean enabled = false;
        if (isUseFolder()) {
            enabled = settings.isFlagByKey(getFolder());
        } else {
            enabled = settings.isSceneOpen(getGroup());
        }

        settings.close();

        if (enabled) {
            if (!TextUtils.isEmpty(normalBitmapName)) {
                Sprite normalBitmap = loadSound(normalBitmapName);
                imageEffect = new ButtonSprite(gl, getDensity(), alphaEnabled, normalBitmap, x, y, width, height, frames, dur);
            }

            if (!TextUtils.isEmpty(lightBitmap)) {
                // parent is null when normalBitmapName was empty, so the light sprite can exist
                // without a button.
                ButtonSprite parent = imageEffect;
                Object lightResource;
                // Names ending in .bin load through loadSound, other names through
                // loadSimpleTexture.
                if (lightBitmap.endsWith(".bin")) {
                    lightResource = loadSound(lightBitmap);
                } else {
                    lightResource = loadSimpleTexture(lightBitmap);
                }
                chainEffect = new ImageSprite(gl, getDensity(), parent, needsTween, lightX, lightY, lightWidth, lightHeight, lightFrames, lightResource);
            }
        }
    }

    /**
     * The button sees the gesture tracker and the light sprite the touch tracker; only the light
     * sprite's answer is returned, and false when it is absent.
     */
    protected final boolean handleTouch(TouchTracker touchTracker, TouchTracker gestureTracker) {
        if (imageEffect != null) {
            imageEffect.handleTouch(gestureTracker);
        }

        if (chainEffect != null) {
            return chainEffect.handleTouch(touchTracker);
        }

        return false;
    }

    protected final void drawEffects(GL10 gl, GlCanvas canvas) {
        if (imageEffect != null) {
            imageEffect.draw(gl, canvas);
        }

        if (chainEffect != null) {
            chainEffect.draw(gl, canvas);
        }
    }

    public abstract void setActive(boolean active);

    @Override
    public final boolean onKeyUp(int code, KeyEvent event) {
        boolean result;
        // Back while the guide button is active presses the button and consumes the key; any other
        // key, or back with no guide showing, goes to the parent.
        if (code != KeyEvent.KEYCODE_BACK || !isImageShowing()) {
            result = super.onKeyUp(code, event);
        } else {
            imageEffect.press();
            result = true;
        }
        return result;
    }

    @Override
    public void onShow() {
        actionDone = false;
    }

    @Override
    public void updateHitRect() {
        // Folder-based elements keep their hit rect as it is; only group-based ones recompute it.
        if (!isUseFolder()) {
            super.updateHitRect();
        }
    }

    @Override
    public void onPostDraw() {
        super.onPostDraw();

        // After each draw the light sprite's light is put back to state 0.
        if (chainEffect != null && chainEffect.light != null) {
            chainEffect.light.setState(0);
        }
    }

    /**
     * Reloads the sound, if one was loaded, each time loading starts again.
     */
    public void onLoadStart() {
        if (soundPlayer != null) {
            soundPlayer.reload();
        }
    }

    @Override
    public void releaseAll() {
        sceneListener = null;

        if (soundPlayer != null) {
            soundPlayer.destroy();
            soundPlayer = null;
        }

        if (imageEffect != null) {
            imageEffect.release();
            imageEffect = null;
        }

        if (chainEffect != null) {
            chainEffect.release();
            chainEffect = null;
        }
    }

    public final boolean isImageShowing() {
        return imageEffect != null && imageEffect.active;
    }

    protected void onUnlockStart() {
        actionDone = true;
        lastActionTime = System.currentTimeMillis();
        // actionDone and lastActionTime change on every call, but the task is queued only when a
        // listener is set and no request is pending yet.
        if (sceneListener != null && !unlockRequested) {
            unlockRequested = true;
            UnlockTask task = new UnlockTask(this);
            GlobalParam.mainPool.submit(null, "unlockComOldEle", task);
        }
    }

    protected abstract void updateState();

    protected abstract void onReset();

    public final void playSound() {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.info("load", "isOpenSound:" + FlockerPreferences.isSoundEnabled() + ",mMediaOpenSound==null:" + (soundPlayer == null));
            }

            // Plays only when sound is enabled in preferences and a player was loaded; errors are
            // printed rather than thrown.
            if (FlockerPreferences.isSoundEnabled() && soundPlayer != null) {
                soundPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
