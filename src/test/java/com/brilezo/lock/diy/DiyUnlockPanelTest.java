package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.unlock.UnlockTip;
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

/**
 * The unlock panel lists the server's unlock buttons; one is downloaded and replaces the lock's
 * unlock, and a touch selects the new one. A number-lock style replaces it the same way, and a
 * touch on the number lock opens the unlock style bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyUnlockPanelTest extends DiyEditorHarness {

    @Test
    public void unlockButtonIsDownloadedAndReplacesTheUnlock() throws Exception {
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 2).isEmpty(); i++) {
            frames(1);
        }
        tapItem(3);
        // The second unlock category (after the number-lock styles) holds the server's buttons.
        tapItem(1);
        WidgetListScene list = (WidgetListScene) editor.overlayWidget;
        List<DiyItem> items = ReflectionHelpers.getField(list, "items3");
        // The server's buttons take the place of the list's loading item when they come.
        listedItem(list, "W201");
        DiyItem item = items.get(items.size() - 1);
        assertEquals("W201", item.resId);
        float x = (float) ReflectionHelpers.getField(item, "posX") + list.itemWidth2 / 2;
        float y = (float) ReflectionHelpers.getField(item, "posY") + list.itemSize / 2;
        tap(x, y);
        // The download thread stores the button as downloaded just after it tells the item.
        for (int i = 0; i < 1000 && ((int) ReflectionHelpers.getField(item, "state") != 1
                || DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W201").getState() != 1); i++) {
            frames(1);
        }
        assertEquals(1, DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), "W201").getState());
        tap(x, y);
        for (int i = 0; i < 500 && !"W201".equals(list.selectedCode); i++) {
            frames(1);
        }
        LockSettings settings = new LockSettings();
        assertEquals("W201", settings.getDefaultCode());
        assertEquals("W201.bin", settings.getResIdText());
        settings.close();
        LockElement unlock = LockViewController.getInstance().mainView.findElementByType(9029);
        assertTrue(unlock instanceof DiyUnlockObject);
        assertEquals("W201", unlock.getFolder());
        assertTrue(unlock.isLoaded());
        assertTrue(unlock.getBoundRect().width() > 0);

        // A touch on the new unlock (above the menu bar) selects it in the editor.
        back();
        RectF hit = ReflectionHelpers.getField(unlock, "hitRect");
        tap(hit.centerX(), hit.top + 10);
        assertTrue(editor.currentObject == unlock);
    }

    @Test
    public void numberLockStyleMakesTheUnlockOpenItsStyleBar() throws Exception {
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 2).isEmpty(); i++) {
            frames(1);
        }
        // The unlock panel opens on its first category, the number-lock styles.
        tapItem(3);
        DiyDateSelector styles = (DiyDateSelector) editor.overlayWidget;
        float size = ReflectionHelpers.getField(styles, "itemSize");
        float bottom = (float) ReflectionHelpers.getField(styles, "margin") - (float) ReflectionHelpers.getField(styles, "itemHeight");
        tap(size / 2, bottom - size / 2);
        LockElement unlock = LockViewController.getInstance().mainView.findElementByType(9029);
        for (int i = 0; i < 500 && !unlock.isLoaded(); i++) {
            frames(1);
        }
        assertEquals("210000", unlock.getFolder());
        assertTrue(((DiyUnlockObject) unlock).getMainElement() instanceof UnlockTip);

        back();
        RectF hit = ReflectionHelpers.getField(unlock, "hitRect");
        tap(hit.centerX(), hit.centerY());
        assertTrue(editor.currentObject == unlock);
        assertTrue(editor.mainWidget instanceof UnlockStyleBar);
    }
}
