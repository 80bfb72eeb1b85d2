package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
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

/**
 * The store's editable scene (1005, Garden), downloaded and applied: its DIY button opens edit
 * space over the scene, where its decoration is dragged, as far as the scene's foreground lets it;
 * back leaves edit space, and the next lock screen shows the decoration where it was put.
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
        Rect strip = ReflectionHelpers.getField(box, "touchRect");
        SideBarFunctionsTest.tap(view, strip.centerX(), strip.centerY());
        ScenesTabsTest.idleUntil(() -> (Byte) ReflectionHelpers.getField(box, "state") == 2);
        Rect picture = ReflectionHelpers.getField(box, "bounds");
        SideBarFunctionsTest.tap(view, picture.centerX(), picture.centerY());
        ScenesTabsTest.idleUntil(() -> LockViewController.getInstance().inEditSpace);
        assertTrue(LockViewController.getInstance().inEditSpace);
        DiySceneMode edit = (DiySceneMode) LockViewController.getInstance().editController;
        // The root's DIY mode 0 gives the panel of its element list.
        assertTrue(edit.plan instanceof DiyRootDown);
        return edit;
    }

    @Test
    public void aDecorationMovedInEditSpaceStaysThereOnTheNextLockScreen() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1005);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        DiySceneMode edit = openEditSpace(scene);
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
}
