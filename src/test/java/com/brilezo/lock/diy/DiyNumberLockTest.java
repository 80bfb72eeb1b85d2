package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.common.data.DiySceneDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The unlock's word tab takes a word colour and leads to the number-lock panel, which previews a
 * button style; its back button applies it to the DIY unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyNumberLockTest extends DiyEditorHarness {

    @Test
    public void wordTabColourAndButtonStyleAreApplied() throws Exception {
        selectNumberLockUnlock();
        // The style bar's word tab shows the button that leads to the styles, and the colour bar.
        tapItem(1);
        RectF bar = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.toolbar, "picker"), "barRect");
        tap(bar.left, bar.centerY());
        int wordColor = ReflectionHelpers.getField(editor.toolbar, "color");
        RectF button = ReflectionHelpers.getField(editor.overlayWidget, "bounds");
        tap(button.centerX(), button.centerY());
        DiyNumberLockMode layer = ReflectionHelpers.getField(editor, "activeLayer");
        // The layer loads the style twice (on creation and on resume), each on its own thread.
        for (int i = 0; i < 500 && (layer.loading || !layer.isOpened() || layer.numberLock.getButtons() == null); i++) {
            frames(1);
        }
        frames(10);
        assertEquals(10, layer.numberLock.getButtons().length);
        // The first time, a guide covers the panel until a touch dismisses it.
        tap(10, 10);
        frames(5);
        assertTrue((Boolean) ReflectionHelpers.getField(layer, "guideShown"));
        RectF back = ReflectionHelpers.getField(layer, "backRect");
        tap(back.centerX(), back.centerY());

        LockSettings settings = new LockSettings();
        assertEquals("210000", settings.getDefaultCode());
        assertEquals("diy_unlock_v10.bin", settings.getResIdText());
        assertEquals("MNumberUnlock1.bin", settings.getExtraText());
        String code = DiySceneDao.getSelectedCode(RuntimeEnvironment.getApplication());
        assertEquals(0xFF3F51B5, settings.getScaleIndex(0, code));
        // The word colour picked on the word tab stays with the applied style.
        assertEquals(wordColor, settings.getIndexScale(0, code));
        settings.close();
    }

    @Test
    public void buttonStylePanelOpensAgainAndItsBackButtonCloses() throws Exception {
        selectNumberLockUnlock();
        tapItem(1);
        RectF button = ReflectionHelpers.getField(editor.overlayWidget, "bounds");
        for (int round = 0; round < 2; round++) {
            tap(button.centerX(), button.centerY());
            DiyNumberLockMode layer = ReflectionHelpers.getField(editor, "activeLayer");
            for (int i = 0; i < 500 && (layer.loading || !layer.isOpened() || layer.numberLock.getButtons() == null); i++) {
                frames(1);
            }
            frames(10);
            if (round == 0) {
                // The guide of the first showing is dismissed with a touch.
                tap(10, 10);
                frames(5);
            }
            RectF back = ReflectionHelpers.getField(layer, "backRect");
            tap(back.centerX(), back.centerY());
            assertNull(ReflectionHelpers.getField(editor, "activeLayer"));
        }
    }
}
