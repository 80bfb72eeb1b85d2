package com.telmerex.flocker.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.brilezo.lock.recent.PendingNotice;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification of a watched app reaches NotificationCenter, and the count broadcast goes out. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenNotificationListenerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app).edit()
                .putString("prefs_notification_apps", "com.example.chat").commit();
    }

    private static Notification chatMessage() {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Alice").setContentText("hello").setTicker("Alice: hello").build();
    }

    private int countBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.brilezo.lock.chick.notification".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void watchedNotificationReachesTheCenter() {
        LockscreenNotificationListener listener = Robolectric.buildService(
                LockscreenNotificationListener.class).create().get();
        listener.onBind(new Intent("android.service.notification.NotificationListenerService"));
        listener.onNotificationPosted(new StatusBarNotification("com.example.other", "com.example.other",
                1, null, Process.myUid(), 0, 0, chatMessage(), Process.myUserHandle(), 0L));
        assertEquals(0, countBroadcasts());
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat",
                7, "tag", Process.myUid(), 0, 0, chatMessage(), Process.myUserHandle(), 0L));

        assertTrue(NotificationCenter.hasNotifications());
        PendingNotice notice = (PendingNotice) NotificationCenter.getNotifications().get("com.example.chat");
        // kept by package; the notice holds the tag and id that cancelNotification needs
        assertEquals("tag", notice.getPackageName());
        assertEquals(7, notice.getIconRes());
        assertEquals(1, countBroadcasts());
    }

    @Test
    public void accessibilityEventReachesTheCenter() {
        CoreService.setSelfFinished(false);
        LockscreenAccessibility service = Robolectric.buildService(LockscreenAccessibility.class).create().get();
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.chat");
        event.setClassName(Notification.class.getName());
        event.setParcelableData(chatMessage());
        service.onAccessibilityEvent(event);

        PendingNotice notice = (PendingNotice) NotificationCenter.getNotifications().get("com.example.chat");
        assertNotNull(notice);
        assertNull(notice.getPackageName());
        assertEquals(1, countBroadcasts());
    }
}
