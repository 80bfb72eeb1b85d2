package com.daldarix.upsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsTestProcess;
import com.daldarix.upsdk.tasks.ZhuanTaskLoadManager;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.telmerex.flocker.common.UpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import server.StubServer;

/**
 * The task list's loads (all tasks; daily tasks) give the tasks that open the task detail and
 * the day-task page. The offer walls' YouMi part has no offers (its loader answers null), and
 * the other walls' tasks still come through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsTaskDetailActivityTest {

    @Test
    public void tasksOpenDetailAndDayTask() throws Exception {
        UpsTestProcess.fresh();
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UpsHelper.init(app);
        ZhuanTaskLoadManager m = ZhuanTaskLoadManager.getInstance(app);
        ArrayList<ZhuanTaskObject> all = m.loadTasks();
        ArrayList<ZhuanTaskObject> day = m.loadExecutableTasks();
        assertEquals(1, all.size());
        assertEquals(1, day.size());

        Intent detail = new Intent(app, UpsTaskDetailActivity.class).putExtra("task_object", all.get(0));
        UpsTaskDetailActivity d = Robolectric.buildActivity(UpsTaskDetailActivity.class, detail).setup().get();
        assertEquals(all.get(0).getName(), ((TextView) d.findViewById(R.id.ups_tv_td_pkgname)).getText().toString());

        Intent dayIntent = new Intent(app, UpsDayTaskActivity.class).putExtra("task_object", day.get(0));
        UpsDayTaskActivity dt = Robolectric.buildActivity(UpsDayTaskActivity.class, dayIntent).setup().get();
        String name = ((TextView) dt.findViewById(R.id.tv_day_task_name)).getText().toString();
        assertTrue(name, name.contains(day.get(0).getName()));
    }
}
