/*
 * Draws a trail of particles that follows a finger across the lock screen and reports when the
 * drag turns into a scroll. load reads one layout's settings from a SlideBean: plain textures,
 * animated sprites from .bin files, and ranges for speed, zoom, fade and animation actions.
 * onTouch records the pointer position. onInit, run each frame, reuses an idle particle or adds
 * one near the finger once it has moved far enough, then moves, fades and retires the active ones.
 * onDraw renders those still active, and particles with state 0 stay in the list as a pool to
 * reuse.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.SlideBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.object.callback.ScrollCallback;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.FileType;
import com.brilezo.lock.scene.LoadCallback;
import com.brilezo.lock.scene.LoadError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class SlideEffect extends LockElement {
    /**
     * Animated frames loaded from .bin files; each particle copies from one of these into its own
     * animation object instead of sharing it.
     */
    private com.taltenia.sprite.anim.Sprite[] animations;
    float deltaX;
    float deltaY;
    /**
     * Plain texture frames; frame indices below their count select one of these.
     */
    private Sprite[] imageTextures;
    boolean notUnlock;
    boolean pressed;
    float prevTouchX;
    float prevTouchY;
    private int sceneId;
    private ScrollCallback listener;
    /**
     * Squared distance between the last spawn point and the previous touch position, compared
     * against createRange squared in onInit.
     */
    private float touchDistanceSq;
    float touchX;
    float touchY;
    /**
     * Touch position at the last spawn, the reference point for touchDistanceSq.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * True from the start branch of onTouch until a second pointer appears; move events are
     * ignored while it is false.
     */
    boolean touchReady;
    private boolean continueMove;
    /**
     * Each 1st/2nd pair below is a range from which a particle draws an action id at spawn, and
     * each Min/Max pair a range for how many times that action plays.
     */
    private byte actionStart1st;
    private byte actionStart2nd;
    private byte actionStartMinTimes;
    private byte actionStartMaxTimes;
    private byte overAlphaStart1st;
    private byte overAlphaStart2nd;
    private byte overAlphaMinTimes;
    private byte overAlphaMaxTimes;
    private byte actionEnd1st;
    private byte actionEnd2nd;
    private byte actionEndMinTimes;
    private byte actionEndMaxTimes;
    private byte outsideTop1st;
    private byte outsideTop2nd;
    private byte outsideLeft1st;
    private byte outsideLeft2nd;
    private byte outsideRight1st;
    private byte outsideRight2nd;
    private byte outsideBottom1st;
    private byte outsideBottom2nd;
    private byte outsideMinTimes;
    private byte outsideMaxTimes;
    /**
     * Count of plain textures plus animations; zero disables spawning.
     */
    private int totalFrames;
    /**
     * Particle pool; idle particles (state 0) are reused before new ones are added.
     */
    private List<Particle> particles = null;
    private int minMoveX;
    private int maxMoveX;
    private int minMoveY;
    private int maxMoveY;
    private int minZoom;
    private int maxZoom;
    private int alphaChange;
    private int initAngle;
    private int overAlpha;
    private float moveXChange;
    private float moveYChange;
    private float createRange;
    /**
     * Pool size limit; a configured 0 becomes 100 in load.
     */
    private int maxParticles;
    private final int activeState = 1;
    private final int idleState = 0;
    /**
     * Drag distance needed before onScrollStart fires; at 0 any nonzero move exceeds it.
     */
    private float moveThreshold = 0.0f;
    boolean scrolled = false;
    private float screenWidth;
    private float screenHeight;

    public SlideEffect(LoadCallback error, ScrollCallback listener) {
        super("SlideEffect.bin");
        pressed = false;
        scrolled = false;
        // Bounds used to retire particles or pin them to an edge.
        screenWidth = GlobalParam.minScreenSize;
        screenHeight = GlobalParam.usableHeight;
        this.listener = listener;
        setErrorListener(error);
        particles = new ArrayList<Particle>();
    }

    // Resets a particle at the given position with randomized motion and, for animated frames, its actions.
    private void spawnParticle(float positionX, float positionY, Particle particle) {
        if (particle == null) {
            particle = new Particle(this, (byte) 0);
        }
        // Stores the spawn point so that the next touchDistanceSq measures from here.
        lastTouchX = touchX;
        lastTouchY = touchY;
        particle.state = 0x1;
        particle.x = positionX;
        // Places the particle a random 15 to 30 units, scaled by widthScale, above the finger.
        particle.y = positionY - (float) PackageUtils.randomBetween(15, 30) * GlobalParam.widthScale;
        // With no frames the previous frameIndex is kept; onInit never spawns in that case anyway.
        if (totalFrames != 0) {
            particle.frameIndex = PackageUtils.randomInt(totalFrames);
        }
        particle.animated = false;
        // Indices past the plain textures pick an animation: with 3 textures, index 4 becomes
        // animated frame 1.
        if (particle.frameIndex > frameCount() - 1) {
            particle.animated = true;
            particle.frameIndex = particle.frameIndex - frameCount();
        }
        particle.alpha = 0xff;
        particle.alphaChange = alphaChange;
        // initAngle acts as a switch: zero keeps the particle unrotated, and any other value gives
        // it a random angle from randomInt(360).
        particle.angle = initAngle == 0 ? 0 : PackageUtils.randomInt(360);
        // Zoom values are percentages: a zoom of 80 with widthScale 1.5 gives scale 1.2.
        particle.scale = (float) PackageUtils.randomBetween(minZoom, maxZoom) * GlobalParam.widthScale / 100.0f;
        particle.speedX = (float) PackageUtils.randomBetween(minMoveX, maxMoveX) * GlobalParam.widthScale;
        particle.speedY = (float) PackageUtils.randomBetween(minMoveY, maxMoveY) * GlobalParam.widthScale;
        particle.speedXFactor = moveXChange;
        // Only the vertical change is scaled to the screen; moveXChange is a plain multiplier
        // applied each frame.
        particle.speedYChange = moveYChange * GlobalParam.widthScale;
        if (particle.animated) {
            // A reused particle keeps its animation object, which is refilled from the source
            // frame and rewound to frame 0.
            if (particle.animation == null) {
                particle.animation = new com.taltenia.sprite.anim.Sprite();
                particle.animation.copyFrom(animations[particle.frameIndex]);
            } else {
                particle.animation.copyFrom(animations[particle.frameIndex]);
                particle.animation.setFrame(0);
            }
            particle.startAction = (byte) PackageUtils.randomBetween(actionStart1st, actionStart2nd);
            // Only the start action plays now; the other actions are drawn here and started by
            // onInit when their condition is met.
            particle.animation.playAction(particle.startAction, PackageUtils.randomBetween(actionStartMinTimes, actionStartMaxTimes));
            particle.overAlphaAction = (byte) PackageUtils.randomBetween(overAlphaStart1st, overAlphaStart2nd);
            particle.overAlphaTimes = (byte) PackageUtils.randomBetween(overAlphaMinTimes, overAlphaMaxTimes);
            particle.endAction = (byte) PackageUtils.randomBetween(actionEnd1st, actionEnd2nd);
            particle.endTimes = (byte) PackageUtils.randomBetween(actionEndMinTimes, actionEndMaxTimes);
            particle.outsideLeftAction = (byte) PackageUtils.randomBetween(outsideLeft1st, outsideLeft2nd);
            particle.outsideRightAction = (byte) PackageUtils.randomBetween(outsideRight1st, outsideRight2nd);
            particle.outsideTopAction = (byte) PackageUtils.randomBetween(outsideTop1st, outsideTop2nd);
            particle.outsideBottomAction = (byte) PackageUtils.randomBetween(outsideBottom1st, outsideBottom2nd);
            particle.outsideTimes = (byte) PackageUtils.randomBetween(outsideMinTimes, outsideMaxTimes);
            particle.continueMove = continueMove;
        }
    }

    private static void moveParticle(Particle particle) {
        // One frame of motion: the position moves by the speed, alpha moves by alphaChange, the
        // horizontal speed is scaled and the vertical speed grows, so speedX 4 with factor 0.9
        // becomes 3.6 on the next frame.
        particle.x += particle.speedX;
        particle.y += particle.speedY;

        particle.alpha += particle.alphaChange;

        particle.speedX *= particle.speedXFactor;
        particle.speedY += particle.speedYChange;
    }

    private int frameCount() {
        return imageTextures == null ? 0 : imageTextures.length;
    }

    /**
     * Frees both frame arrays and empties the pool, because particles index into these arrays.
     */
    private void releaseFrames() {
        if (imageTextures != null) {
            for (Sprite sprite : imageTextures) {
                if (sprite != null && !sprite.isReleased()) {
                    sprite.release();
                }
            }
            imageTextures = null;
        }
        if (animations != null) {
            com.taltenia.sprite.anim.Sprite[] animationArray = animations;
            int length2 = animationArray.length;
            for (int j = 0x0; j < length2; j++) {
                com.taltenia.sprite.anim.Sprite animation = animationArray[j];
                if (animation != null) {
                    animation.release();
                }
            }
            animations = null;
        }
        clearParticles();
    }

    private void clearParticles() {
        try {
            Iterator particle__iterator = particles.iterator();
            while (particle__iterator.hasNext()) {
                Particle particle = (Particle) particle__iterator.next();
            }
            // Also clears pressed, so nothing spawns until onTouch sets it again.
            particles.clear();
            pressed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getGroup() {
        return sceneId;
    }

    @Override
    public final Sprite replaceTexture(Sprite oldTexture, Sprite newTexture) {
        // Releases the old texture unless it is the same object, then returns the new one.
        if (oldTexture != newTexture && oldTexture != null) {
            try {
                oldTexture.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newTexture;
    }

    @Override
    public final void onInit() {
        boolean found;
        // Spawns only while pressed, with frames loaded, after the touch has moved, and when the
        // distance from the last spawn beats createRange: last spawn (100,100) and previous touch
        // (103,104) give 25, which beats a range of 4 (16).
        if (pressed && totalFrames != 0 && ((touchX != prevTouchX || touchY != prevTouchY) && touchDistanceSq > createRange * createRange)) {
            float touchX = this.touchX;
            float touchY = this.touchY;
            Iterator particle_iterator = particles.iterator();
            // Looks for the first idle particle to reuse.
            do {
                if (!particle_iterator.hasNext()) {
                    found = false;
                    break;
                }
                Particle particle = (Particle) particle_iterator.next();
                if (particle.state != 0x0) continue;
                spawnParticle(touchX, touchY, particle);
                found = true;
                break;
            } while (true);
            // The pool grows only while it is below maxParticles; when it is full and none is
            // idle, this move spawns nothing.
            if (!found && particles.size() < maxParticles) {
                Particle particle = new Particle(this, (byte) 0);
                spawnParticle(touchX, touchY, particle);
                particles.add(particle);
            }
            // Wait for the next move event before measuring again.
            touchDistanceSq = 0.0f;
        }
        Iterator particle_iterator = particles.iterator();
        Particle particle;
        while (particle_iterator.hasNext()) {
            particle = (Particle) particle_iterator.next();
            if (particle.state == 0) continue;
            // Animated particles follow their action sequence; plain particles are handled after
            // this block.
            if (particle.animated) {
                byte action = (byte) particle.animation.getAction();
                // While the start action plays the particle moves. Fading to overAlpha switches it
                // to the over-alpha action, or retires it when that action id is not positive, and
                // it retires once that action finishes.
                if (action == particle.startAction) {
                    moveParticle(particle);
                    if (particle.alpha <= overAlpha) {
                        action = (byte) particle.animation.getAction();
                        if (action != particle.overAlphaAction) {
                            if (particle.overAlphaAction > 0) {
                                particle.animation.playAction(particle.overAlphaAction, particle.overAlphaTimes);
                            } else {
                                particle.state = 0;
                            }
                        } else if (particle.animation.isFinished()) {
                            particle.state = 0;
                        }
                    } else if (particle.animation.isFinished() && particle.endAction > 0) {
                        // Above the fade threshold, a finished start action hands over to the end
                        // action when one is set.
                        particle.animation.playAction(particle.endAction, particle.endTimes);
                    }
                } else {
                    // In any other action the particle moves only if continueMove allows it, and
                    // retires once that action finishes.
                    if (particle.continueMove) {
                        moveParticle(particle);
                    }
                    if (particle.animation.isFinished()) {
                        particle.state = 0;
                    }
                }
                // Only one edge is tested per frame, in the order bottom, top, left, right, and
                // only the edge the particle is heading toward; half the animation width serves as
                // the margin on both axes.
                if (particle.speedY > 0 && particle.y > screenHeight - particle.animation.getWidth() / 2.0f) {
                    action = (byte) particle.animation.getAction();
                    // With no outside action, or once it is already playing, the particle retires
                    // after passing 50 scaled units beyond the edge; otherwise it is pinned to the
                    // edge, stops moving and plays the outside action, and the other three edges
                    // work the same way.
                    if (particle.outsideBottomAction <= 0 || action == particle.outsideBottomAction) {
                        if (particle.y > screenHeight + (float) 50 * GlobalParam.widthScale) {
                            particle.state = 0;
                        }
                    } else {
                        particle.y = screenHeight - particle.animation.getWidth() / 2.0f;
                        particle.continueMove = false;
                        particle.animation.playAction(particle.outsideBottomAction, particle.outsideTimes);
                    }
                } else if (particle.speedY < 0.0f && particle.y < 0.0f + particle.animation.getWidth() / 2.0f) {
                    action = (byte) particle.animation.getAction();
                    if (particle.outsideTopAction <= 0 || action == particle.outsideTopAction) {
                        if (particle.y < 0.0f - (float) 50 * GlobalParam.widthScale) {
                            particle.state = 0;
                        }
                    } else {
                        particle.y = 0.0f + particle.animation.getWidth() / 2.0f;
                        particle.continueMove = false;
                        particle.animation.playAction(particle.outsideTopAction, particle.outsideTimes);
                    }
                } else if (particle.speedX < 0.0f && particle.x < 0.0f + particle.animation.getWidth() / 2.0f) {
                    action = (byte) particle.animation.getAction();
                    if (particle.outsideLeftAction <= 0 || action == particle.outsideLeftAction) {
                        if (particle.x < 0.0f - (float) 50 * GlobalParam.widthScale) {
                            particle.state = 0;
                        }
                    } else {
                        particle.x = 0.0f + particle.animation.getWidth() / 2.0f;
                        particle.continueMove = false;
                        particle.animation.playAction(particle.outsideLeftAction, particle.outsideTimes);
                    }
                } else if (particle.speedX > 0.0f && particle.x > screenWidth - particle.animation.getWidth() / 2.0f) {
                    action = (byte) particle.animation.getAction();
                    if (particle.outsideRightAction <= 0 || action == particle.outsideRightAction) {
                        if (particle.x > screenWidth + (float) 50 * GlobalParam.widthScale) {
                            particle.state = 0;
                        }
                    } else {
                        particle.x = screenWidth - particle.animation.getWidth() / 2.0f;
                        particle.continueMove = false;
                        particle.animation.playAction(particle.outsideRightAction, particle.outsideTimes);
                    }
                }
                // The animation advances and takes the particle's alpha, mapped from 0..255 to
                // 0..1.
                particle.animation.update();
                particle.animation.setAlpha((float) particle.alpha / 255.0f);
                continue;
            }
            // Plain particles move every frame and retire once alpha falls to overAlpha or they
            // drift more than 30 scaled units past a screen edge.
            moveParticle(particle);
            if (particle.alpha > overAlpha && particle.y <= screenHeight + (float) 30 * GlobalParam.widthScale && particle.y >= (float) -30 * GlobalParam.widthScale && particle.x >= (float) -30 * GlobalParam.widthScale && particle.x <= screenWidth + (float) 30 * GlobalParam.widthScale) continue;
            particle.state = 0;
        }
    }

    @Override
    public final void onBundle(Bundle bundle) {
        // Drops pressed so no more particles spawn; the active ones keep animating.
        if (pressed) {
            pressed = false;
        }
    }

    public final void load(SlideBean bean, int layoutIndex, GL10 gl) {
        if (bean != null) {
            try {
                String[] fileArray;
                int i;
                List<String> bins = new ArrayList<String>();
                List<String> viewColumn = new ArrayList<String>();
                // File names for this layout; when the list is missing or empty, the current
                // frames stay loaded.
                fileArray = SafeArrayAccess.getStringArrayAt(bean.getImgFileName(), layoutIndex);
                if (fileArray != null && fileArray.length != 0) {
                    releaseFrames();
                    String[] stringArray = fileArray;
                    int stringArrayLength = fileArray.length;
                    int i2 = 0x0;
                    while (i2 < stringArrayLength) {
                        String res = stringArray[i2];
                        // Names ending in .bin become animations, and all others become plain
                        // textures.
                        if (!res.endsWith(".bin")) {
                            viewColumn.add(res);
                        } else {
                            bins.add(res);
                        }
                        i2++;
                    }
                }
                if (viewColumn.size() != 0) {
                    imageTextures = new Sprite[viewColumn.size()];
                    for (int j = 0; j < viewColumn.size(); j++) {
                        // The new array holds only nulls, so replaceTexture releases nothing here;
                        // each texture is rendered to GL once it is loaded.
                        imageTextures[j] = replaceTexture(imageTextures[j], loadSimpleTexture(viewColumn.get(j)));
                        imageTextures[j].render(gl);
                    }
                }
                minMoveX = SafeArrayAccess.getIntAt(bean.getInitminmoveX(), layoutIndex);
                maxMoveX = SafeArrayAccess.getIntAt(bean.getInitmaxmoveX(), layoutIndex);
                minMoveY = SafeArrayAccess.getIntAt(bean.getInitminmoveY(), layoutIndex);
                maxMoveY = SafeArrayAccess.getIntAt(bean.getInitmaxmoveY(), layoutIndex);
                minZoom = SafeArrayAccess.getIntAt(bean.getInitminzoom(), layoutIndex);
                maxZoom = SafeArrayAccess.getIntAt(bean.getInitmaxzoom(), layoutIndex);
                alphaChange = SafeArrayAccess.getIntAt(bean.getInitalphachange(), layoutIndex);
                initAngle = SafeArrayAccess.getIntAt(bean.getInitangle(), layoutIndex);
                overAlpha = SafeArrayAccess.getIntAt(bean.getOveralpha(), layoutIndex);
                moveXChange = SafeArrayAccess.getFloatAt(bean.getInitmoveXchange(), layoutIndex);
                moveYChange = SafeArrayAccess.getFloatAt(bean.getInitmoveYchange(), layoutIndex);
                createRange = SafeArrayAccess.getFloatAt(bean.getCreateRange(), layoutIndex);
                maxParticles = SafeArrayAccess.getIntAt(bean.getCreateMaxNumbers(), layoutIndex);
                // An unset or zero limit falls back to 100 particles.
                if (maxParticles == 0) {
                    maxParticles = 0x64;
                }
                if (bins.size() != 0) {
                    animations = new com.taltenia.sprite.anim.Sprite[bins.size()];
                    for (int j = 0; j < bins.size(); j++) {
                        String string = bins.get(j);
                        int n = sceneId;
                        // Animated frames come from the folder when isUseFolder() is true, and
                        // otherwise from the scene group.
                        animations[j] = isUseFolder() ? SceneResources.loadElementInResource(FLockerApp.appContext, n, getFolder(), string) : SceneResources.loadElement(FLockerApp.appContext, n, string);
                        animations[j].load(gl);
                    }
                }
                i = imageTextures != null ? imageTextures.length : 0;
                // Frame indices count the plain textures first, then the animations, which matches
                // the split in spawnParticle.
                totalFrames = (animations != null ? animations.length : 0) + i;
                actionStart1st = SafeArrayAccess.getByteAt(bean.getAction_start_1st(), layoutIndex);
                actionStart2nd = SafeArrayAccess.getByteAt(bean.getAction_start_2nd(), layoutIndex);
                actionStartMinTimes = SafeArrayAccess.getByteAt(bean.getAction_start_mintimes(), layoutIndex);
                actionStartMaxTimes = SafeArrayAccess.getByteAt(bean.getAction_start_maxtimes(), layoutIndex);
                overAlphaStart1st = SafeArrayAccess.getByteAt(bean.getAction_overalpha_1st(), layoutIndex);
                overAlphaStart2nd = SafeArrayAccess.getByteAt(bean.getAction_overalpha_2nd(), layoutIndex);
                overAlphaMinTimes = SafeArrayAccess.getByteAt(bean.getAction_overalpha_mintimes(), layoutIndex);
                overAlphaMaxTimes = SafeArrayAccess.getByteAt(bean.getAction_overalpha_maxtimes(), layoutIndex);
                actionEnd1st = SafeArrayAccess.getByteAt(bean.getAction_actionend_1st(), layoutIndex);
                actionEnd2nd = SafeArrayAccess.getByteAt(bean.getAction_actionend_2nd(), layoutIndex);
                actionEndMinTimes = SafeArrayAccess.getByteAt(bean.getAction_actionend_mintimes(), layoutIndex);
                actionEndMaxTimes = SafeArrayAccess.getByteAt(bean.getAction_actionend_maxtimes(), layoutIndex);
                outsideTop1st = SafeArrayAccess.getByteAt(bean.getAction_outsidetop_1st(), layoutIndex);
                outsideTop2nd = SafeArrayAccess.getByteAt(bean.getAction_outsidetop_2nd(), layoutIndex);
                outsideMinTimes = SafeArrayAccess.getByteAt(bean.getAction_outside_mintimes(), layoutIndex);
                outsideMaxTimes = SafeArrayAccess.getByteAt(bean.getAction_outside_maxtimes(), layoutIndex);
                outsideLeft1st = SafeArrayAccess.getByteAt(bean.getAction_outsideleft_1st(), layoutIndex);
                outsideLeft2nd = SafeArrayAccess.getByteAt(bean.getAction_outsideleft_2nd(), layoutIndex);
                outsideRight1st = SafeArrayAccess.getByteAt(bean.getAction_outsideright_1st(), layoutIndex);
                outsideRight2nd = SafeArrayAccess.getByteAt(bean.getAction_outsideright_2nd(), layoutIndex);
                outsideBottom1st = SafeArrayAccess.getByteAt(bean.getAction_outsidebottom_1st(), layoutIndex);
                outsideBottom2nd = SafeArrayAccess.getByteAt(bean.getAction_outsidebottom_2nd(), layoutIndex);
                continueMove = SafeArrayAccess.getBooleanAt(bean.getContinueMove(), layoutIndex);
                viewColumn.clear();
                bins.clear();
                // When notUnlock is set, onTouch never reports a scroll, so the trail keeps
                // following the finger.
                notUnlock = bean.isNotUnLock();
            } catch (Exception e) {
                // Any failure drops all frames and zeroes totalFrames, so onInit spawns nothing
                // until a later load succeeds.
                e.printStackTrace();
                releaseFrames();
                totalFrames = 0;
            }
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        // Animated particles draw their own sprite at the particle position; plain ones draw their
        // texture with their own scale, angle and alpha.
        if (particles != null) {
            Iterator particle_iterator = particles.iterator();
            while (particle_iterator.hasNext()) {
                Particle particle = (Particle) particle_iterator.next();
                if (particle.state == 0) continue;
                if (particle.animated) {
                    particle.animation.drawAt(gl, canvas, particle.x, particle.y);
                    continue;
                }
                canvas.drawTextureRotated(gl, (GlRenderable) imageTextures[particle.frameIndex], particle.x, particle.y, 0, particle.scale, (float) particle.angle, (float) particle.alpha / 255.0f);
            }
        }
    }

    @Override
    public final boolean onTouch(TouchTracker tracker) {
        // This branch records the tracker's start position, arms the trail and clears any earlier
        // scroll.
        if (tracker.isMoveLocked()) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("load", "LineLink onTouchEvent isTouchDowning...");
            }
            touchReady = true;
            pressed = true;
            scrolled = false;
            touchX = tracker.getStartPos().x;
            touchY = tracker.getStartPos().y;
        } else if (tracker.isDisabled()) {
            if (pressed) {
                pressed = false;
                scrolled = false;
                touchX = 0.0f;
                touchY = 0.0f;
                touchDistanceSq = 0.0f;
                prevTouchX = 0.0f;
                prevTouchY = 0.0f;
            }
            return tracker.isDragging();
        } else if (tracker.isPressed() && touchReady) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("load", "LineLink onTouchEvent isTouchMoving...isReady " + touchReady + ",isPressed " + pressed);
            }
            // A second pointer cancels the trail for the rest of the gesture and consumes the
            // event.
            touchReady = tracker.getPointerCount() <= 0x1;
            if (!touchReady) {
                pressed = false;
                return true;
            }
            // Measured before touchX is updated, so this is the distance from the last spawn to
            // the previous position.
            touchDistanceSq = Math.abs(lastTouchX - touchX) * Math.abs(lastTouchX - touchX) + Math.abs(lastTouchY - touchY) * Math.abs(lastTouchY - touchY);
            prevTouchX = touchX;
            prevTouchY = touchY;
            touchX = tracker.getCurPos().x;
            touchY = tracker.getCurPos().y;
            deltaX = Math.abs(tracker.getDeltaX());
            deltaY = Math.abs(tracker.getDeltaY());
            // The first drag past moveThreshold reports onScrollStart once, if still pressed, and
            // stops spawning. For example, deltas 3 and 4 give 25, which is above a threshold of 4
            // (16).
            if (!notUnlock) if (!scrolled) if (deltaX * deltaX + deltaY * deltaY > moveThreshold * moveThreshold) {
                if (pressed && listener != null) {
                    listener.onScrollStart();
                }
                pressed = false;
                scrolled = true;
            }
            if (tracker.isDragging()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onShow() {
        // Clears touch state so that a stale position cannot trigger a spawn when the element is
        // shown again.
        pressed = false;
        scrolled = false;
        touchX = 0.0f;
        touchY = 0.0f;
        touchDistanceSq = 0.0f;
        prevTouchX = 0.0f;
        prevTouchY = 0.0f;
    }

    @Override
    protected final Sprite loadSimpleTexture(String fileName) {
        Sprite loadResult;
        if (isUseFolder()) {
            // Resources load from the folder or by scene id, and a missing one is reported to the
            // error listener as an image file error.
            loadResult = SceneResources.loadResourceByPath(sceneId, getFolder(), fileName);
        } else {
            loadResult = SceneResources.loadResource(sceneId, fileName);
        }
        if (loadResult == null && getErrorListener() != null) {
            getErrorListener().onLoadResult(FileType.imagefile, fileName, LoadError.unkownerror, null);
        }
        return loadResult;
    }

    @Override
    public final void setGroup(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Empties the pool and clears scrolled, so a fresh load starts without old particles.
     */
    public final void onLoadStart() {
        clearParticles();
        scrolled = false;
    }

    public final void setMoveThreshold(float threshold) {
        moveThreshold = threshold;
    }

    @Override
    public final void releaseAll() {
        // Frees the frames, drops the animation references and leaves particles null, so onInit
        // must not run after this call.
        super.releaseAll();
        releaseFrames();
        if (particles != null) {
            Iterator particle_iterator = particles.iterator();
            while (particle_iterator.hasNext()) {
                Particle particle = (Particle) particle_iterator.next();
                if (particle == null) continue;
                particle.animation = null;
            }
        }
        particles.clear();
        particles = null;
        listener = null;
    }
}
