package com.daldarix.upsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.ZhuanTaskLoadManager;
import com.telmerex.flocker.common.UpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The task list's two tabs load what the offer walls offer: here nothing, and no error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsZhuanTaskActivityTest {

    @Test
    public void bothTabsLoadTheWallsOffers() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UpsHelper.init(app);
        UpsZhuanTaskActivity list = Robolectric.buildActivity(UpsZhuanTaskActivity.class,
                new Intent(app, UpsZhuanTaskActivity.class).putExtra("title", "赚钱任务")).setup().get();
        assertEquals("赚钱任务", ((TextView) list.findViewById(R.id.ups_tv_head_title)).getText().toString());
        ViewPager pager = (ViewPager) list.findViewById(R.id.id_page_vp);
        assertEquals(2, pager.getChildCount());
        // Each tab loads its tasks off the UI thread and shows them a moment later.
        ZhuanTaskLoadManager manager = ZhuanTaskLoadManager.getInstance(app);
        for (int i = 0; i < 2500 && (ReflectionHelpers.getField(manager, "allTasks") == null
                || ReflectionHelpers.getField(manager, "executableTasks") == null); i++) {
            Thread.sleep(20);
        }
        assertNotNull(ReflectionHelpers.getField(manager, "allTasks"));
        assertNotNull(ReflectionHelpers.getField(manager, "executableTasks"));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ((ListView) pager.getChildAt(0)).getCount());
        assertEquals(0, ((ListView) pager.getChildAt(1)).getCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
