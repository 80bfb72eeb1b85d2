package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.common.data.DiyConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The time tile's category list loads its items from the DIY item server; a tap downloads and
 * unpacks one, a second tap applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyCategoryListTest extends DiyEditorHarness {

    @Test
    public void itemIsDownloadedUnpackedAndApplied() throws Exception {
        // The editor asks the server for the categories when it opens.
        WidgetListScene list = openTimeList();
        DiyItem item = listedItem(list, "W101");
        listedItem(list, "W102");
        downloadAndApply(list, item);
        assertEquals(1, DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W101").getState());
        assertTrue(SceneResources.getWidgetFile("W101").exists());
        LockSettings settings = new LockSettings();
        assertEquals("W101", settings.getDefaultCode2());
        assertEquals("W101.bin", settings.getBinText());
        settings.close();
    }
}
