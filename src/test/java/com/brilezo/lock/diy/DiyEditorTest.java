package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.widget.EditText;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The editor's root menu, its word panel and its finish tile. */
@RunWith(RobolectricTestRunner.class)
public class DiyEditorTest extends DiyEditorHarness {

    /**
     * One run through the editor: the tiles open their panels; the word panel stores the text
     * typed into the lock screen's field, and a touch on the new word opens its tabs: the colour
     * bar colours it, a font from the server is downloaded and set; the finish tile ends editing
     * and saves the plan with its thumbnail.
     */
    @Test
    public void tilesOpenPanelsWordIsAddedAndFinishSavesThePlan() throws Exception {
        assertTrue(tapItem(0) instanceof DiyWallpaperPage);
        back();
        assertTrue(tapItem(1) instanceof CategoryBar);
        assertEquals(5, editor.mainWidget.getType());
        back();
        assertTrue(tapItem(3) instanceof CategoryBar);
        assertEquals(4, editor.mainWidget.getType());
        back();
        assertEquals(16, tapItem(4).getType());
        back();
        // The sprite and click-effect tiles lie under the pinned finish tile until the row is
        // dragged to the left.
        Object[] tiles = ReflectionHelpers.getField(editor.mainWidget, "items");
        RectF row = ReflectionHelpers.getField(tiles[5], "touchBounds");
        drag(row.centerX(), row.centerY(), row.centerX() - 150);
        assertEquals(13, tapItem(5).getType());
        back();
        assertEquals(14, tapItem(6).getType());
        back();

        assertTrue(tapItem(2) instanceof FontSelectPage);
        frames(5);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        EditText field = activity.findViewById(R.id.password_edit_text);
        field.setText("Hello DIY");
        activity.findViewById(R.id.action_button).performClick();
        frames(3);
        assertTrue(editor.mainWidget instanceof DiyItemPanel);
        List<Object> words = ReflectionHelpers.getField(editor.diyTexture, "items");
        int index = ReflectionHelpers.getField(words.get(0), "index");
        LockSettings settings = new LockSettings();
        assertEquals("Hello DIY", settings.getItemText(index));
        settings.close();

        RectF word = ReflectionHelpers.getField(words.get(0), "bounds");
        tap(word.centerX(), word.centerY());
        assertTrue(editor.mainWidget instanceof FontSelectPage);
        tapItem(1);
        assertTrue(editor.overlayWidget instanceof FontStylePage);
        RectF bar = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.toolbar, "picker"), "barRect");
        tap(bar.left + bar.width() * 0.3f, bar.centerY());
        settings = new LockSettings();
        assertTrue(settings.getIndexValue(index) != -1);
        settings.close();

        // The font tab lists the server's fonts; a tap downloads one and unpacks it, a second tap
        // sets it as the word's font.
        tapItem(0);
        assertTrue(editor.overlayWidget instanceof FontListView);
        List<Object> fonts = ReflectionHelpers.getField(editor.overlayWidget, "items2");
        Object font = null;
        for (int i = 0; i < 500 && font == null; i++) {
            frames(1);
            for (int k = 0; k < fonts.size(); k++) {
                if ("font2.ttf".equals(ReflectionHelpers.getField(fonts.get(k), "ttfName"))) {
                    font = fonts.get(k);
                }
            }
        }
        frames(5);
        RectF f = ReflectionHelpers.getField(font, "bounds");
        tap(f.centerX(), f.centerY());
        for (int i = 0; i < 1000 && ((byte) ReflectionHelpers.getField(font, "state") == 1
                || !new File(SceneResources.getFontsDir(), "font2.ttf").exists()); i++) {
            frames(1);
        }
        assertTrue(new File(SceneResources.getFontsDir(), "font2.ttf").exists());
        tap(f.centerX(), f.centerY());
        settings = new LockSettings();
        assertEquals("font2.ttf", settings.getItemString(index));
        settings.close();
        back();

        // The plan is read with the scene: wait until the scene holds it.
        for (int i = 0; i < 1000 && GlobalParam.diyRms == null; i++) {
            frames(1);
        }
        String thumb = new File(GlobalParam.diyRms.getThumbPath()).getName();
        tapItem(7);
        assertNull(ReflectionHelpers.getField(LockViewController.getInstance(), "editController"));
        File img = new File(GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/", thumb);
        for (int i = 0; i < 1000 && !img.exists(); i++) {
            frames(1);
        }
        assertTrue(img.exists());
        DiyRmsBean plan = ScapeDiyController.readExternalDiyPlan(
                DiySceneDao.getSelectedPlanPath(RuntimeEnvironment.getApplication()));
        String xml = new String(Files.readAllBytes(new File(plan.getRmsXmlPath()).toPath()), "UTF-8");
        assertTrue(xml.contains("Hello DIY"));
    }
}
