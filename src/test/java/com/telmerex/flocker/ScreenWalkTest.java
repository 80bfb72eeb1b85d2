package com.telmerex.flocker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.AgreementActivity;
import com.telmerex.flocker.settings.HomeGuideScreenActivity;
import com.telmerex.flocker.settings.ScenesGridActivity;
import com.telmerex.flocker.settings.SettingsActivity;

import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** From the launcher by real touches on a 360 x 740 dp phone: agreement, home guide, home screen, its drawer, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private int width;
    private int height;

    @Test
    public void firstScreensWorkByTouch() throws Exception {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.brilezo.lock", "com.telmerex.flocker.settings.MainActivity");
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        width = Math.round(360 * main.getResources().getDisplayMetrics().density);
        height = Math.round(740 * main.getResources().getDisplayMetrics().density);
        Activity agreement = follow(main, AgreementActivity.class);
        Activity guide = follow(tap(agreement, agreement.findViewById(R.id.agree_button)), HomeGuideScreenActivity.class);
        Activity home = follow(tap(guide, guide.findViewById(R.id.titlebar_back)), ScenesGridActivity.class);
        tap(home, home.findViewById(R.id.open_slide_panel));
        assertTrue("the touch on #open_slide_panel opened no drawer",
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        check(home.getWindow().getDecorView(), "ScenesGridActivity with its drawer open");
        ListView rows = (ListView) home.findViewById(R.id.left_drawer);
        follow(tap(home, rows.getChildAt(2 - rows.getFirstVisiblePosition())), SettingsActivity.class);
    }

    /** Starts the screen of the class that was started (passing others by), lays it out and checks it. */
    private Activity follow(Activity from, Class<? extends Activity> expected) {
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
                Activity activity = Robolectric.buildActivity(expected, next).setup().get();
                layOut(activity);
                check(activity.getWindow().getDecorView(), expected.getSimpleName());
                return activity;
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + expected.getSimpleName());
    }

    /** A finger down and up at the centre of the control, dispatched to the window, once the control is shown on the screen. */
    private Activity tap(Activity activity, View control) {
        String name = activity.getClass().getSimpleName() + " " + name(control);
        assertNotNull(name + " is missing", control);
        layOut(activity);
        assertTrue(name + " is not shown", control.isShown());
        int[] at = assertOnScreen(name, control);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        layOut(activity);
        return activity;
    }

    /** Each shown clickable view with an id, outside a scrolling container, has a size and lies on the screen. */
    private void check(View view, String screen) {
        if (!view.isShown() || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof AdapterView || view instanceof WebView || view.getClass().getName().endsWith("ViewPager")) {
            return;
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            assertOnScreen(screen + " " + name(view), view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    private int[] assertOnScreen(String name, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is " + view.getWidth() + " x " + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " at " + at[0] + "," + at[1] + " (" + view.getWidth() + " x " + view.getHeight() + ") is off the "
                + width + " x " + height + " screen",
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= width && at[1] + view.getHeight() <= height);
        return at;
    }

    /** Lays the window out at the screen size and draws a second of frames, so that slides settle. */
    private void layOut(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, width, height);
            window.draw(new Canvas(frame));
        }
    }

    private static String name(View view) {
        return view == null || view.getId() == View.NO_ID ? String.valueOf(view)
                : "#" + view.getResources().getResourceEntryName(view.getId());
    }
}
