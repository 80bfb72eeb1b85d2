package com.telmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

/** startPersistence starts the service, which goes to the foreground with its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceServiceTest {

    @Test
    public void serviceGoesForegroundWithItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(Intent.ACTION_MAIN).setClassName(app, "com.telmerex.flocker.settings.MainActivity");

        PersistenceService.startPersistence(app, tap);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PersistenceService.class.getName(), started.getComponent().getClassName());

        PersistenceService service = Robolectric.buildService(PersistenceService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        ShadowService shadow = shadowOf(service);
        assertEquals(2046, shadow.getLastForegroundNotificationId());
        Notification n = PersistenceService.createNotification(app, tap);
        assertEquals(0x7f0200f3, n.icon);
        assertTrue((n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        assertNotNull(n.contentIntent);
        assertEquals(tap.getComponent(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertTrue(shadow.isForegroundStopped());
    }
}
