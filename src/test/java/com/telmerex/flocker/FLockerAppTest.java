package com.telmerex.flocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.brilezo.lock.prefs.SceneDatabaseUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FLockerAppTest {

    @Test
    public void batteryBroadcastFillsTheBatteryFields() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FLockerApp);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowLooper.idleMainLooper();
        assertEquals(45, FLockerApp.batteryLevel);
        assertEquals(100, FLockerApp.batteryScale);
        assertTrue(FLockerApp.batteryPlugged);
    }

    @Test
    public void firstStartFindsTheStoragePathStoresItAndSetsUpLocking() throws Exception {
        // No path is stored on a first start: onCreate looks one up on a worker thread.
        FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (int i = 0; i < 250 && app.getLockManager() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(app.getLockManager());
        assertEquals(root, new SceneDatabaseUpdater(app).getStorageRoot());
    }

    @Test
    public void lockscreenProcessFollowsTheRingerMode() {
        Application main = RuntimeEnvironment.getApplication();
        // a stored storage path makes onCreate set the process up at once
        SceneDatabaseUpdater sdu = new SceneDatabaseUpdater(main);
        sdu.setStoragePath(main.getFilesDir().getAbsolutePath());
        sdu.flush();
        ShadowApplication.setProcessName("com.brilezo.lock:lockscreen");
        FLockerApp app = new FLockerApp();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, main.getBaseContext()));
        app.onCreate();
        main.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        ShadowLooper.idleMainLooper();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, FLockerApp.ringerMode);
    }
}
