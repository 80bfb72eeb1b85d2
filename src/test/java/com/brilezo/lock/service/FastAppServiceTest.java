package com.brilezo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.fastapp.FastAppActivity;
import com.telmerex.flocker.common.FlockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * With the desk sprite enabled, FastAppService puts its floating dock on screen, and a tap on it
 * opens FastAppActivity, the quick-app panel.
 */
@RunWith(RobolectricTestRunner.class)
public class FastAppServiceTest {

    @Test
    public void enabledSpriteShowsTheDockAndATapOpensTheQuickApps() {
        Application app = RuntimeEnvironment.getApplication();
        FlockerUtils.getPrefs(app).edit().putString("prefs_desksprite_showtype_list", "1").commit();

        ServiceController<FastAppService> controller = Robolectric.buildService(FastAppService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FastAppService service = controller.get();
        assertNotNull(service.dockView);
        assertTrue(service.dockView.isAttachedToWindow());
        assertEquals(View.VISIBLE, service.dockView.getVisibility());
        assertTrue(service.dockView.isRunning());

        long t = SystemClock.uptimeMillis();
        service.dockView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        service.dockView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 11, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FastAppActivity.class.getName(), opened.getComponent().getClassName());
        FastAppActivity panel = Robolectric.buildActivity(FastAppActivity.class, opened).setup().get();
        assertTrue(FastAppActivity.instance == panel);
        controller.destroy();
    }
}
