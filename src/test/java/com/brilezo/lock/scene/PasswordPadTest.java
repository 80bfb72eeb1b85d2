package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.settings.widget.CodeInputListener;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's overlays for a number code (PasswordPad) and a pattern (FigureCodeView), shown
 * on the GL view and touched there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordPadTest {
    private GameView view;

    /** Keeps what a pad hands to its listener. */
    static final class Codes implements CodeInputListener {
        final List<String> inputs = new ArrayList<String>();
        int clears;

        @Override
        public void onClear() {
            clears++;
        }

        @Override
        public void onInput(String codeString) {
            inputs.add(codeString);
        }
    }

    @Before
    public void setUp() {
        // A 480 x 800 screen without a navigation bar: the pads' design size, scale 1.
        GlobalParam.widthScale = 1f;
        GlobalParam.heightScale = 1f;
        GlobalParam.minScreenSize = 480;
        GlobalParam.usableHeight = 800;
        GlobalParam.navBarHeight = 0;
        GlobalParam.longSide = 800;
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.stopRendering();
        }
        MemoryPool.clear();
    }

    private void show(Activity activity, com.telmerex.lib.graphics.gl10.view.ViewState state) {
        view = new GameView(activity);
        GameRenderer renderer = new GameRenderer(480, 800);
        view.setRenderer(renderer);
        view.setRenderMode(GameView.RENDERMODE_WHEN_DIRTY);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        renderer.setState(state);
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void pinPadHandsOverFourDigitsAndDropsOneSlidOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordPad pad = new PasswordPad(activity);
        Codes codes = new Codes();
        pad.setListener(codes);
        show(activity, pad);

        // Keys 1 2 3 sit at y 295 (x 105, 240, 375), 4 5 6 at y 430, 0 at (240, 700).
        tap(105, 295);
        // A finger that slides off a key takes its digit back.
        touch(MotionEvent.ACTION_DOWN, 240, 430);
        touch(MotionEvent.ACTION_MOVE, 240, 520);
        touch(MotionEvent.ACTION_UP, 240, 520);
        tap(240, 700);
        tap(375, 295);
        assertEquals(0, codes.inputs.size());
        tap(105, 430);
        assertEquals("1034", codes.inputs.get(0));
        assertEquals(1, codes.inputs.size());
    }

    @Test
    public void patternViewHandsOverTheDotsTheFingerCrossed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FigureCodeView pattern = new FigureCodeView(activity);
        Codes codes = new Codes();
        pattern.setListener(codes);
        show(activity, pattern);

        // Dots 0 1 2 at y 295 (x 105, 240, 375), 3 4 5 at y 430, 6 7 8 at y 565.
        touch(MotionEvent.ACTION_DOWN, 105, 295);
        touch(MotionEvent.ACTION_MOVE, 160, 295);
        touch(MotionEvent.ACTION_MOVE, 240, 295);
        touch(MotionEvent.ACTION_MOVE, 240, 360);
        touch(MotionEvent.ACTION_MOVE, 240, 430);
        touch(MotionEvent.ACTION_MOVE, 240, 500);
        touch(MotionEvent.ACTION_MOVE, 240, 565);
        touch(MotionEvent.ACTION_UP, 240, 565);
        assertEquals("0147", codes.inputs.get(0));
    }
}
