package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The home screen's tabs list what the provider and the scene server hold. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTabsTest {

    /** Column 1 and 2 (code, name) of each row the tab of this list mode shows. */
    private static List<String> rows(ScenesGridActivity home, int mode) throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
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

    @Test
    public void eachTabListsItsScenes() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_home_scenes);
        // The tab shown first: the server's scenes.
        assertEquals("[1001 Meadow, 1002 Sea, 1003 Blocks, 1004 Night]", rows(home, 2).toString());
        // Tab 0: scenes in the provider (the built-in one); tab 1: the DIY saves.
        pager.setCurrentItem(0, false);
        assertEquals("[324 Classic]", rows(home, 0).toString());
        pager.setCurrentItem(1, false);
        assertEquals("[def Def diy plan]", rows(home, 1).toString());
        // Tabs 3 and 4: the server's labels and designers.
        pager.setCurrentItem(3, false);
        assertEquals("[1 Nature, 2 Cartoon, 3 Simple]", rows(home, 3).toString());
        pager.setCurrentItem(4, false);
        assertEquals("[1 Green Studio, 2 Box Studio]", rows(home, 4).toString());
    }
}
