/*
 * Hosts the lock screen as one shared view that draws through an OpenGL GameView. show creates the
 * view once and then locks. onInit builds the renderer and the GL view, binds a GlContextManager,
 * and calls updateScreenWatcher, which resets GL state and hands the manager to LockController. On
 * resume the view repeats that reset when the controller is not marked restored, or otherwise just
 * resumes the controller. Refresh and input callbacks go to the GL view and renderer, key events
 * go to the base class and then LockController, and onDestroy unbinds and releases everything.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.brilezo.lock.R;
import com.brilezo.lock.config.ScreenConfig;
import com.brilezo.lock.control.LockController;
import com.telmerex.flocker.common.AppConfig;
import com.telmerex.lib.log.Logger;
import com.telmerex.lib.graphics.gl10.context.GlContextManager;
import com.telmerex.lib.graphics.gl10.context.GlLifecycleListener;
import com.telmerex.lib.graphics.gl10.GlUtils;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.graphics.gl10.view.GameViewCallback;
import com.telmerex.lib.graphics.gl10.view.GameInputEvent;
import com.telmerex.lib.graphics.gl10.view.GlRenderer;
import com.telmerex.lib.graphics.EglConfigChooser;
import com.telmerex.lib.graphics.GlConfig;

public class LockscreenView extends BaseLockscreenView implements GlLifecycleListener, GameViewCallback {
    private GlRenderer mRenderer;
    GameView gameView;
    private GlContextManager mManager;

    /**
     * Returns AppConfig.debugEnabled, so unlocking is allowed only in debug mode.
     */
    @Override
    protected final boolean allowsUnlock() {
        return AppConfig.debugEnabled;
    }

    /**
     * Reads the shared instance field set by the constructor: false when no view has been created
     * yet, otherwise whether that view is currently shown.
     */
    public static boolean isFullLockMode() {
        return instance == null ? false : instance.isShown();
    }

    @Override
    protected final void onWindowRemoved() {
        // Does the same renderer reset and controller hand-off as updateScreenWatcher, but leaves
        // the scene and the context manager's shared state as they are.
        GlRenderer.reset();
        mManager.setListener(LockController.getInstance());
        LockController.getInstance().restored = true;
    }

    private LockscreenView(final Context context) {
        super(context);
        if (AppConfig.debugEnabled) {
            Logger.debug(TAG, "oncreate lockscreenView");
        }
        instance = this;
    }

    /**
     * The view is built only on the first call and reused afterwards, then locked with the "show"
     * window and a zero delay.
     */
    public static void show(Context context) {
        if (instance == null) {
            instance = new LockscreenView(context);
        }
        instance.lockScreen(true, "show", 0L);
    }

    @Override
    protected final void performLock(String window) {
        super.performLock(window);
        LockscreenPhantom.reset();
    }

    @Override
    public final void onInit() {
        super.onInit();
        LayoutInflater.from(context).inflate(R.layout.brilezo_lock, this, true);
        gameView = (GameView) findViewById(R.id.gv);
        // The renderer is sized from the screen dimensions held by the base view and attached to
        // the GameView before the view is given it as its renderer.
        mRenderer = new GlRenderer(screenWidth, screenHeight);
        mRenderer.init();
        mRenderer.attachView(gameView);
        gameView.setEGLConfigChooser(new EglConfigChooser(GlConfig.DEFAULT_CONFIG));
        gameView.setRenderer(mRenderer);
        // Frames are drawn only on request, through onRefresh and onRefreshDelayed below.
        gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        gameView.setScene(null);
        gameView.prepare();

        if (Build.VERSION.SDK_INT >= 11) {
            // For >=android3.0
            gameView.setPreserveEGLContextOnPause(true);
        }

        // The manager must exist before updateScreenWatcher runs, because that method dereferences
        // mManager to set its listener.
        mManager = new GlContextManager();
        GlContextManager.bind(mManager, this);
        GlUtils.init();
        updateScreenWatcher();
    }

    /**
     * Clears the scene, the shared context state and the renderer's static state. It then makes
     * LockController the manager's listener and marks it restored, so the next onResume only
     * resumes it.
     */
    private void updateScreenWatcher() {
        gameView.setScene(null);
        GlContextManager.clear();
        GlRenderer.reset();
        mManager.setListener(LockController.getInstance());
        LockController.getInstance().restored = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        gameView.setViewSize(ScreenConfig.width, ScreenConfig.height);
        gameView.onResume();
        // A controller that is not marked restored gets the full rebuild; otherwise resume alone
        // is called.
        if (!LockController.getInstance().restored) {
            updateScreenWatcher();
        } else {
            LockController.getInstance().resume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null check is needed because onDestroy nulls gameView. Any Throwable from the GL
        // view's pause is dropped.
        if (gameView != null) {
            try {
                gameView.onPause();
            } catch (Throwable t) {
                // no-op
            }
        }
    }

    @Override
    public final void onRefresh() {
        // These callbacks may arrive after onDestroy, when the fields are null, and then do
        // nothing.
        if (gameView != null) {
            gameView.refresh();
        }
    }

    @Override
    public final void onRefreshDelayed(long l) {
        if (gameView != null) {
            gameView.refreshDelayed(l);
        }
    }

    @Override
    public final void onInputEvent(GameInputEvent event) {
        if (mRenderer != null) {
            mRenderer.handleEvent(event);
        }
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onDestroy() {
        // The context manager binding is cleared before the GL view is released and the fields are
        // nulled.
        GlContextManager.bind(null, null);
        if (gameView != null) {
            try {
                gameView.release();
            } catch (Exception e) {
                // no-op 
            }
        }
        gameView = null;
        mRenderer = null;
        mManager = null;
        super.onDestroy();
    }

    @Override
    protected final boolean shouldConsumeKeyUp(int keyCode, KeyEvent event) {
        // The base class decides first. LockController sees the key only when the base does not
        // consume it, because || short-circuits.
        return super.shouldConsumeKeyUp(keyCode, event) || LockController.getInstance().handleKeyUp(keyCode);
    }

    @Override
    protected final boolean shouldConsumeKeyDown(int keyCode, KeyEvent event) {
        return super.shouldConsumeKeyDown(keyCode, event) || LockController.getInstance().handleKeyDown(keyCode, event);
    }
}
