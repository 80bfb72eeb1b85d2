package com.daldarix.upsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.ZhuanTaskLoadManager;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.telmerex.flocker.common.UpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The task list's two tabs load their tasks; a task opens its detail, a daily task the day-task page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsZhuanTaskActivityTest {

    @Test
    public void taskListOpensDetailAndDayTask() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UpsHelper.init(app);
        UpsZhuanTaskActivity list = Robolectric.buildActivity(UpsZhuanTaskActivity.class,
                new Intent(app, UpsZhuanTaskActivity.class).putExtra("title", "赚钱任务")).setup().get();
        assertEquals("赚钱任务", ((TextView) list.findViewById(R.id.ups_tv_head_title)).getText().toString());
        ViewPager pager = (ViewPager) list.findViewById(R.id.id_page_vp);
        ListView normal = null;
        ListView day = null;
        for (int i = 0; i < 2500 && (normal == null || day == null || normal.getCount() == 0 || day.getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                ListView l = (ListView) pager.getChildAt(c);
                if (l.getAdapter() != null) {
                    if (normal == null) {
                        normal = l;
                    } else if (l != normal) {
                        day = l;
                    }
                }
            }
        }
        assertEquals(1, normal.getCount());
        assertEquals(1, day.getCount());

        normal.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UpsTaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        UpsTaskDetailActivity d = Robolectric.buildActivity(UpsTaskDetailActivity.class, detail).setup().get();
        assertEquals(((ZhuanTaskObject) detail.getSerializableExtra("task_object")).getName(),
                ((TextView) d.findViewById(R.id.ups_tv_td_pkgname)).getText().toString());

        day.performItemClick(null, 0, 0);
        Intent dayIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(UpsDayTaskActivity.class.getName(), dayIntent.getComponent().getClassName());
        UpsDayTaskActivity dt = Robolectric.buildActivity(UpsDayTaskActivity.class, dayIntent).setup().get();
        String name = ((TextView) dt.findViewById(R.id.tv_day_task_name)).getText().toString();
        assertTrue(name, name.contains("Notes"));
    }

    /** An empty YouMi wall (its loader answers null) leaves the other walls' tasks in the list. */
    @Test
    public void emptyYoumiWallStillLists() throws Exception {
        ZhuanTaskLoadManager m = ZhuanTaskLoadManager.getInstance(RuntimeEnvironment.getApplication());
        UpsHelper.init(RuntimeEnvironment.getApplication());
        assertEquals(1, m.loadTasks().size());
        assertEquals(1, m.loadExecutableTasks().size());
    }
}
