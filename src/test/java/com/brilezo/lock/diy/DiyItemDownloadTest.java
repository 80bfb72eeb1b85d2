package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilezo.lock.diyscence1.DiyDownloadListener;
import com.brilezo.lock.diyscence1.DiySceneDownloader;
import com.brilezo.lock.diyscence1.DiyWidgetListCallback;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.locker.api.dtd.diy.WidgetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * A DIY category list loads its items from the DIY item server, and one item is downloaded and
 * unpacked into the widget store, its row marked installed.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyItemDownloadTest {

    @Test
    public void categoryItemsLoadAndOneDownloads() throws Exception {
        StubServer.start();
        final List<WidgetData> loaded = new ArrayList<WidgetData>();
        final CountDownLatch listed = new CountDownLatch(1);
        DiySceneDataRequest request = new DiySceneDataRequest();
        request.setListener(new DiyWidgetListCallback() {
            @Override
            public void onWidgetsLoaded(List<WidgetData> widgetList, int totalPage) {
                loaded.addAll(widgetList);
                listed.countDown();
            }
        });
        request.request(1, "1", "test");
        assertTrue(listed.await(30, TimeUnit.SECONDS));
        assertEquals(2, loaded.size());
        WidgetData item = loaded.get(0);
        assertEquals("W101", item.getWidgetCode());

        // The row WidgetListScene.onWidgetsLoaded stores for a new item.
        JsonDiyConfig config = new JsonDiyConfig();
        config.setResid(item.getWidgetCode());
        config.setName(item.getWidgetName());
        config.setResType(item.getWidgetType());
        config.setsVer(item.getResVersion());
        config.setDownUrl(item.getResUrl());
        config.setRessize(item.getResSize());
        config.setBinfile(item.getBinFile());
        config.setCategoryCode("1");
        DiyConfigDao.save(FLockerApp.appContext, config);

        final boolean[] result = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        DiySceneDownloader.addListener("W101", new DiyDownloadListener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinished(boolean succeeded) {
                result[0] = succeeded;
                done.countDown();
            }

            /** Told once the download is queued and started (DiyItem shows it loading). */
            @Override
            public void onCancelled() {
            }
        });
        DiySceneDownloader.enqueue("W101");
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(result[0]);
        // Listeners hear of success before the row is saved: wait for the row to say installed.
        File widget = SceneResources.getWidgetFile("W101");
        long deadline = System.currentTimeMillis() + 10000;
        while (!(installed() && widget.exists()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(widget.exists());
        JsonDiyConfig stored = DiyConfigDao.queryConfig(FLockerApp.appContext, "W101");
        assertNotNull(stored);
        assertEquals(1, stored.getState());
        assertEquals(1, stored.getcVer());
    }

    private static boolean installed() {
        JsonDiyConfig config = DiyConfigDao.queryConfig(FLockerApp.appContext, "W101");
        return config != null && config.getState() == 1;
    }
}
