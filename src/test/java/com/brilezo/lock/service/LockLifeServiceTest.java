package com.brilezo.lock.service;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.NotificationStore;
import com.brilezo.lock.prefs.ReappStore;
import com.telmerex.flocker.common.data.AdStore;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.lib.LibConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;


import server.StubServer;

/**
 * LockLifeService, started by CoreService, binds CoreService back and schedules its periodic
 * work; its night mode follows the deep-night window it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class LockLifeServiceTest {
    private Application app;
    private ServiceController<LockLifeService> controller;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        TaskManager.getInstance().cancelAll();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        TaskManager.getInstance().cancelAll();
    }

    /**
     * Started by CoreService, the service binds it and schedules its work; once their times have
     * come, the tick runs the tasks against the server, and what the server answers is stored.
     */
    @Test
    public void scheduledWorkRunsOnItsTimesAndStoresTheAnswers() throws Exception {
        startByCoreService();
        assertTrue(LockLifeService.getInstance() == controller.get());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNotNull(TaskManager.getInstance().findTask("TASK_CLEAR_LOG"));
        StubServer server = StubServer.get();
        // The release the version check finds on offer.
        server.lock.release.put("versionNumber", 3500L);
        server.lock.release.put("versionName", "3.5");
        server.lock.release.put("instruction", "Faster scenes.");
        // A log four days old, which the daily cleanup removes.
        waitUntil(() -> (GlobalParam.getStoragePath() + "/DockLock_Full/Log/").equals(LibConfig.logDir));
        File oldLog = new File(LibConfig.logDir, "old_log.txt");
        oldLog.getParentFile().mkdirs();
        Files.write(oldLog.toPath(), new byte[] {1});
        oldLog.setLastModified(System.currentTimeMillis() - Duration.ofDays(4).toMillis());

        tick(Duration.ofHours(49));
        waitFor(server, "/locker/api/user/activate", "/locker/api/client/update", "/locker/api/banner/get_new",
                "/locker/api/v2/message/get_new", "/locker/api/qq/getUpdateInfo");
        // The device's identifiers go over HTTPS.
        assertTrue(server.last("lock.vendor.example", "/locker/api/user/activate").secure);
        waitUntil(() -> !TextUtils.isEmpty(new AccountPrefs(app).getUserId()));
        waitUntil(() -> new NotificationStore(app).getLastMessageCheckTime() > 0
                && new NotificationStore(app).getNotifyTimeG() > 0);
        assertTrue(new AccountPrefs(app).isGuideShown());
        // The quick-app panel's banner is stored.
        waitUntil(() -> AdStore.queryByPosition(app, 2).size() == 1);
        // Version and QQ Music checks are recorded with their times.
        waitUntil(() -> new NotificationStore(app).getLastCheckTime() > 0);
        // The aged log is removed.
        waitUntil(() -> !oldLog.exists());

        // The recommended apps, asked for a few seconds after their turn, are kept.
        tick(Duration.ofMinutes(1));
        waitFor(server, "/locker/api/app/position/list");
        waitUntil(() -> String.valueOf(new ReappStore(app).getSavedJson()).contains("com.example.notes"));
    }

    private void tick(Duration passed) {
        ShadowSystemClock.advanceBy(passed);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(StubServer server, String... paths) throws InterruptedException {
        for (String path : paths) {
            waitUntil(() -> server.last("lock.vendor.example", path) != null);
        }
    }

    /** On a first start, with no check made yet, the QQ Music check comes a minute later. */
    @Test
    public void firstQqMusicCheckComesAMinuteAfterTheStart() throws Exception {
        StubServer server = StubServer.get();
        int before = server.received("lock.vendor.example", "/locker/api/qq/getUpdateInfo").size();
        startByCoreService();
        tick(Duration.ofMinutes(2));
        waitUntil(() -> server.received("lock.vendor.example", "/locker/api/qq/getUpdateInfo").size() > before);
    }

    /** A message of a kind the app leaves out does not send the next check back to the first message. */
    @Test
    public void aLeftOutMessageKeepsTheNextCheckToNewerOnes() throws Exception {
        StubServer server = StubServer.get();
        server.lock.addMessage("Vote", "A poll for a later version of the app.").put("action", 50);
        int before = server.received("lock.vendor.example", "/locker/api/v2/message/get_new").size();
        startByCoreService();
        tick(Duration.ofMinutes(4));
        waitUntil(() -> new NotificationStore(app).getLastMessageCheckTime() > 0);
        tick(Duration.ofHours(12));
        waitUntil(() -> server.received("lock.vendor.example", "/locker/api/v2/message/get_new").size() >= before + 2);
        List<StubServer.Received> asked = server.received("lock.vendor.example", "/locker/api/v2/message/get_new");
        assertEquals(asked.get(before).param("sinceId"), asked.get(before + 1).param("sinceId"));
    }

    /** The deep-night window sent by the settings sets night mode when now falls inside it. */
    @Test
    public void nightModeFollowsTheDeepNightWindow() {
        controller = Robolectric.buildService(LockLifeService.class).create();
        // The window is set around the hour the service's clock (android.text.format.Time) reads.
        Time now = new Time();
        now.setToNow();
        int h = now.hour;
        String around = ((h + 23) % 24) + ",0";
        String after = ((h + 1) % 24) + ",59";
        send(around, after);
        assertTrue(GlobalParam.isWallpaperSet);
        send(((h + 2) % 24) + ",0", ((h + 3) % 24) + ",0");
        assertFalse(GlobalParam.isWallpaperSet);
    }

    /** Starts LockLifeService as CoreService does, with the deep-night window away from now. */
    private void startByCoreService() {
        battery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(CoreService.class).create();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!LockLifeService.class.getName().equals(started.getComponent().getClassName()));
        controller = Robolectric.buildService(LockLifeService.class, started).create().startCommand(0, 1);
        Time now = new Time();
        now.setToNow();
        send(((now.hour + 2) % 24) + ",0", ((now.hour + 3) % 24) + ",0");
    }

    /** The sticky battery state the system always holds. */
    private void battery() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void send(String start, String end) {
        app.sendBroadcast(new Intent("com.brilezo.lock.avoid_time_change")
                .putExtra("prefs_night_starttime", start).putExtra("prefs_night_endtime", end));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
