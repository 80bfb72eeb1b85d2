package com.brilezo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

/**
 * Started when the camera is opened from the lock screen, CameraService lets the camera run and
 * brings the lock screen back once the user leaves it for the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    @Test
    public void leavingTheCameraForHomeBringsTheLockScreenBack() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.example.camera";
        camera.requestedPermissions = new String[] {Manifest.permission.CAMERA};
        camera.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(camera);
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);

        top(app, "com.example.camera");
        ServiceController<CameraService> controller = Robolectric.buildService(CameraService.class).create();
        wait(3);
        assertTrue(CameraService.running);
        assertNull(shadowOf(app).getNextStartedActivity());

        top(app, "com.example.home");
        wait(1);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), lock.getComponent().getClassName());

        top(app, "com.brilezo.lock");
        wait(2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    private static void top(Application app, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
