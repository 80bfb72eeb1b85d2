package com.brilezo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.fastapp.FastAppActivity;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * With the desk sprite enabled, FastAppService puts its floating dock on screen; a tap on it
 * opens FastAppActivity, whose panel lists the quick apps, and a tap on one starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastAppServiceTest {

    @Test
    public void enabledSpriteShowsTheDockAndATapOpensTheQuickApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlockerUtils.getPrefs(app).edit().putString("prefs_desksprite_showtype_list", "1").commit();
        installSystemApp(app, new ComponentName("com.example.clock", "com.example.clock.Main"));

        ServiceController<FastAppService> controller = Robolectric.buildService(FastAppService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FastAppService service = controller.get();
        assertNotNull(service.dockView);
        assertTrue(service.dockView.isAttachedToWindow());
        assertEquals(View.VISIBLE, service.dockView.getVisibility());
        assertTrue(service.dockView.isRunning());

        tap(service.dockView, 10, 10);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FastAppActivity.class.getName(), opened.getComponent().getClassName());
        FastAppActivity panel = Robolectric.buildActivity(FastAppActivity.class, opened).setup().get();
        assertTrue(FastAppActivity.instance == panel);

        // The panel loads on the app's worker and opens (state 3): this app first, then the
        // system's own apps.
        Object scene = null;
        Object[] items = null;
        for (int i = 0; i < 500 && (items == null || items[items.length - 1] == null
                || ((Number) field(scene, "state")).intValue() != 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Object state = ((com.telmerex.lib.graphics.gl10.view.GameRenderer) field(panel, "renderer")).getState();
            scene = state == null ? null : field(state, "scene");
            items = scene == null ? null : (Object[]) field(scene, "appItems");
        }
        assertEquals(2, items.length);
        assertEquals("com.brilezo.lock", field(items[0], "actionName"));
        assertEquals("com.example.clock", field(items[1], "actionName"));

        // The panel may lay its items out again (on its worker) while it settles: a tap that
        // lands meanwhile is tried again.
        Intent started = null;
        for (int i = 0; i < 25 && started == null; i++) {
            items = (Object[]) field(scene, "appItems");
            if (items.length > 1 && items[1] != null) {
                RectF clock = (RectF) field(items[1], "bounds");
                tap(panel.findViewById(R.id.glSurfaceViewTest), clock.centerX(), clock.centerY());
            } else {
                Thread.sleep(200);
            }
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), started.getComponent());
        controller.destroy();
    }

    /** Installs a system app whose activity `main` is in the launcher. */
    public static void installSystemApp(Application app, ComponentName main) {
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 1, y, 0));
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Reads a field the panel keeps to itself (its items and their places on screen). */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
