package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The home screen's tabs list what the provider and the scene server hold. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTabsTest {

    /** Column 1 and 2 (code, name) of each row the tab of this list mode shows. */
    public static List<String> rows(ScenesGridActivity home, int mode) throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 1000 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                TypedScenesFragment tab = (TypedScenesFragment) f;
                Cursor c = tab.listMode == mode && tab.adapter != null ? tab.adapter.getCursor() : null;
                for (int row = 0; c != null && c.moveToPosition(row); row++) {
                    rows.add(c.getString(1) + " " + c.getString(2));
                }
            }
        }
        return rows;
    }

    /** Runs the main looper for about a second. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until done holds, for at most twenty seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps item `item` of the grid that the fragment of this list mode shows; returns the screen it opens. */
    public static Intent tap(FragmentActivity activity, int mode, int item, int columns) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            BaseListFragment list = (BaseListFragment) f;
            if (list.listMode == mode) {
                ViewGroup row = (ViewGroup) list.adapter.getView(item / columns, null, list.listView);
                row.getChildAt(item % columns).performClick();
            }
        }
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTabListsItsScenes() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_home_scenes);
        // The tab shown first: the server's scenes.
        assertEquals("[1001 Meadow, 1002 Sea, 1003 Blocks, 1004 Night, 1005 Garden", rows(home, 2).toString().substring(0, 60));
        Intent detail = tap(home, 2, 1, 3);
        assertEquals(SceneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("sceneId", 0));
        assertEquals(2, detail.getIntExtra("cursorType", 0));
        // Tab 0: scenes in the provider (the built-in one); tab 1: the DIY saves.
        pager.setCurrentItem(0, false);
        assertEquals("[324 Classic]", rows(home, 0).toString());
        pager.setCurrentItem(1, false);
        assertEquals("[def Def diy plan]", rows(home, 1).toString());
        // Tabs 3 and 4: the server's labels and designers.
        pager.setCurrentItem(3, false);
        assertEquals("[1 Nature, 2 Cartoon, 3 Simple]", rows(home, 3).toString());
        Intent category = tap(home, 3, 2, 2);
        assertEquals(ScenesPerCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(3, category.getIntExtra("labelCode", 0));
        assertEquals(5, category.getIntExtra("cursorType", 0));
        pager.setCurrentItem(4, false);
        assertEquals("[1 Green Studio, 2 Box Studio]", rows(home, 4).toString());
        Intent designer = tap(home, 4, 1, 1);
        assertEquals(2, designer.getIntExtra("labelCode", 0));
        assertEquals(7, designer.getIntExtra("cursorType", 0));
    }

    @Test
    public void aPullThatIsTakenAwayPutsTheRefreshHeaderBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        rows(home, 2);
        View list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (((TypedScenesFragment) f).listMode == 2) {
                list = f.getView().findViewById(2131230816);
            }
        }

        // The server's scenes are pulled down well past the refresh header; then the gesture is
        // taken away from the list (a cancel, as when the tabs take over a sideways move).
        for (int i = 0; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 50, 100 + i * 80, 0));
            ShadowLooper.idleMainLooper();
        }
        TextView text = (TextView) list.findViewById(R.id.pull_to_refresh_text);
        View header = (View) text.getParent();
        assertTrue(header.getPaddingTop() > 0);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 50, 1060, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(0, header.getPaddingTop());
        assertEquals(home.getString(R.string.tap_to_refresh), text.getText().toString());
    }
}
