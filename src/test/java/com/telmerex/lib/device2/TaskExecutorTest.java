package com.telmerex.lib.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A task runs its work on a worker thread and hands the result to the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskExecutorTest {

    static final class SumTask extends TaskExecutor<Integer, Void, Integer> {
        Thread worker;
        Thread delivered;
        Integer result;
        boolean cancelledCalled;

        @Override
        protected Integer doInBackground(Integer... params) {
            worker = Thread.currentThread();
            return params[0] + params[1];
        }

        @Override
        protected void onPostExecute(Integer r) {
            delivered = Thread.currentThread();
            result = r;
        }

        @Override
        protected void onCancelled() {
            cancelledCalled = true;
        }
    }

    @Test
    public void resultArrivesOnMainThread() throws Exception {
        TaskExecutor.init();
        SumTask task = new SumTask();
        task.execute(2, 3);
        assertEquals(Integer.valueOf(5), task.get());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(5), task.result);
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertSame(Looper.getMainLooper().getThread(), task.delivered);
    }

    @Test
    public void cancelledTaskCallsOnCancelledInstead() throws Exception {
        SumTask task = new SumTask();
        assertTrue(task.cancel(true));
        task.executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, 1, 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isCancelled());
        assertTrue(task.cancelledCalled);
        assertEquals(null, task.result);
        assertFalse(task.worker != null);
    }
}
