package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.ShareMessageElement;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Scene 1016: the ripple wallpaper (type 9501, MEleScape.bin: pond.png in wave mode 2, with its
 * message) and a sprite of say type 100, which shows that message.
 */
public class RippleSceneTest extends StoreSceneTestBase {

    @Test
    public void aTouchRipplesTheWallpaperAndTheSpriteShowsTheScenesMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1016);
        // A touch drops a ripple into the wallpaper's wave grid.
        RippleScapeElement ripple = (RippleScapeElement) scene.findElementByType(9501);
        View view = gameView();
        SideBarFunctionsTest.tap(view, GlobalParam.minScreenSize / 2f, GlobalParam.usableHeight * 0.7f);
        assertTrue("a ripple", rippleDepth(ripple) > 0);
        // The sprite, tapped, shows the wallpaper's message in its styles.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        SideBarFunctionsTest.tap(view, sprite.centerX(), sprite.centerY());
        ScenesTabsTest.idleUntil(() -> scene.findElementByType(9009) != null);
        ShareMessageElement message = (ShareMessageElement) scene.findElementByType(9009);
        assertEquals("[[A quiet pond.], [Touch the water and watch it ripple.]]",
                Arrays.deepToString((Object[]) ReflectionHelpers.getField(message, "lines")));
        assertTrue((Boolean) ReflectionHelpers.getField(message, "visible"));
    }

    /** The summed heights of the ripple's wave grid, once a drop shows in them (or the wait ends). */
    static int rippleDepth(RippleScapeElement ripple) throws Exception {
        // The GL thread steps the waves meanwhile: a step under way when the drop came makes
        // heights without it current, and the next one brings it in.
        int[] depth = new int[1];
        ScenesTabsTest.idleUntil(() -> {
            depth[0] = 0;
            for (short height : (short[]) ReflectionHelpers.getField(ripple, "waveCurrent")) {
                depth[0] += Math.abs(height);
            }
            return depth[0] > 0;
        });
        return depth[0];
    }
}
