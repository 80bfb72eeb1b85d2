package com.brilezo.lock.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The statistics records the app stores reach the statistics host and are kept there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsUploadTest {

    @Test
    public void storedRecordsReachTheStatisticsServer() {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app);
        StatisticsReporter.getInstance().onResult(7);

        assertTrue(StatisticsReporter.send(app));

        StubServer.Received sent = server.last("logs.example", "/l/api/log/timely/write");
        assertTrue(sent.param("data"), sent.param("data").matches("1\\|\\d+\\|element_touch\\|7"));
        assertEquals(app.getPackageName(), sent.param("pkg"));
        assertEquals(1, server.other.statistics.get("logs.example/l/api/log/timely/write").size());
        assertEquals("", StatisticsReporter.pendingRecords());
    }
}
