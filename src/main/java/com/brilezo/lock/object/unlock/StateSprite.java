/*
 * Tappable animated sprite with a small state machine of named actions and optional sound effects.
 * States 0 to 3 play frameNames[0..3]. draw() renders and advances the player, moving state 1 to 2
 * and state 4 back to 0 when their actions finish. In state 0, a non-dragging isDisabled touch
 * inside bounds plays a random alternate action with its sound and enters state 4. setPositions()
 * must run before updateBounds(), which reads four position values, and effects[index] uses an
 * index drawn from alternateNames.length.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class StateSprite {
    private int state;
    private Sprite player;

    private String[] frameNames;
    private String[] alternateNames;

    private boolean hasPrefix;
    private String prefix;
    private float scale;

    private float[] positions;
    private RectF bounds;

    private boolean alignBottom;
    private int resourceId;
    private MusicPlayer[] effects;
    private int index;

    private float height;
    private float width;

    private float originX;
    private float originY;

    public StateSprite(boolean hasPrefix, String prefix, float scale, int resourceId) {
        this.hasPrefix = hasPrefix;
        this.prefix = prefix;
        this.scale = scale;
        this.resourceId = resourceId;
    }

    /**
     * State 4 starts no action here, because handleTouch starts the alternate action before
     * calling setState(4). Entering state 0 first stops the current effect. State 3 needs at least
     * four frame names.
     */
    public final void setState(int index) {
        state = index;
        if (player != null && frameNames != null) {
            switch (index) {
                case 0:
                    stopCurrentEffect();
                    player.playAction(frameNames[0]);
                    return;

                case 1:
                    player.playAction(frameNames[1]);
                    return;

                case 2:
                    player.playAction(frameNames[2]);
                    return;

                case 3:
                    player.playAction(frameNames[3]);
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Stops only the effect at the last chosen index, which is 0 until a touch picks one.
     */
    private void stopCurrentEffect() {
        if (effects != null && effects.length != 0) {
            effects[index].stop();
        }
    }

    public final void setPlayer(Sprite sprite) {
        player = sprite;
    }

    public final void draw(GL10 gl10, GlCanvas glCanvas) {
        if (player != null) {
            player.draw(gl10, glCanvas);
            player.update();
            switch (state) {
                case 1:
                    if (player.isFinished()) {
                        setState(2);
                        return;
                    }
                    return;

                case 0:
                case 2:
                case 3:
                default:
                    return;

                case 4:
                    if (player.isFinished()) {
                        setState(0);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Null or empty input leaves any earlier effects array in place. With hasPrefix set, paths are
     * resolved together with the prefix.
     */
    public final void createEffects(String[] effectPaths) {
        if (effectPaths != null) {
            if (effectPaths.length != 0) {
                int i = effectPaths.length;
                effects = new MusicPlayer[i];
                for (int j = 0; j < i; j++) {
                    MusicPlayer effect = new MusicPlayer();
                    if (hasPrefix) {
                        effect.load(SceneResources.resolveMediaPath((long) resourceId, prefix, effectPaths[j]));
                    } else {
                        effect.load(SceneResources.getMediaPath((long) resourceId, effectPaths[j]));
                    }
                    effects[j] = effect;
                }
            }
        }
    }

    public final void setFrameNames(String[] frameNames) {
        this.frameNames = frameNames;
    }

    public final Sprite getPlayer() {
        return player;
    }

    public final String[] getFrameNames() {
        return frameNames;
    }

    /**
     * Each value is multiplied by scale. Unless alignBottom is set, element 1 also gets the same
     * vertical offset that BaseSprite uses, so setAlignBottom must be called first and at least
     * two values are required.
     */
    public final void setPositions(int[] positions) {
        if (this.positions != null) {
            this.positions = null;
        }
        if (positions != null) {
            this.positions = new float[positions.length];
            if (this.positions != null) {
                for (int i = 0; i < this.positions.length; i++) {
                    this.positions[i] = ((float) positions[i]) * scale;
                }
                if (!alignBottom) {
                    this.positions[1] = this.positions[1] + ((GlobalParam.usableHeight + GlobalParam.navBarHeight) - (scale * GlobalParam.longSide));
                }
            }
        }
    }

    public final float[] getPositions() {
        return positions;
    }

    public final void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
    }

    /**
     * Sounds are destroyed as well as dropped, so a second call finds everything null.
     */
    public final void release() {
        positions = null;
        frameNames = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (effects != null) {
            for (MusicPlayer musicPlayer : effects) {
                if (musicPlayer != null) {
                    musicPlayer.destroy();
                }
            }
        }
        effects = null;
        bounds = null;
    }

    public final boolean handleTouch(TouchTracker touchTracker) {
        boolean isOnStateZero = state == 0;
        // Only idle state 0 takes touches; in any other state the event passes through.
        boolean isWithinBounds = isOnStateZero && bounds != null && bounds.contains(touchTracker.getStartPos().x, touchTracker.getStartPos().y);
        if (!isWithinBounds) {
            return false;
        }
        if (touchTracker.isDisabled() && !touchTracker.isDragging()
                && alternateNames != null && alternateNames.length != 0 && player != null) {
            int newIndex = PackageUtils.randomInt(alternateNames.length);
            // The old effect is stopped before index changes, so the sound that was playing is the
            // one silenced.
            stopCurrentEffect();
            index = newIndex;
            player.playAction(alternateNames[index]);
            setState(4);
            if (effects != null && effects.length != 0) {
                try {
                    // A failure while checking the preference or starting the sound is only
                    // logged, and the touch is still consumed.
                    if (FlockerPreferences.isSoundEnabled()) {
                        effects[index].start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public final void updateBounds() {
        if (bounds == null) {
            bounds = new RectF();
        }
        if (player != null) {
            float frameWidth = player.getWidth();
            float frameHeight = player.getHeight();
            if (GlobalParam.hasInit) {
                frameWidth *= scale;
                frameHeight *= scale;
            }
            width = frameWidth;
            height = frameHeight;
            // Elements 2 and 3 are offsets subtracted from x and y to get the top-left corner: x
            // 300 with offset 50 gives a box from 250 to 250 plus width.
            float xCenter = positions[2];
            float yCenter = positions[3];
            originX = positions[0] - xCenter;
            originY = positions[1] - yCenter;
            bounds.set(originX, originY, originX + width, originY + height);
        }
    }

    public final void setAlternateNames(String[] alternateNames) {
        this.alternateNames = alternateNames;
    }
}
