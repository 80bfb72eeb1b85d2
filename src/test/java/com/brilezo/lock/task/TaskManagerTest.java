package com.brilezo.lock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/**
 * The timing rules the lock life service's scheduled work (activation, version check, banners,
 * replies, messages, location, log cleanup) rests on, run through its tick call runDueTasks.
 */
public class TaskManagerTest {

    static final class Counter implements TaskCallback {
        int runs;
        Task cancelOn;
        int cancelAt;

        @Override
        public void onExecute() {
            runs++;
            if (cancelOn != null && runs == cancelAt) {
                cancelOn.cancel();
            }
        }
    }

    @After
    public void tearDown() {
        TaskManager.getInstance().cancelAll();
    }

    /** A repeating task waits its delay, runs once per interval, and a cancelled one leaves. */
    @Test
    public void repeatingTaskRunsOnItsTimes() throws Exception {
        TaskManager manager = TaskManager.getInstance();
        Counter counter = new Counter();
        Task task = new ScheduledTask("TASK_CLEAR_LOG");
        task.setRepeating(true);
        task.setDelaySeconds(150);
        task.setIntervalHours(24);
        task.save();
        manager.addTask(task, counter);
        manager.runDueTasks();
        assertEquals(0, counter.runs);
        assertSame(task, manager.findTask("TASK_CLEAR_LOG"));

        // Moved to run now, as ReplySync moves an existing task's delay.
        task.setDelaySeconds(0);
        task.save();
        manager.runDueTasks();
        manager.runDueTasks();
        assertEquals(1, counter.runs);

        task.setIntervalMillis(20);
        task.setDelaySeconds(0);
        task.save();
        manager.runDueTasks();
        Thread.sleep(40);
        manager.runDueTasks();
        assertEquals(3, counter.runs);

        task.cancel();
        Thread.sleep(40);
        manager.runDueTasks();
        assertEquals(3, counter.runs);
        assertNull(manager.findTask("TASK_CLEAR_LOG"));
    }

    /**
     * A task with tries (UserConfirmManager's, ReappTaskCallback's) runs up to its maximum one
     * interval apart, unless its callback cancels it once the work has succeeded.
     */
    @Test
    public void retriedTaskStopsAfterItsTriesOrOnSuccess() throws Exception {
        TaskManager manager = TaskManager.getInstance();
        Counter tries = new Counter();
        ScheduledTask task = new ScheduledTask("confirmSubActive");
        task.setMaxRetries(3);
        task.reset();
        task.setIntervalMillis(10);
        task.save();
        manager.addTask(task, tries);
        for (int i = 0; i < 6; i++) {
            manager.runDueTasks();
            Thread.sleep(15);
        }
        assertEquals(3, tries.runs);
        assertNull(manager.findTask("confirmSubActive"));

        Counter success = new Counter();
        ScheduledTask temp = new ScheduledTask("task_request_temp_reapp_data");
        temp.setMaxRetries(3);
        temp.setIntervalMillis(10);
        success.cancelOn = temp;
        success.cancelAt = 1;
        manager.addTask(temp, success);
        for (int i = 0; i < 4; i++) {
            manager.runDueTasks();
            Thread.sleep(15);
        }
        assertEquals(1, success.runs);
        assertNull(manager.findTask("task_request_temp_reapp_data"));
    }
}
