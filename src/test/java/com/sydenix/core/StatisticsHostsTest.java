package com.sydenix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import server.StubServer;

/**
 * The timely records and the collection rules go through the statistics hosts: the stand-in keeps
 * what is sent, and the records it took are not kept for the next send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsHostsTest {

    @Test
    public void timelyRecordsAreSentOnceAndRulesArrive() {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EventTracker tracker = EventTracker.getInstance();
        tracker.setUserId("stats42");
        DataStore store = new DataStore(app);
        store.addEvent(EventUtils.buildRecord(0, 1700000000000L, "screen=home", "open"));
        store.save();

        new ImmediateDataSender(tracker, null).run();
        StubServer.Received sent = server.last("dr.analytics.example", "/l/api/log/timely/write");
        assertEquals("stats42", sent.param("uid"));
        assertTrue(sent.param("data"), sent.param("data").contains("open"));
        assertEquals("", new DataStore(app).getTimelyRecords());

        new EventRuleFetcher(tracker, null).run();
        assertEquals("stats42", server.last("dc.analytics.example", "/l/api/eventCollectRule/rule").param("uid"));
        assertArrayEquals(new int[] {0, 24}, tracker.ruleMap.get(1));
    }
}
