package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.diy.DiyScapeView;
import com.brilezo.lock.object.functional.MessageRemindTest;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.EditSpaceTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.taltenia.Sprite;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.locker.bean.ThumbnailScapeBean;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scene 1016's root is editable with DIY mode 1: in edit space the DIY box opens DiyScapeView,
 * which lists the ripple's three wallpapers (MEleScape.bin's fileName, shown by its
 * iconFileName); a tap on one changes the ripple's wallpaper, and the next lock screen keeps it.
 * Its tab "on every lock" makes the ripple switch wallpaper each time the lock screen shows.
 */
public class RippleWallpaperTest extends StoreSceneTestBase {

    /**
     * Opens edit space with the DIY box: the root's DIY mode 1 gives the wallpaper panel over the
     * ripple, which lists once slid open.
     */
    private static DiyScapeView openPanel(LockSceneMode scene) throws Exception {
        DiyScapeView panel = ReflectionHelpers.getField(EditSpaceTest.openEditSpace(scene), "plan");
        ScenesTabsTest.idleUntil(() -> panel.getProgress() == (Integer) ReflectionHelpers.getField(panel, "slideRange")
                && ReflectionHelpers.getField(panel, "thumbnails") != null);
        return panel;
    }

    /** Back closes the panel and leaves edit space. */
    private static void back() {
        LockscreenActivity activity = LockscreenActivity.getInstance();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(LockViewController.getInstance().inEditSpace);
    }

    /** The image file the ripple's wallpaper texture was read from (its pool key). */
    private static String wallpaper(RippleScapeElement ripple) {
        return ((Sprite) ReflectionHelpers.getField(ripple, "currentImage")).getName();
    }

    @Test
    public void theThirdWallpaperPickedInEditSpaceShowsAndRipplesOnTheNextLockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1016);
        RippleScapeElement ripple = (RippleScapeElement) scene.findElementByType(9501);
        assertTrue(wallpaper(ripple).endsWith("/IMAGE/pond.png"));

        // Left without a pick: the wallpaper stays.
        openPanel(scene);
        back();
        assertTrue(wallpaper(ripple).endsWith("/IMAGE/pond.png"));

        // The panel draws the three wallpapers' icons in a row.
        DiyScapeView panel = openPanel(scene);
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf((GameView) gameView()).getGL();
        gl.clearDraws();
        Thread.sleep(500);
        Set<Integer> drawn = new HashSet<>();
        for (StandInGL10.Draw draw : gl.draws()) {
            drawn.add(draw.texture);
        }
        List<ThumbnailScapeBean> thumbnails = ReflectionHelpers.getField(panel, "thumbnails");
        assertEquals(3, thumbnails.size());
        String[] names = {"pond", "reeds", "lilies"};
        for (int i = 0; i < 3; i++) {
            assertTrue(thumbnails.get(i).getKey().endsWith("/IMAGE/" + names[i] + ".png"));
            Sprite icon = (Sprite) thumbnails.get(i).getImg();
            assertTrue(icon.getName().endsWith("/IMAGE/" + names[i] + "_icon.png"));
            assertTrue(drawn.contains(icon.getTextureId()));
        }

        // A tap on the third shows it on the ripple.
        Rect strip = ReflectionHelpers.getField(panel, "clipRect2");
        float step = ReflectionHelpers.getField(panel, "itemStep");
        float item = ReflectionHelpers.getField(panel, "itemHeight");
        SideBarFunctionsTest.tap(gameView(), strip.left + 2 * step + item / 2, strip.centerY());
        ScenesTabsTest.idleUntil(() -> wallpaper(ripple).endsWith("/IMAGE/lilies.png"));
        assertTrue(wallpaper(ripple).endsWith("/IMAGE/lilies.png"));
        back();

        // The next lock screen (a new process) shows it, and a touch ripples it.
        ((GameView) gameView()).stopRendering();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockSceneMode next = MessageRemindTest.showLockScreen(app);
        assertNotSame(scene, next);
        RippleScapeElement again = (RippleScapeElement) next.findElementByType(9501);
        assertTrue(wallpaper(again).endsWith("/IMAGE/lilies.png"));
        SideBarFunctionsTest.tap(gameView(), GlobalParam.minScreenSize / 2f, GlobalParam.usableHeight * 0.7f);
        assertTrue("a ripple", RippleSceneTest.rippleDepth(again) > 0);
    }

    @Test
    public void theOnEveryLockTabSwitchesTheWallpaperOnTheNextLockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1016);
        RippleScapeElement ripple = (RippleScapeElement) scene.findElementByType(9501);

        // A tap on the panel's second tab, "on every lock", where it is drawn.
        DiyScapeView panel = openPanel(scene);
        Rect tab = ((Rect[]) ReflectionHelpers.getField(panel, "tabRects"))[1];
        SideBarFunctionsTest.tap(gameView(), tab.centerX(), tab.centerY());
        ScenesTabsTest.idleUntil(() -> (Integer) ReflectionHelpers.getField(panel, "selectedType") == 1);
        assertEquals(1, (int) (Integer) ReflectionHelpers.getField(panel, "selectedType"));
        back();
        String before = wallpaper(ripple);

        // The next lock screen (a new process): the ripple switches its wallpaper on show.
        ((GameView) gameView()).stopRendering();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        RippleScapeElement again = (RippleScapeElement) MessageRemindTest.showLockScreen(app).findElementByType(9501);
        ScenesTabsTest.idleUntil(() -> !wallpaper(again).equals(before));
        assertNotEquals(before, wallpaper(again));
    }
}
