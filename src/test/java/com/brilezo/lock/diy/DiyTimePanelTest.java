package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.data.WidgetCategoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The time panel: a DIY clock is applied, a touch on its time opens the style bar, and a style tap restyles it. */
@RunWith(RobolectricTestRunner.class)
public class DiyTimePanelTest extends DiyEditorHarness {

    @Test
    public void timeStyleIsChanged() throws Exception {
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 1).isEmpty(); i++) {
            frames(1);
        }
        tapItem(1);
        WidgetListScene list = (WidgetListScene) editor.overlayWidget;
        List<DiyItem> items = ReflectionHelpers.getField(list, "items3");
        for (int i = 0; i < 500 && items.isEmpty(); i++) {
            frames(1);
        }
        DiyItem item = items.get(0);
        float x = (float) ReflectionHelpers.getField(item, "posX") + list.itemWidth2 / 2;
        float y = (float) ReflectionHelpers.getField(item, "posY") + list.itemSize / 2;
        tap(x, y);
        for (int i = 0; i < 1000 && DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W101").getState() != 1; i++) {
            frames(1);
        }
        tap(x, y);
        for (int i = 0; i < 500 && !"W101".equals(list.selectedCode); i++) {
            frames(1);
        }
        frames(30);
        back();

        List<DiyGroup> groups = ReflectionHelpers.getField(
                LockViewController.getInstance().mainView.findElementByType(9030), "elements");
        RectF time = groups.get(0).getBounds();
        for (DiyGroup g : groups) {
            if ((int) ReflectionHelpers.getField(g, "slotIndex") == 0) {
                time = g.getBounds();
            }
        }
        tap(time.centerX(), time.centerY());
        frames(3);
        assertTrue(editor.mainWidget instanceof TimeStyleBar);
        // Its first tab, the time styles.
        tapItem(0);
        DiyDateSelector styles = (DiyDateSelector) editor.overlayWidget;
        float size = ReflectionHelpers.getField(styles, "itemSize");
        float bottom = (float) ReflectionHelpers.getField(styles, "margin") - (float) ReflectionHelpers.getField(styles, "itemHeight");
        tap(size * 1.5f, bottom - size / 2);

        LockSettings settings = new LockSettings();
        assertEquals("MEleDiyTime2.bin", settings.getTimeDataBin(9033));
        assertEquals("110000", settings.getDefaultCode2());
        settings.close();
    }
}
