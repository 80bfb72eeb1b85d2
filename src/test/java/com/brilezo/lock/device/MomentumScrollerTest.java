package com.brilezo.lock.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;

import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIY bars' scroller: a tap reaches the items, a drag moves the row, cancels the press and
 * flings on until the row rests inside its bounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentumScrollerTest {

    /** Records what the scroller tells its owner scene. */
    static final class Owner implements OverlayCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public boolean onDispatch(TouchTracker tracker, boolean intercepted) {
            calls.add(intercepted ? "dispatch-intercepted" : "dispatch");
            return true;
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("settled");
        }
    }

    /** The tracker steps GameView.onTouchEvent makes for down, move and up. */
    static void down(TouchTracker t, float x, float y) {
        t.setMoveLocked(true);
        t.setPressed(false);
        t.setDisabled(false);
        t.startTouch(x, y, 0L);
        t.updatePositions(x, y);
    }

    static void move(TouchTracker t, float x, float y) {
        t.setPressed(true);
        t.setMoveLocked(false);
        t.updateMove(x, y);
    }

    static void up(TouchTracker t, float x, float y) {
        t.setDisabled(true);
        t.setMoveLocked(false);
        t.setPressed(false);
        t.updateVelocity(x, y);
    }

    static MomentumScroller scroller(Owner owner, float maxScroll, boolean scrollable) {
        MomentumScroller s = new MomentumScroller();
        s.setListener(owner);
        s.setBounds(new RectF(0, 700, 480, 800));
        s.setTopBound(maxScroll, scrollable);
        return s;
    }

    @Test
    public void tapReachesItemsAndDragScrollsWithinBounds() {
        Owner owner = new Owner();
        MomentumScroller s = scroller(owner, 300, true);
        TouchTracker t = new TouchTracker();

        down(t, 100, 750);
        assertTrue(s.onTouchEvent(t));
        up(t, 100, 750);
        assertTrue(s.onTouchEvent(t));
        assertEquals("[start, dispatch, dispatch]", owner.calls.toString());
        assertEquals(0f, s.getOffset(), 0f);

        owner.calls.clear();
        down(t, 400, 750);
        s.onTouchEvent(t);
        move(t, 395, 750);
        s.onTouchEvent(t);
        move(t, 380, 750);
        s.onTouchEvent(t);
        move(t, 300, 750);
        s.onTouchEvent(t);
        // Within the slop the press stands; past it the press is cancelled, the items hear the
        // drag intercepted and the row follows the finger from the slop on.
        assertEquals("[start, dispatch, dispatch, stop, dispatch-intercepted, dispatch-intercepted]",
                owner.calls.toString());
        assertEquals(-88f, s.getOffset(), 0.01f);
        up(t, 300, 750);
        s.onTouchEvent(t);
        for (int i = 0; i < 200; i++) {
            s.animateStep();
        }
        float offset = s.getOffset();
        assertTrue(offset <= -88f && offset >= -300f);
        assertEquals("settled", owner.calls.get(owner.calls.size() - 1));

        // A drag far past the end stops at -maxScroll.
        down(t, 470, 750);
        s.onTouchEvent(t);
        move(t, 0, 750);
        s.onTouchEvent(t);
        assertEquals(-300f, s.getOffset(), 0f);
    }

    @Test
    public void rowThatCannotScrollOnlyPassesTouches() {
        Owner owner = new Owner();
        MomentumScroller s = scroller(owner, 300, false);
        TouchTracker t = new TouchTracker();
        down(t, 400, 750);
        s.onTouchEvent(t);
        move(t, 200, 750);
        s.onTouchEvent(t);
        assertEquals(0f, s.getOffset(), 0f);
        assertFalse(owner.calls.contains("stop"));

        // A touch that starts outside the bounds is not the bar's.
        owner.calls.clear();
        down(t, 100, 100);
        assertFalse(s.onTouchEvent(t));
        assertTrue(owner.calls.isEmpty());
    }
}
