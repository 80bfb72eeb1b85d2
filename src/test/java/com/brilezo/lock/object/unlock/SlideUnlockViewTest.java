package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.scene.StringFlagChecker;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The default scene's slide unlock (mode 2 of the scene's unlock script, Scene/SCRIPT/MUnlockSlide.bin)
 * on the GL view: the scene adds it as LockSceneMode.addElementByType does and passes it the touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideUnlockViewTest {
    private GameView view;

    /** What the scene is told: every unlock request. */
    static final class Scene implements StringFlagChecker {
        final List<String> unlocks = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public boolean check(String flag, boolean state) {
            unlocks.add(flag);
            return true;
        }
    }

    /** The lock scene's part for one element: draws it and hands it every touch. */
    static final class Host extends ViewState {
        final SlideUnlockView slide;

        Host(SlideUnlockView slide) {
            this.slide = slide;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public boolean handleEvent(TouchTracker t) {
            return slide.onTouch(t);
        }

        @Override
        public void draw(GL10 gl, GlCanvas canvas) {
            slide.onDraw(gl, canvas);
        }

        @Override
        public void update2() {
            slide.onInit();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
            return false;
        }
    }

    @Before
    public void setUp() {
        GlobalParam.pageCount = 324;
        GlobalParam.widthScale = 1f;
        GlobalParam.minScreenSize = 480;
        GlobalParam.usableHeight = 800;
        GlobalParam.navBarHeight = 0;
        GlobalParam.longSide = 800;
        GlobalParam.mainPool = new DaemonPool(1, 12);
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.stopRendering();
        }
        MemoryPool.clear();
    }

    private Scene showSlide(Activity activity) {
        Scene scene = new Scene();
        SlideUnlockView slide = new SlideUnlockView("MUnlockSlide.bin");
        slide.setSceneListener(scene);
        slide.setObjType(9002);
        slide.onLoad(null);
        slide.onShow();
        view = new GameView(activity);
        GameRenderer renderer = new GameRenderer(480, 800);
        view.setRenderer(renderer);
        view.setRenderMode(GameView.RENDERMODE_WHEN_DIRTY);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        renderer.setState(new Host(slide));
        ShadowLooper.idleMainLooper();
        return scene;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void waitFor(List<String> list, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (list.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aSlideAlongThePathUnlocksAShortOneDoesNot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Scene scene = showSlide(activity);

        // The script's slide length is 120 design pixels: 80 is too short.
        touch(MotionEvent.ACTION_DOWN, 100, 700);
        touch(MotionEvent.ACTION_MOVE, 140, 700);
        touch(MotionEvent.ACTION_MOVE, 180, 700);
        touch(MotionEvent.ACTION_UP, 180, 700);
        waitFor(scene.unlocks, 500);
        assertEquals(0, scene.unlocks.size());

        touch(MotionEvent.ACTION_DOWN, 100, 700);
        touch(MotionEvent.ACTION_MOVE, 160, 700);
        touch(MotionEvent.ACTION_MOVE, 260, 700);
        touch(MotionEvent.ACTION_MOVE, 380, 700);
        touch(MotionEvent.ACTION_UP, 380, 700);
        waitFor(scene.unlocks, 3000);
        assertEquals(1, scene.unlocks.size());
        assertTrue(scene.unlocks.get(0).contains("unlock"));
    }
}
