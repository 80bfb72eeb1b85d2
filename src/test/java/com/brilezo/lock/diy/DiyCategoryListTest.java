package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.data.WidgetCategoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The time tile's category list loads its items from the DIY item server; a tap downloads and
 * unpacks one, a second tap applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyCategoryListTest extends DiyEditorHarness {

    @Test
    public void itemIsDownloadedUnpackedAndApplied() throws Exception {
        // The editor asks the server for the categories when it opens.
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 1).isEmpty(); i++) {
            frames(1);
        }
        tapItem(1);
        WidgetListScene list = (WidgetListScene) editor.overlayWidget;
        List<DiyItem> items = ReflectionHelpers.getField(list, "items3");
        for (int i = 0; i < 500 && items.size() < 2; i++) {
            frames(1);
        }
        assertEquals("W101", items.get(0).resId);
        assertEquals("W102", items.get(1).resId);

        DiyItem item = items.get(0);
        float x = (float) ReflectionHelpers.getField(item, "posX") + list.itemWidth2 / 2;
        float y = (float) ReflectionHelpers.getField(item, "posY") + list.itemSize / 2;
        tap(x, y);
        for (int i = 0; i < 1000 && DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W101").getState() != 1; i++) {
            frames(1);
        }
        assertEquals(1, DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W101").getState());
        assertTrue(SceneResources.getWidgetFile("W101").exists());

        tap(x, y);
        for (int i = 0; i < 500 && !"W101".equals(list.selectedCode); i++) {
            frames(1);
        }
        LockSettings settings = new LockSettings();
        assertEquals("W101", settings.getDefaultCode2());
        assertEquals("W101.bin", settings.getBinText());
        settings.close();
    }
}
