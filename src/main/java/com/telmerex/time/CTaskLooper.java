package com.telmerex.time;

import com.telmerex.statistics.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * This class is used for timed task iteration processing . Each timed task and task and task callback comprising a Runner, in the iterative process, first determine whether the current has occurred Runner, specifically task corresponding time interval has not finished, take the time then implementation of execution order of Runner.
 * Using this class when added Runner will directly save the form of arrays in the list, just waiting for the timer task is triggered once, the implementation of iterative task queue of all, once again check each task if the current has occurred, if task has occurred then perform a mission callback method, if has not occurred, then next to iterate with the next Runner.
 *
 */
public class CTaskLooper {
    /**
     * Runners are kept in insertion order. add does not check for duplicates, so the same runner
     * can be queued more than once.
     */
    private ArrayList<CTaskRunner> mTaskQueue = null;
    /**
     * This is the cursor for moveToFirst, moveToNext and next. It is shared, so a nested pass
     * would move the position of the outer one.
     */
    private int               mIndex = 0;

    /**
     *
     * Construction CTaskLooper object.
     */
    public CTaskLooper() {
        mTaskQueue = new ArrayList<CTaskRunner>();
        mIndex = 0;
    }

    /**
     *
     * Add Runner to list of Runner array.
     *
     * @param runner
     *          parameter description Runner's timer task.
     */
    public void add(CTaskRunner runner) {
        mTaskQueue.add(runner);
    }

    /**
     *
     * To clear mTaskQueue all Runner.
     */
    public void clear() {
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
    }

    /**
     *
     * To clear mTaskQueue all invalid completed task of Runner.
     */
    public void clearDiedRunner() {
        if(Log.sLOG){
            Log.i("TelmerexAgent", "clearDiedRunner ....");
        }
        try {
            if (mTaskQueue != null) {
                // Any exception ends the sweep and is printed. Runners not yet visited stay in the
                // queue until the next call.
                Iterator<CTaskRunner> iterator = mTaskQueue.iterator();
                while (iterator.hasNext()) {
                    CTaskRunner r = iterator.next();
                    if (r.isDied()) {
                        if(Log.sLOG){
                            Log.i("TelmerexAgent", "clearDiedRunner r.name:" + r.getTask().name);
                        }
                        iterator.remove();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * Returns the number of containing Runner in the list (the number of timed task number, regardless of whether the task is completed).
     *
     * @return
     *          including the number of Runner
     */
    public int getSize() {
        return mTaskQueue.size();
    }

    /**
     *
     * Get timer tasks of name
     *
     * @param name
     *          the name of the needs
     * @return
     *          The name of the needs timer tasks, or null
     */
    public CTask getTask(String name) {
        for (CTaskRunner r : mTaskQueue) {
            // Names are matched with equals on the task's name, so a task with a null name throws
            // here. When names repeat, the runner added first wins.
            if (r.getTask().name.equals(name)) {
                return r.getTask();
            }
        }
        return null;
    }

    /**
     *
     * Mobile subscript to the head of the list.
     */
    public void moveToFirst() {
        mIndex = 0;
    }

    /**
     *
     * Judgment tables whether there have been lower, it is true, otherwise false described.
     *
     * @return
     *          whether there is the next return
     */
    public boolean moveToNext() {
        // This only tests the cursor and does not advance it. The size is read each time, so
        // runners added during a pass are also visited in that pass.
        return (mIndex < mTaskQueue.size());
    }

    /**
     *
     * Returns the current subscript to the next Runner, subscript will automatically move back.
     *
     * @return
     *          Runner object corresponding to the subscript
     */
    public CTaskRunner next() {
        // Returns the runner at the cursor, then moves the cursor on. Call it only after
        // moveToNext returned true, otherwise it throws IndexOutOfBoundsException.
        return mTaskQueue.get(mIndex++);
    }

    /**
     *
     * To remove a task Runner.
     *
     * @param runner
     *          the required removal of timer tasks
     * @return
     *          is to remove the success
     */
    public boolean removeRunner(CTaskRunner runner) {
        // Removes only the first runner equal to the argument, and returns false when none is
        // queued.
        return (mTaskQueue != null) && (mTaskQueue.contains(runner)) ? mTaskQueue.remove(runner) : false;
    }

    /**
     *
     * To remove a task by Runner task name.
     *
     * @param name
     *          the task name Runner
     */
    public void removeTaskRunner(String name) {
        Iterator<CTaskRunner> iterator = mTaskQueue.iterator();
        // Unlike getTask, this removes every runner whose task has the given name, not just the
        // first.
        while (iterator.hasNext()) {
            if (iterator.next().getTask().name.equals(name)) {
                iterator.remove();
            }
        }
    }
}
