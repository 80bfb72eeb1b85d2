package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.GridView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.provider.SettingsColumns;
import com.telmerex.flocker.notification.LockscreenNotificationListener;
import com.telmerex.flocker.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The apps chosen on the notification app screen are the ones the notification listener keeps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static StatusBarNotification posted(String pkg) {
        Notification n = new Notification();
        n.tickerText = "New message";
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    @Test
    public void chosenAppIsWatchedByTheNotificationListener() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_showreadsms_enabled", true).commit();
        Robolectric.buildService(SettingsService.class).create().get().onHandleIntent(new Intent());
        LockscreenNotificationListener listener = Robolectric.buildService(LockscreenNotificationListener.class).create().get();
        listener.onBind(new Intent());
        listener.onNotificationPosted(posted("com.example.chat"));
        assertFalse(NotificationCenter.hasNotifications());

        // The first visit of the settings opens the app picker.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationAppSettingActivity.class.getName(), picker.getComponent().getClassName());
        ActivityController<NotificationAppSettingActivity> screen =
                Robolectric.buildActivity(NotificationAppSettingActivity.class, picker).setup();
        NotificationAppSettingActivity apps = screen.get();
        for (int i = 0; i < 200 && apps.apps.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int row = -1;
        for (int i = 0; i < apps.apps.size(); i++) {
            if ("com.example.chat".equals(apps.apps.get(i).previewUrl)) {
                row = i;
            }
        }
        GridView page = (GridView) apps.adapter.getView(0, null, apps.listView).findViewById(R.id.page_grid);
        page.performItemClick(page.getAdapter().getView(row, null, page), row, row);
        screen.pause().stop().destroy();
        // Android passes the change of the settings table on to the observers of its rows;
        // Robolectric's resolver does not, so it is passed on here as Android does.
        for (ContentObserver observer : shadowOf(app.getContentResolver())
                .getContentObservers(FlockerPreferences.getUri(app, "prefs_notification_apps"))) {
            observer.dispatchChange(false, SettingsColumns.contentUri);
        }
        ShadowLooper.idleMainLooper();

        assertEquals("com.example.chat,", FlockerPreferences.getNotificationApps(app));
        listener.onNotificationPosted(posted("com.example.chat"));
        assertTrue(NotificationCenter.hasNotifications());
    }
}
