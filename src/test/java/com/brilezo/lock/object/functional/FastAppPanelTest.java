package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.element.FunctionEdgeContainer;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.FastAppServiceTest;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * On scene 1003's lock screen, the side bar's quick panel item (type 1) opens the quick panel
 * (type 9016), which stays: its wifi toggle turns wifi off and on, and a tap on a quick app of
 * the first row, dragged in, starts it. The back key closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastAppPanelTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    private static void tapToggle(View view, FastAppPanel panel, WifiManager wifi, boolean on) throws InterruptedException {
        RectF wifiToggle = ((RectF[]) ReflectionHelpers.getField(panel, "toggleRects"))[0];
        SideBarFunctionsTest.tap(view, wifiToggle.centerX(), wifiToggle.centerY());
        Wait.waitUntil(() -> wifi.isWifiEnabled() == on);
    }

    private static Object[] items(FastAppPanel panel) {
        return ReflectionHelpers.getField(panel, "appItems");
    }

    /** Opens the bar and its quick panel item (type 1); waits until the panel stands open with its apps. */
    static FastAppPanel openPanel(LockSceneMode scene, View view, int apps) throws InterruptedException {
        FunctionEdgeContainer bar = (FunctionEdgeContainer) scene.findElementByType(9019);
        SideBarFunctionsTest.slide(view, bar.rightTouchRect, -30);
        assertTrue(bar.open);
        SideBarFunctionsTest.tapItem(view, bar, 1);
        Wait.waitUntil(() -> scene.findElementByType(9016) != null);
        FastAppPanel panel = (FastAppPanel) scene.findElementByType(9016);
        // It zooms in and stays open (state 3), its quick apps loaded.
        Wait.waitUntil(() -> (Byte) ReflectionHelpers.getField(panel, "state") == 3
                && items(panel) != null && items(panel).length == apps && items(panel)[apps - 1] != null);
        Thread.sleep(500);
        assertTrue(panel == scene.findElementByType(9016));
        return panel;
    }

    /** The apps lie below the toggles: a drag up the grid scrolls them in. Returns where it stops. */
    static float scrollAppsIn(View view, FastAppPanel panel) throws InterruptedException {
        RectF grid = ReflectionHelpers.getField(panel, "gridRect");
        long down = android.os.SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_DOWN, grid.centerX(), grid.bottom - 10, down);
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_MOVE, grid.centerX(), grid.centerY(), down);
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_MOVE, grid.centerX(), grid.top + 10, down);
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_UP, grid.centerX(), grid.top + 10, down);
        Wait.waitUntil(() -> (Float) ReflectionHelpers.getField(panel, "scrollOffset4") > 0
                && !(Boolean) ReflectionHelpers.getField(panel, "isFlinging"));
        return ReflectionHelpers.getField(panel, "scrollOffset4");
    }

    /** A slow drag up the grid by the given distance, a few px a move; returns where the list stops. */
    static float dragAppsIn(View view, FastAppPanel panel, float distance) throws InterruptedException {
        RectF grid = ReflectionHelpers.getField(panel, "gridRect");
        long down = android.os.SystemClock.uptimeMillis();
        float y = grid.bottom - 10;
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_DOWN, grid.centerX(), y, down);
        for (float end = y - distance; y > end; Thread.sleep(16)) {
            y = Math.max(end, y - 3);
            SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_MOVE, grid.centerX(), y, down);
        }
        SideBarFunctionsTest.touch(view, android.view.MotionEvent.ACTION_UP, grid.centerX(), y, down);
        Wait.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(panel, "isDragging")
                && !(Boolean) ReflectionHelpers.getField(panel, "isFlinging"));
        return ReflectionHelpers.getField(panel, "scrollOffset4");
    }

    @Test
    public void theBackKeyClosesTheQuickPanel() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1003);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // Only this app among the quick apps.
        openPanel(scene, view, 1);
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // It zooms out and leaves the scene.
        Wait.waitUntil(() -> scene.findElementByType(9016) == null);
    }

    @Test
    public void theQuickPanelOfTheSideBarTurnsWifiOffAndOnAndStartsAQuickApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own apps: with this app, the panel's nine slots, in three rows.
        for (int i = 1; i <= 8; i++) {
            FastAppServiceTest.installSystemApp(app, new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"));
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());

        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1003);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        FastAppPanel panel = openPanel(scene, view, 9);

        tapToggle(view, panel, wifi, false);
        assertFalse(wifi.isWifiEnabled());
        tapToggle(view, panel, wifi, true);
        assertTrue(wifi.isWifiEnabled());

        // A slow drag up the grid leaves an app of the first row (below the toggles) at the grid's middle.
        RectF grid = ReflectionHelpers.getField(panel, "gridRect");
        Object shown = null;
        for (int i = 3; i >= 0; i--) {
            shown = ((String) ReflectionHelpers.getField(items(panel)[i], "actionName")).startsWith("com.example.app") ? items(panel)[i] : shown;
        }
        RectF b = ReflectionHelpers.getField(shown, "bounds");
        float offset = dragAppsIn(view, panel, b.centerY() - grid.centerY());
        assertEquals(grid.centerY(), b.centerY() - offset, 2);
        ComponentName quick = new ComponentName((String) ReflectionHelpers.getField(shown, "actionName"),
                (String) ReflectionHelpers.getField(shown, "actionTarget"));
        assertTrue(quick.getPackageName().startsWith("com.example.app"));
        SideBarFunctionsTest.tap(view, b.centerX(), b.centerY() - offset);
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started = quick.equals(next.getComponent()) ? next : started;
            }
            Thread.sleep(20);
        }
        assertEquals(quick, started.getComponent());
    }
}
