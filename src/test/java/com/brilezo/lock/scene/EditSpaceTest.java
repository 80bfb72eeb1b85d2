package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.object.diy.DiyDateContainer;
import com.brilezo.lock.object.diy.DiyRootDown;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.object.element.HouseMover;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.functional.MessageRemindTest;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's editable scene (1005, Garden), downloaded and applied: its DIY button opens edit
 * space over the scene, where its decoration is dragged, as far as the scene's foreground lets it;
 * back leaves edit space, and the next lock screen shows the decoration where it was put. The
 * panel that edit space pulls down lists the root's elements with the counts they have left: a
 * tap adds one while its count lasts, the replacing one takes the decoration's place, and an
 * element dragged into the panel is removed; the next lock screen keeps all of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSpaceTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    /**
     * Opens edit space as a user does: a tap on the top strip drops the DIY box down, a tap on its
     * picture opens the scene's DIY panel and edit space.
     */
    public static DiySceneMode openEditSpace(LockSceneMode scene) throws Exception {
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // The scene's root is editable: the lock screen adds the box of type 9018 itself.
        DiyDateContainer box = (DiyDateContainer) scene.findElementByType(9018);
        // The box takes a tap once it has slid back up from the last time.
        ScenesTabsTest.idleUntil(() -> (Byte) ReflectionHelpers.getField(box, "state") == 0);
        Rect strip = ReflectionHelpers.getField(box, "touchRect");
        SideBarFunctionsTest.tap(view, strip.centerX(), strip.centerY());
        ScenesTabsTest.idleUntil(() -> (Byte) ReflectionHelpers.getField(box, "state") == 2);
        Rect picture = ReflectionHelpers.getField(box, "bounds");
        SideBarFunctionsTest.tap(view, picture.centerX(), picture.centerY());
        ScenesTabsTest.idleUntil(() -> LockViewController.getInstance().inEditSpace);
        assertTrue(LockViewController.getInstance().inEditSpace);
        return (DiySceneMode) LockViewController.getInstance().editController;
    }

    @Test
    public void aDecorationMovedInEditSpaceStaysThereOnTheNextLockScreen() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1005);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        DiySceneMode edit = openEditSpace(scene);
        // The root's DIY mode 0 gives the panel of its element list.
        assertTrue(edit.plan instanceof DiyRootDown);
        LockElement decoration = scene.findElementByType(1000);
        assertTrue(edit.editableObjects.contains(decoration));
        float y = decoration.getOffsetY();

        // A drag of 60 px down from the decoration's middle, below the open panel.
        RectF hit = ReflectionHelpers.getField(decoration, "hitRect");
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, hit.centerX(), hit.centerY() + 60, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, hit.centerX(), hit.centerY() + 60, down);
        assertEquals(y + 60, decoration.getOffsetY(), 0.01f);
        // A drag of 150 px more stops where the scene's foreground (type 1501) puts the bottom of
        // its house: the decoration's bottom on that line.
        PointF houseBottom = ReflectionHelpers.getStaticField(HouseMover.class, "lowerRightPoint");
        assertTrue(decoration.getBottom() + 150 > houseBottom.y);
        hit = ReflectionHelpers.getField(decoration, "hitRect");
        down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, hit.centerX(), hit.centerY() + 150, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, hit.centerX(), hit.centerY() + 150, down);
        assertEquals(houseBottom.y, decoration.getBottom(), 1f);
        y = decoration.getOffsetY();

        // Back closes the panel and leaves edit space, saving what was changed.
        LockscreenActivity activity = LockscreenActivity.getInstance();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(LockViewController.getInstance().inEditSpace);

        // The next lock screen (a new process) loads the scene again.
        ((GameView) view).stopRendering();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockSceneMode next = MessageRemindTest.showLockScreen(RuntimeEnvironment.getApplication());
        assertNotSame(scene, next);
        LockElement again = next.findElementByType(1000);
        assertTrue(again instanceof DecorationElement);
        assertEquals(decoration.getOffsetX(), again.getOffsetX(), 0.01f);
        assertEquals(y, again.getOffsetY(), 0.01f);
    }

    /** Starts the app's services, downloads and applies scene 1005 and opens its panel in edit space. */
    static DiyRootDown openPanel(Application app) throws Exception {
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1005);
        DiyRootDown plan = (DiyRootDown) openEditSpace(scene).plan;
        // The panel slides open, then loads its thumbnails.
        ScenesTabsTest.idleUntil(() -> plan.getProgress() == (Integer) ReflectionHelpers.getField(plan, "slideRange")
                && ReflectionHelpers.getField(plan, "thumbnails") != null
                && !((Rect) ReflectionHelpers.getField(plan, "stripRect")).isEmpty());
        return plan;
    }

    /** The panel as drawn: each thumbnail's element (its bin) and the count label under it. */
    @SuppressWarnings("unchecked")
    static String panel(DiyRootDown plan) {
        List<String> rows = new ArrayList<>();
        for (ThumbnailBean each : (List<ThumbnailBean>) ReflectionHelpers.getField(plan, "thumbnails")) {
            Object label = ReflectionHelpers.getField(each, "mGLTNumber");
            rows.add(each.getBean().getFileName() + " " + (label == null ? null : ReflectionHelpers.getField(label, "text")));
            assertTrue(each.getImg() != null);
        }
        return rows.toString();
    }

    /** Waits until the panel shows these counts. */
    static void assertPanel(DiyRootDown plan, String expected) throws Exception {
        ScenesTabsTest.idleUntil(() -> panel(plan).equals(expected));
        assertEquals(expected, panel(plan));
    }

    /**
     * Taps thumbnail i of the panel's strip; the panel shows it loading (edit space takes no
     * touches) until the element is in.
     */
    static void tapThumbnail(DiyRootDown plan, int i) throws Exception {
        Rect strip = ReflectionHelpers.getField(plan, "stripRect");
        float step = ReflectionHelpers.getField(plan, "itemStep");
        float size = ReflectionHelpers.getField(plan, "itemSize");
        SideBarFunctionsTest.tap(LockscreenActivity.getInstance().findViewById(R.id.gameview),
                strip.left + i * step + size / 2, strip.top + size / 2);
        ScenesTabsTest.idleUntil(() -> !plan.isEditing());
    }

    /** The scene's decorations made from this bin. */
    static List<LockElement> decorations(LockSceneMode scene, String bin) {
        List<LockElement> found = new ArrayList<>();
        for (LockElement each : new ArrayList<>(scene.getEleList())) {
            if (each.getObjType() == 1000 && bin.equals(each.getBinFile())) {
                found.add(each);
            }
        }
        return found;
    }

    /** Drags the element by dy, from the middle of its hit area (centred on its x). */
    static void drag(LockElement element, float dy) {
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        float x = element.getOffsetX();
        float y = element.getTop() + element.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, x, y + dy, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, x, y + dy, down);
    }

    @Test
    public void thePanelListsTheElementsAndAddsOneUntilItsCountIsUsedUp() throws Exception {
        DiyRootDown plan = openPanel(RuntimeEnvironment.getApplication());
        LockSceneMode scene = LockViewController.getInstance().mainView;
        // The scene's decoration is in use; the flower can be added twice, the tree once.
        assertPanel(plan, "[MEleGarden.bin X00, MEleFlower.bin X02, MEleTree.bin X01]");

        tapThumbnail(plan, 1);
        ScenesTabsTest.idleUntil(() -> decorations(scene, "MEleFlower.bin").size() == 1);
        assertPanel(plan, "[MEleGarden.bin X00, MEleFlower.bin X01, MEleTree.bin X01]");
        tapThumbnail(plan, 1);
        ScenesTabsTest.idleUntil(() -> decorations(scene, "MEleFlower.bin").size() == 2);
        assertPanel(plan, "[MEleGarden.bin X00, MEleFlower.bin X00, MEleTree.bin X01]");
        assertTrue(((DiySceneMode) LockViewController.getInstance().editController).editableObjects
                .containsAll(decorations(scene, "MEleFlower.bin")));

        // Used up: a third tap is refused, nothing is added.
        tapThumbnail(plan, 1);
        Thread.sleep(500);
        assertEquals(2, decorations(scene, "MEleFlower.bin").size());
        assertPanel(plan, "[MEleGarden.bin X00, MEleFlower.bin X00, MEleTree.bin X01]");
    }

    @Test
    public void replacementsAdditionsMovesAndRemovalsLastToTheNextLockScreen() throws Exception {
        DiyRootDown plan = openPanel(RuntimeEnvironment.getApplication());
        LockSceneMode scene = LockViewController.getInstance().mainView;
        LockElement garden = decorations(scene, "MEleGarden.bin").get(0);
        float x = garden.getOffsetX();
        float y = garden.getOffsetY();

        // The tree replaces the scene's decoration, in its place; the decoration's count is back.
        tapThumbnail(plan, 2);
        ScenesTabsTest.idleUntil(() -> decorations(scene, "MEleTree.bin").size() == 1);
        LockElement tree = decorations(scene, "MEleTree.bin").get(0);
        assertEquals(x, tree.getOffsetX(), 0.01f);
        assertEquals(y, tree.getOffsetY(), 0.01f);
        assertTrue(decorations(scene, "MEleGarden.bin").isEmpty());
        assertPanel(plan, "[MEleGarden.bin X01, MEleFlower.bin X02, MEleTree.bin X00]");

        // A flower added and moved 60 px down; a second one added and dragged up into the panel:
        // it is removed, and its count goes back up.
        tapThumbnail(plan, 1);
        ScenesTabsTest.idleUntil(() -> decorations(scene, "MEleFlower.bin").size() == 1);
        LockElement kept = decorations(scene, "MEleFlower.bin").get(0);
        float keptY = kept.getOffsetY();
        drag(kept, 60);
        assertEquals(keptY + 60, kept.getOffsetY(), 0.01f);
        tapThumbnail(plan, 1);
        ScenesTabsTest.idleUntil(() -> decorations(scene, "MEleFlower.bin").size() == 2);
        assertPanel(plan, "[MEleGarden.bin X01, MEleFlower.bin X00, MEleTree.bin X00]");
        LockElement removed = decorations(scene, "MEleFlower.bin").get(1) == kept
                ? decorations(scene, "MEleFlower.bin").get(0) : decorations(scene, "MEleFlower.bin").get(1);
        drag(removed, -removed.getOffsetY());
        assertEquals(List.of(kept), decorations(scene, "MEleFlower.bin"));
        assertPanel(plan, "[MEleGarden.bin X01, MEleFlower.bin X01, MEleTree.bin X00]");

        // Back leaves edit space; the next lock screen (a new process) has the tree in the
        // decoration's place and the one flower where it was moved.
        LockscreenActivity activity = LockscreenActivity.getInstance();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(LockViewController.getInstance().inEditSpace);
        ((GameView) activity.findViewById(R.id.gameview)).stopRendering();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockSceneMode next = MessageRemindTest.showLockScreen(RuntimeEnvironment.getApplication());
        assertNotSame(scene, next);
        assertTrue(decorations(next, "MEleGarden.bin").isEmpty());
        assertEquals(1, decorations(next, "MEleTree.bin").size());
        assertEquals(x, decorations(next, "MEleTree.bin").get(0).getOffsetX(), 0.01f);
        assertEquals(y, decorations(next, "MEleTree.bin").get(0).getOffsetY(), 0.01f);
        assertEquals(1, decorations(next, "MEleFlower.bin").size());
        assertEquals(kept.getOffsetX(), decorations(next, "MEleFlower.bin").get(0).getOffsetX(), 0.01f);
        assertEquals(keptY + 60, decorations(next, "MEleFlower.bin").get(0).getOffsetY(), 0.01f);
    }
}
