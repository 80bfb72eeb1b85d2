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

/** Apps chosen on the app pickers: the notification listener keeps the chosen ones, the sprite pane counts its own. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static StatusBarNotification posted(String pkg) {
        Notification n = new Notification();
        n.tickerText = "New message";
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    private void installChatApp() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    /** Clicks the app's row on the picker's first page once the picker has loaded the apps. */
    private static void choose(LauncherAppSettingActivity picker, String pkg) throws Exception {
        for (int i = 0; i < 1000 && picker.apps.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int row = -1;
        for (int i = 0; i < picker.apps.size(); i++) {
            if (pkg.equals(picker.apps.get(i).previewUrl)) {
                row = i;
            }
        }
        GridView page = (GridView) picker.adapter.getView(0, null, picker.listView).findViewById(R.id.page_grid);
        page.performItemClick(page.getAdapter().getView(row, null, page), row, row);
    }

    @Test
    public void spriteAppChosenIsCountedOnTheSpritePane() throws Exception {
        installChatApp();
        Robolectric.buildService(SettingsService.class).create().get().onHandleIntent(new Intent());
        ActivityController<DeskspriteSettingActivity> pane = Robolectric.buildActivity(DeskspriteSettingActivity.class).setup();
        pane.get().findPreference("prefs_select_launcherapp").performClick(pane.get().getPreferenceScreen());
        Intent open = shadowOf(pane.get()).getNextStartedActivity();
        ActivityController<LauncherAppSettingActivity> picker = Robolectric.buildActivity(LauncherAppSettingActivity.class, open).setup();
        choose(picker.get(), "com.example.chat");
        picker.pause().stop().destroy();
        pane.pause().resume();
        assertEquals(app.getString(R.string.summary_selec_sprite_apps, 2),
                pane.get().findPreference("prefs_select_launcherapp").getSummary());
    }

    @Test
    public void chosenAppIsWatchedByTheNotificationListener() throws Exception {
        installChatApp();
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
        choose(screen.get(), "com.example.chat");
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
