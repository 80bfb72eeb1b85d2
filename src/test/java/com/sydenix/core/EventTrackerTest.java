package com.sydenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydenix.core.storage.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import server.StubServer;

/** An upload sends the saved error records to the statistics host and reports 4 to the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    @Test
    public void uploadSendsSavedErrorsAndReportsStatus() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DataStore store = new DataStore(app);
        store.addError(EventUtils.buildRecord(2, 1700000000000L, "NullPointerException", "crash"));
        store.save();
        EventTracker tracker = EventTracker.getInstance();
        tracker.setUserId("user1234");
        assertTrue(tracker.hasPending());

        final AtomicInteger status = new AtomicInteger(-1);
        final CountDownLatch done = new CountDownLatch(1);
        tracker.upload(new SendCallback() {
            @Override
            public void onResult(int s) {
                status.set(s);
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(4, status.get());
        StubServer.Received sent = server.last("de.analytics.example", "/l/api/log/err/write");
        assertEquals("user1234", sent.param("uid"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sent.body));
        assertTrue(zip.getNextEntry().getName().startsWith("us1234"));
        String text = new String(zip.readAllBytes(), "UTF-8");
        assertTrue(text, text.contains("2|1700000000000|crash|NullPointerException"));
        assertFalse(tracker.hasPending());
    }
}
