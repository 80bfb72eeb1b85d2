package com.brilezo.lock.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telmerex.flocker.common.FlockerPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The statistics records the app stores reach the statistics host and are kept there. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    @Test
    public void storedRecordsReachTheStatisticsServer() {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app);
        // the stand-in server lives on across test classes of one JVM: count from here
        List<byte[]> kept = server.other.statistics.get("logs.example/l/api/log/timely/write");
        int before = kept == null ? 0 : kept.size();
        StatisticsReporter.getInstance().onResult(7);

        assertTrue(StatisticsReporter.send(app));

        StubServer.Received sent = server.last("logs.example", "/l/api/log/timely/write");
        assertTrue(sent.param("data"), sent.param("data").matches("1\\|\\d+\\|element_touch\\|7"));
        assertEquals(app.getPackageName(), sent.param("pkg"));
        // The user id and the records go over HTTPS.
        assertTrue(sent.secure);
        assertEquals(before + 1, server.other.statistics.get("logs.example/l/api/log/timely/write").size());
        assertEquals("", StatisticsReporter.pendingRecords());
    }
}
