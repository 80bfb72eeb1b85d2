package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.PlantPrefs;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scene 1015's plant (type 3001, MElePlant.bin): one watering (clickCount 1) grows it a stage
 * (its sprite plant.bin has two frames a stage); a watering counts once each half day.
 */
public class PlantGrowthTest extends StoreSceneTestBase {

    @Test
    public void aTapWatersThePlantItGrowsAStageAndASecondTapThatHalfDayDoesNotCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);
        PlantElement plant = (PlantElement) scene.findElementByType(3001);
        assertEquals(0, (int) ReflectionHelpers.getField(plant, "level"));
        View view = gameView();
        // The user looks at the lock screen a moment first.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // The first watering of the day always counts.
        SideBarFunctionsTest.tap(view, plant.getLeft() + plant.getWidth() / 2, plant.getTop() + plant.getHeight() / 2);
        ScenesTabsTest.idleUntil(() -> (Integer) ReflectionHelpers.getField(plant, "level") == 1);
        assertEquals(1, (int) ReflectionHelpers.getField(plant, "level"));
        PlantPrefs growth = new PlantPrefs(app, "plant.bin");
        assertEquals(1, growth.getLevel());
        assertEquals(0, growth.getWaterCount());
        long watered = growth.getLastWaterTime();

        // Once its watering (water.bin) has played, the plant takes taps again; another one in
        // the same half of the day is not counted.
        ScenesTabsTest.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(plant, "growing"));
        SideBarFunctionsTest.tap(view, plant.getLeft() + plant.getWidth() / 2, plant.getTop() + plant.getHeight() / 2);
        Thread.sleep(300);
        assertEquals(watered, growth.getLastWaterTime());
        assertEquals(1, growth.getLevel());
        assertEquals(0, growth.getWaterCount());
        assertFalse((Boolean) ReflectionHelpers.getField(plant, "growing"));
    }
}
