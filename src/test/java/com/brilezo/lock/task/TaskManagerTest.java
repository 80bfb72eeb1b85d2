package com.brilezo.lock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The timing rules the lock life service's scheduled work (activation, version check, banners,
 * replies, messages, location, log cleanup) rests on, run through its tick call runDueTasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskManagerTest {

    static final class Counter implements TaskCallback {
        int runs;
        Task cancelOn;

        @Override
        public void onExecute() {
            runs++;
            if (cancelOn != null) {
                cancelOn.cancel();
            }
        }
    }

    @After
    public void tearDown() {
        TaskManager.getInstance().cancelAll();
    }

    private static void pass(Duration d) {
        ShadowSystemClock.advanceBy(d);
        TaskManager.getInstance().runDueTasks();
    }

    /** A repeating task waits its delay, runs once per interval, and a cancelled one leaves. */
    @Test
    public void repeatingTaskRunsOnItsTimes() {
        TaskManager manager = TaskManager.getInstance();
        Counter counter = new Counter();
        Task task = new ScheduledTask("TASK_CLEAR_LOG");
        task.setRepeating(true);
        task.setDelaySeconds(150);
        task.setIntervalHours(24);
        task.save();
        manager.addTask(task, counter);
        pass(Duration.ofSeconds(149));
        assertEquals(0, counter.runs);
        assertSame(task, manager.findTask("TASK_CLEAR_LOG"));
        pass(Duration.ofSeconds(1));
        pass(Duration.ofHours(23));
        assertEquals(1, counter.runs);
        pass(Duration.ofHours(1));
        assertEquals(2, counter.runs);

        // Moved to run now, as ReplySync moves an existing task's delay.
        task.setDelaySeconds(0);
        task.save();
        pass(Duration.ZERO);
        assertEquals(3, counter.runs);

        task.cancel();
        pass(Duration.ofDays(2));
        assertEquals(3, counter.runs);
        assertNull(manager.findTask("TASK_CLEAR_LOG"));
    }

    /**
     * A task with tries (UserConfirmManager's, ReappTaskCallback's) runs up to its maximum one
     * interval apart, unless its callback cancels it once the work has succeeded.
     */
    @Test
    public void retriedTaskStopsAfterItsTriesOrOnSuccess() {
        TaskManager manager = TaskManager.getInstance();
        Counter tries = new Counter();
        ScheduledTask task = new ScheduledTask("confirmSubActive");
        task.setMaxRetries(3);
        task.reset();
        task.setIntervalMinutes(2);
        task.save();
        manager.addTask(task, tries);
        for (int i = 0; i < 6; i++) {
            pass(Duration.ofMinutes(2));
        }
        assertEquals(3, tries.runs);
        assertNull(manager.findTask("confirmSubActive"));

        Counter success = new Counter();
        ScheduledTask temp = new ScheduledTask("task_request_temp_reapp_data");
        temp.setMaxRetries(3);
        temp.setIntervalMinutes(2);
        success.cancelOn = temp;
        manager.addTask(temp, success);
        for (int i = 0; i < 4; i++) {
            pass(Duration.ofMinutes(2));
        }
        assertEquals(1, success.runs);
        assertNull(manager.findTask("task_request_temp_reapp_data"));
    }
}
