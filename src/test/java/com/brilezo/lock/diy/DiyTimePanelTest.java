package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The time panel: a DIY clock is applied, a touch on its time opens the style bar, and a style tap restyles it. */
@RunWith(RobolectricTestRunner.class)
public class DiyTimePanelTest extends DiyEditorHarness {

    @Test
    public void timeStyleIsChanged() throws Exception {
        WidgetListScene list = openTimeList();
        DiyItem item = listedItem(list, "W101");
        downloadAndApply(list, item);
        frames(30);
        back();

        // A touch on the clock's time opens its style bar once the applied clock stands in the scene.
        for (int k = 0; k < 50 && !(editor.mainWidget instanceof TimeStyleBar); k++) {
            List<DiyGroup> groups = ReflectionHelpers.getField(
                    LockViewController.getInstance().mainView.findElementByType(9030), "elements");
            RectF time = groups.get(0).getBounds();
            for (DiyGroup g : groups) {
                if ((int) ReflectionHelpers.getField(g, "slotIndex") == 0) {
                    time = g.getBounds();
                }
            }
            tap(time.centerX(), time.centerY());
            frames(10);
        }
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
