package com.brilezo.lock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.brilezo.lock.prefs.DownloadStats;
import com.telmerex.flocker.common.data.FastAppDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Package broadcasts reach LockerRunningReceiver through the manifest and keep the quick apps and
 * the music app's state in step with what is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerRunningReceiverTest {

    private static List<String> sentActions(Application app) {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Delivers a package broadcast to the receiver the manifest registered. Robolectric registers
     * manifest receivers without their data scheme, so an intent carrying the package URI would
     * match none of them; it is handed to the registered instance instead.
     */
    private static void send(Application app, String action, String pkg, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        if (replacing) {
            intent.putExtra(Intent.EXTRA_REPLACING, true);
        }
        BroadcastReceiver receiver = null;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof LockerRunningReceiver && w.getIntentFilter().hasAction(action)) {
                receiver = w.getBroadcastReceiver();
            }
        }
        assertNotNull(receiver);
        receiver.onReceive(app, intent);
    }

    @Test
    public void removedPackagesLeaveTheQuickAppsAndTheMusicAppIsReportedGone() {
        Application app = RuntimeEnvironment.getApplication();
        FastAppDao.saveFastApp(app, "Notes", "com.example.notes", "com.example.notes.Main", "1", 1);
        FastAppDao.saveFastApp(app, "Music", "com.tencent.qqmusic", "com.tencent.qqmusic.Main", "1", 2);
        DownloadStats stats = new DownloadStats(app);
        stats.setPackageName("com.tencent.qqmusic");
        stats.flush();

        send(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false);
        assertNull(FastAppDao.queryFastAppByPackage(app, "com.example.notes"));
        assertNotNull(FastAppDao.queryFastAppByPackage(app, "com.tencent.qqmusic"));

        // Removed as part of a replace: the quick app stays, and as the music app is no longer
        // installed, the lock screen hears it is gone.
        send(app, Intent.ACTION_PACKAGE_REMOVED, "com.tencent.qqmusic", true);
        assertNotNull(FastAppDao.queryFastAppByPackage(app, "com.tencent.qqmusic"));
        List<String> actions = sentActions(app);
        assertTrue(actions.toString(), actions.contains("com.brilezo.lock.qqmusic.uninstall"));
        assertTrue(actions.toString(), actions.contains("com.brilezo.lock.qqmusic.remove"));
    }

    @Test
    public void installingTheOfferedMusicVersionEndsItsDownloadState() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadStats stats = new DownloadStats(app);
        stats.setPackageName("com.tencent.qqmusic");
        stats.setVersionCode("700");
        stats.setState(3);
        stats.flush();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.qqmusic";
        info.versionCode = 700;
        shadowOf(app.getPackageManager()).installPackage(info);

        send(app, Intent.ACTION_PACKAGE_ADDED, "com.tencent.qqmusic", false);

        assertEquals(0, new DownloadStats(app).getState());
    }
}
