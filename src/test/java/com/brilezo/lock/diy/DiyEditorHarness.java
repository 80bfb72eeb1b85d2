package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.data.WidgetCategoryTable;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import java.util.List;

import gpu.ShadowGLSurfaceView;
import server.StubServer;

/**
 * Starts the lock screen on the built-in DIY scene and opens the editor from its DIY handle, as
 * a user does: a tap on the handle strip, then on its edit button.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DiyEditorHarness {
    GameView view;
    ShadowGLSurfaceView gl;
    LockScene editor;

    protected void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            gl.drawFrame();
        }
    }

    void tap(float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /** Presses the back key, which takes a panel back to the root menu. */
    void back() throws Exception {
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** Drags from (x, y) to (toX, y) in ten steps. */
    void drag(float x, float y, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frames(1);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, toX, y, 0));
        frames(20);
    }

    /** Taps item i of the editor's main widget, where the row's scroller has moved it. */
    protected BaseScene tapItem(int i) throws Exception {
        Object[] items = ReflectionHelpers.getField(editor.mainWidget, "items");
        RectF r = ReflectionHelpers.getField(items[i], "touchBounds");
        boolean pinned = ReflectionHelpers.getField(items[i], "highlighted");
        float offset = pinned ? 0 : editor.mainWidget.scroller.getOffset();
        tap(r.centerX() + offset, r.centerY());
        frames(3);
        return editor.mainWidget;
    }

    /** The lock screen stops drawing when a test ends, as it does when it pauses. */
    @After
    public void stopLockScreen() {
        if (view != null) {
            view.stopRendering();
        }
    }

    /** Opens the time tile's category list once the editor has its categories from the server. */
    WidgetListScene openTimeList() throws Exception {
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 1).isEmpty(); i++) {
            frames(1);
        }
        tapItem(1);
        return (WidgetListScene) editor.overlayWidget;
    }

    /**
     * Waits until the list has loaded its local and server items and put the selected one first,
     * and returns the item with this code.
     */
    DiyItem listedItem(WidgetListScene list, String code) throws Exception {
        List<DiyItem> items = ReflectionHelpers.getField(list, "items3");
        for (int i = 0; i < 2500; i++) {
            if ((Boolean) ReflectionHelpers.getField(list, "listReady")) {
                for (int k = 0; k < items.size(); k++) {
                    if (code.equals(items.get(k).resId)) {
                        return items.get(k);
                    }
                }
            }
            frames(1);
        }
        throw new AssertionError(code + " is not listed");
    }

    /**
     * Taps a list item twice: the first tap downloads and unpacks it; once its ring has finished
     * (and the download thread, which tells the ring first, has stored it as downloaded), the
     * second applies it. The apply task selects the item before it ends, and the list takes no
     * tap until it has ended.
     */
    void downloadAndApply(WidgetListScene list, DiyItem item) throws Exception {
        float x = item.posX + list.itemWidth2 / 2;
        float y = item.posY + list.itemSize / 2;
        tap(x, y);
        for (int i = 0; i < 1000 && (item.state != 1 || item.pendingLoad || item.animating
                || DiyConfigDao.queryConfig(RuntimeEnvironment.getApplication(), item.resId).getState() != 1); i++) {
            frames(1);
        }
        tap(x, y);
        for (int i = 0; i < 500 && (!item.resId.equals(list.selectedCode) || list.showingTip); i++) {
            frames(1);
        }
    }

    /**
     * Applies the first number-lock style of the unlock panel, then selects the new unlock with a
     * tap: the editor shows its style bar and the unlock its handles.
     */
    DiyUnlockObject selectNumberLockUnlock() throws Exception {
        for (int i = 0; i < 500 && WidgetCategoryTable.listCategoryCodes(RuntimeEnvironment.getApplication(), 2).isEmpty(); i++) {
            frames(1);
        }
        tapItem(3);
        BaseScene styles = editor.overlayWidget;
        float size = ReflectionHelpers.getField(styles, "itemSize");
        tap(size / 2, styles.margin - styles.itemHeight - size / 2);
        LockElement unlock = LockViewController.getInstance().mainView.findElementByType(9029);
        for (int i = 0; i < 500 && !unlock.isLoaded(); i++) {
            frames(1);
        }
        back();
        RectF hit = ReflectionHelpers.getField(unlock, "hitRect");
        tap(hit.centerX(), hit.centerY());
        return (DiyUnlockObject) unlock;
    }

    /**
     * Ends editing with the root menu's finish tile, waits until the plan is saved with its
     * thumbnail, and shows the lock screen again, as at the next lock.
     */
    LockSceneMode finishAndLockAgain() throws Exception {
        for (int i = 0; i < 1000 && GlobalParam.diyRms == null; i++) {
            frames(1);
        }
        java.io.File img = new java.io.File(GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/",
                new java.io.File(GlobalParam.diyRms.getThumbPath()).getName());
        img.delete();
        tapItem(7);
        for (int i = 0; i < 1000 && !img.exists(); i++) {
            frames(1);
        }
        assertTrue(img.exists());
        view.stopRendering();
        LockscreenActivity.getInstance().finish();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        view = ReflectionHelpers.getField(activity, "gameView");
        gl = ShadowGLSurfaceView.shadowOf(view);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.callInstanceMethod(scene, "isSceneActive"); i++) {
            frames(1);
        }
        return scene;
    }

    /** Starts the lock screen on the DIY scene and opens the editor from its DIY handle. */
    @Before
    public void openEditor() throws Exception {
        // Each test is a new process: no lock view built yet.
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FlockerPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_flocker_enabled", true).commit();
        SceneDatabase.selectScene(RuntimeEnvironment.getApplication(), 1, "test");
        // The provider's sync (asked again until one runs with the storage ready) writes the
        // default DIY plan, as it does long before a lock.
        for (int i = 0; i < 1000 && DiySceneDao.getPlanPathByCode(RuntimeEnvironment.getApplication(), "def") == null; i++) {
            if (i % 20 == 0) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.brilezo.lock.sync_local_scene_again"));
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The app's services (CoreService, which starts the life service with its worker pools) are
        // running before any lock.
        SideBarFunctionsTest.startServices(RuntimeEnvironment.getApplication());
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        view = ReflectionHelpers.getField(activity, "gameView");
        gl = ShadowGLSurfaceView.shadowOf(view);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.callInstanceMethod(scene, "isSceneActive"); i++) {
            frames(1);
        }
        assertEquals(1, GlobalParam.pageCount);
        openEditorFromHandle(scene);
    }

    /** Opens the editor from the lock screen's DIY handle: a tap on its strip, then on its edit button. */
    void openEditorFromHandle(LockSceneMode scene) throws Exception {
        LockElement handle = scene.findElementByType(9018);
        Rect strip = ReflectionHelpers.getField(handle, "touchRect");
        tap(strip.centerX(), strip.centerY());
        // The strip drops the edit button down and holds it there for three seconds.
        for (int i = 0; i < 500 && (Byte) ReflectionHelpers.getField(handle, "state") != 2; i++) {
            frames(1);
        }
        Rect button = ReflectionHelpers.getField(handle, "bounds");
        tap(button.centerX(), button.centerY());
        editor = ReflectionHelpers.getField(LockViewController.getInstance(), "editController");
        for (int i = 0; i < 500 && (editor == null || editor.mainWidget == null); i++) {
            frames(1);
            editor = ReflectionHelpers.getField(LockViewController.getInstance(), "editController");
        }
        assertTrue(editor.mainWidget instanceof DiyItemPanel);
    }
}
