/*
 * Plays an effect sprite together with an optional particle system on the lock screen, and draws
 * both only while the enabled flag is set. setEffect swaps in a new effect sprite and rebuilds the
 * particle emitter that the type code selects. onDraw renders the particles first and the sprite
 * on top of them. The enabled flag is recomputed from the weather preference and the hidden flag
 * in onShow, onPostDraw and setSuppressed, cleared by onLoadStart, and dropped by onInit once the
 * sprite has finished. releaseAll frees the sprites, the particles and the callback.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.DisposeCallback;
import com.brilezo.lock.particle.emitter.ParticleSystem;
import com.brilezo.lock.particle.emitter.RainEmitter;
import com.brilezo.lock.particle.emitter.SparkEmitter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class TimeAnimWidget extends LockElement {

    private com.taltenia.sprite.anim.Sprite currentEffect;
    private com.taltenia.sprite.anim.Sprite previousEffect;
    private ParticleSystem animation;
    /**
     * Type code from the last setEffect call: 3 and 4 build a rain emitter, 5 a rain emitter with
     * larger settings, 6 and 7 spark emitters, and any other value leaves no particles.
     */
    private int effectType;
    private boolean enabled;
    /**
     * Invoked from onShow and onPostDraw each time drawing is enabled; cleared in releaseAll so
     * later passes skip it.
     */
    private DisposeCallback listener;
    /**
     * Set through setSuppressed; while true, enabled stays false whatever the preference says.
     */
    private boolean hidden;

    public TimeAnimWidget(DisposeCallback effectCallback) {
        super(null);
        enabled = true;
        // The user's weather preference decides whether the widget starts visible.
        enabled = FlockerPreferences.isShowWeatherEnabled(FLockerApp.appContext);
        listener = effectCallback;
    }

    @Override
    public final void onInit() {
        super.onInit();
        if (enabled) {

            // While enabled, the particle system is recycled on every init before the effect
            // sprite is stepped.
            if (animation != null) {
                animation.recycle();
            }

            if (currentEffect != null) {
                // A finished effect turns the widget off, so onDraw stops drawing both the sprite
                // and the particles until enabled is recomputed.
                if (currentEffect.isFinished()) {
                    enabled = false;
                } else {
                    currentEffect.update();
                }
            }
        }

    }

    public final void setEffect(String SoundName, String AnimationName, int TypeUse) {

        // An empty sound name leaves the type, the sprite and the particles unchanged.
        if (TextUtils.isEmpty(SoundName)) {
            return;
        }
        effectType = TypeUse;
        // The old sprite is kept so it can be released only when loadSound returned a different
        // object; releasing the same instance would free the sprite now in use.
        previousEffect = currentEffect;
        currentEffect = loadSound(SoundName);
        try {
            if (previousEffect != currentEffect && previousEffect != null) {
                previousEffect.release();
                previousEffect = null;
            }

            Sprite asset;
            float centerXOfBase = 0;
            float baseY = 0;

            // Each case first disposes the existing particle system, so at most one is alive; an
            // empty animation name then leaves no particles at all.
            switch (effectType) {

                case 3:
                case 4:
                    if (animation != null) {
                        animation.dispose();
                        animation = null;
                    }
                    if (!TextUtils.isEmpty(AnimationName)) {

                        asset = loadSimpleTexture(AnimationName);
                        RainEmitter emitter = new RainEmitter(asset);
                        // The texture is recycled as soon as it has been handed to the emitter.
                        asset.recycle();
                        centerXOfBase = GlobalParam.minScreenSize;
                        // Example: usableHeight 1280 at density 2 gives baseY = 1280 - 40 = 1240.
                        baseY = GlobalParam.usableHeight - 20 * getDensity();
                        // Types 3 and 4 pass 80 as the last configure argument; type 5 passes 200
                        // and uses a larger first velocity value.
                        emitter.configure(20 * getDensity(), (int) centerXOfBase, (int) baseY, 80);
                        emitter.setVelocity(6 * getDensity(), 3 * getDensity(), -10);
                        emitter.createParticles();
                        animation = emitter;
                    }

                    break;

                case 5:
                    if (animation != null) {
                        animation.dispose();
                        animation = null;
                    }
                    if (!TextUtils.isEmpty(AnimationName)) {

                        asset = loadSimpleTexture(AnimationName);
                        RainEmitter emitter = new RainEmitter(asset);
                        asset.recycle();
                        centerXOfBase = GlobalParam.minScreenSize;
                        baseY = GlobalParam.usableHeight - 20 * getDensity();
                        emitter.configure(20 * getDensity(), (int) centerXOfBase, (int) baseY, 200);
                        emitter.setVelocity(8 * getDensity(), 3 * getDensity(), 0);
                        emitter.createParticles();
                        animation = emitter;
                    }
                    break;
                case 6:
                    if (animation != null) {
                        animation.dispose();
                        animation = null;
                    }
                    if (!TextUtils.isEmpty(AnimationName)) {

                        asset = loadSimpleTexture(AnimationName);
                        SparkEmitter emitter = new SparkEmitter(asset);
                        asset.recycle();
                        centerXOfBase = GlobalParam.minScreenSize;
                        baseY = GlobalParam.usableHeight - 20 * getDensity();
                        emitter.configure(20 * getDensity(), (int) centerXOfBase, (int) baseY, 80);
                        emitter.setVelocity(0.8f * getDensity(), 0.8f * getDensity(), 4);
                        emitter.createParticles();
                        animation = emitter;
                    }
                    break;
                 case 7:
                    if (animation != null) {
                        animation.dispose();
                        animation = null;
                    }
                    if (!TextUtils.isEmpty(AnimationName)) {

                        asset = loadSimpleTexture(AnimationName);
                        SparkEmitter emitter = new SparkEmitter(asset);
                        asset.recycle();
                        centerXOfBase = GlobalParam.minScreenSize;
                        baseY = GlobalParam.usableHeight - 20 * getDensity();
                        emitter.configure(20 * getDensity(), (int) centerXOfBase, (int) baseY, 200);
                        // Type 7 differs from type 6 only in the last configure argument (200
                        // instead of 80) and in its velocity values.
                        emitter.setVelocity(getDensity(), getDensity(), 6);
                        emitter.createParticles();
                        animation = emitter;
                    }

                    break;
                // Unknown types only drop the particle system; the effect sprite loaded above
                // still draws.
                default:{
                	if (animation != null) {
                        animation.dispose();
                        animation = null;
                    }
				}
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onLoadStart() {
        // Hides everything until onShow, onPostDraw or setSuppressed recomputes the flag.
        enabled = false;
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (currentEffect != null) {
            // Rewinding makes each show start the effect from its first frame.
            currentEffect.setFrame(0);
            enabled = FlockerPreferences.isShowWeatherEnabled(FLockerApp.appContext) && !hidden;
            if (listener != null && enabled) {
                listener.dispose();
            }
        }
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
        // Recomputed on every post-draw pass, so a preference change applies on the next frame,
        // and the callback fires on each pass while the widget is visible.
        enabled = FlockerPreferences.isShowWeatherEnabled(FLockerApp.appContext) && !hidden;
        if (listener != null && enabled) {
            listener.dispose();
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
        // Particles are drawn before the sprite so that the sprite sits on top.
        if (enabled) {
            if (animation != null) {
                animation.draw(gl, canvas);
            }
            if (currentEffect != null) {
                currentEffect.draw(gl, canvas);
            }
        }
    }

    public final void setSuppressed(boolean hidden) {
        this.hidden = hidden;
        enabled = FlockerPreferences.isShowWeatherEnabled(FLockerApp.appContext) && !hidden;
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        listener = null;
        if (currentEffect != null) {
            currentEffect.release();
        }
        currentEffect = null;

        if (previousEffect != null) {
            previousEffect.release();
        }
        previousEffect = null;

        if (animation != null) {
            animation.dispose();
        }
        animation = null;
    }
}
