package com.telmerex.lib.graphics.gl10.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameViewTest {
    private GameView view;

    /** A state that keeps what each touch told it. */
    static class TouchState extends ViewState {
        final List<String> touches = new ArrayList<String>();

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
            String kind = t.isMoveLocked() ? "down" : t.isDisabled() ? "up" : "move";
            touches.add(kind + " " + (int) t.getCurPos().x + "," + (int) t.getCurPos().y
                    + (t.isDragging() ? " drag" : ""));
            return true;
        }

        @Override
        public void draw(GL10 gl, GlCanvas canvas) {
        }

        @Override
        public void update2() {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
            return false;
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchesReachTheStateAtSceneCoordinatesAndTapIsToldFromDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GameView(activity);
        // The renderer is made for a 480 x 800 screen and the surface is 400 high, so scene y =
        // 2 * view y.
        GameRenderer renderer = new GameRenderer(480, 800);
        view.setRenderer(renderer);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 400));
        TouchState state = new TouchState();
        renderer.setState(state);
        ShadowLooper.idleMainLooper();
        assertEquals(2f, GlScreen.scale, 0.0001f);
        view.setTouchSlop(1f, 1f);

        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_UP, 100, 150);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 104, 152);
        touch(MotionEvent.ACTION_MOVE, 160, 152);
        touch(MotionEvent.ACTION_UP, 160, 152);

        assertEquals("down 100,300", state.touches.get(0));
        assertEquals("up 100,300", state.touches.get(1));
        assertEquals("down 100,300", state.touches.get(2));
        // A move within the slop (12 px across) is no drag; one beyond it is.
        assertEquals("move 104,304", state.touches.get(3));
        assertEquals("move 160,304 drag", state.touches.get(4));
        assertEquals("up 160,304 drag", state.touches.get(5));
    }
}
