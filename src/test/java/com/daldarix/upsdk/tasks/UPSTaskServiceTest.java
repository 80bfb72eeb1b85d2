package com.daldarix.upsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsTestProcess;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.db.UnlockImpl;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.UpsHelper;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.StubServer;

/**
 * An unlock of the app's lock screen earns: the SDK's service reports it to the server and the
 * main page shows the points.
 */
@RunWith(RobolectricTestRunner.class)
public class UPSTaskServiceTest {

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The screen goes off, the lock screen comes up, and the user unlocks it. */
    static void lockAndUnlock(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock;
        do {
            lock = shadowOf(app).getNextStartedActivity();
        } while (!LockscreenActivity.class.getName().equals(lock.getComponent().getClassName()));
        Robolectric.buildActivity(LockscreenActivity.class, lock).setup();
        LockViewController.leaveLockScreen("checkSuccess ok.");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockReportsRewardAndPointsShow() throws Exception {
        UpsTestProcess.fresh();
        final StubServer server = StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_flocker_enabled", true).commit();
        app.sendBroadcast(new Intent("com.brilezo.main.activity.start").setPackage("com.brilezo.lock"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(CoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        UpsHelper.init(app);
        Intent intent = new Intent(app, UpsMainActivity.class).putExtra("ups_main_type", 3001);
        ActivityController<UpsMainActivity> c = Robolectric.buildActivity(UpsMainActivity.class, intent).setup();
        final UpsMainActivity main = c.get();
        waitFor(() -> ((TextView) main.findViewById(R.id.ups_tv_main_uic)).length() > 0);
        Intent service;
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!UPSTaskService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(UPSTaskService.class, service).create().startCommand(0, 1);

        lockAndUnlock(app);
        waitFor(() -> earned(server) == 1);
        waitFor(() -> pending(app) == 0);

        // a second unlock within lock_time earns nothing
        lockAndUnlock(app);
        Thread.sleep(200);
        assertEquals(1, earned(server));

        c.pause().resume();
        final TextView balance = (TextView) main.findViewById(R.id.ups_tv_now_balance);
        waitFor(() -> "1".contentEquals(balance.getText()));
        assertNotNull(server.last("api.appserver.example", "/user/home/data"));
    }

    /** Unlock reports carrying an earning "time|1" (the home load also sends an empty one). */
    static int earned(StubServer server) {
        int n = 0;
        for (StubServer.Received r : server.received("api.service.example", "/reward/unlock")) {
            n += r.param("earns") != null && r.param("earns").matches("\\d+\\|1") ? 1 : 0;
        }
        return n;
    }

    static int pending(Application app) {
        UnlockImpl db = new UnlockImpl(app);
        db.open();
        Cursor cur = db.query("select * from unlock where status = ?", new String[] {"0"});
        int n = cur.getCount();
        cur.close();
        db.close();
        return n;
    }
}
