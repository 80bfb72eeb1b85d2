package com.brilezo.lock.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Records the statistics server did not take stay stored and go with the next send. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRetryTest {

    @Test
    public void recordsStayWhileTheServerIsDownAndGoLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app);
        java.net.ServerSocket down = StubServer.offline();
        StatisticsReporter.reportFontApplied("kai");

        assertFalse(StatisticsReporter.send(app));
        assertTrue(StatisticsReporter.pendingRecords().endsWith("|font_applied|kai"));

        StatisticsReporter.reportFontDownloaded("song");
        down.close();
        StubServer server = StubServer.start();
        assertTrue(StatisticsReporter.send(app));
        String data = server.last("logs.example", "/l/api/log/timely/write").param("data");
        String[] records = data.split(StatisticsReporter.RECORD_SEPARATOR);
        assertEquals(2, records.length);
        assertTrue(records[0].endsWith("|font_applied|kai"));
        assertTrue(records[1].endsWith("|font_downloaded|song"));
        assertEquals("", StatisticsReporter.pendingRecords());
    }
}
