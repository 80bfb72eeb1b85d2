package com.telmerex.time;

import com.telmerex.statistics.Log;

/**
 *
 * Timing Manager is a timed task.
 */
public class TimeControl {

    /**
     * The shared instance is made on the first call to getCurrentTimeControl. Instances made with
     * new keep their own separate queue.
     */
    private static TimeControl mTcm = null;
    private CTaskLooper        mTaskLoop = null;

    /**
     *
     * Construction task Manager object, and the creation of an empty timed task queue.
     */
    public TimeControl() {
        mTaskLoop = new CTaskLooper();
    }

    /**
     *
     * To obtain a singleton on a timed task queue.
     *
     * @return
     *          timed task Manager singleton object
     */
    public static TimeControl getCurrentTimeControl() {
        if (mTcm == null) {
            if(Log.sLOG){
                Log.i("TelmerexAgent", "mTcm==null");
            }
            TimeControl.mTcm = new TimeControl();
        }
        return mTcm;
    }

    /**
     *
     * To add timer tasks.
     *
     * @param task
     *          the time to add the task parameter description information
     * @param callback
     *          a task parameter description of the callback method corresponding to
     */
    public void addTask(CTask task, ITaskCallback callback) {
        addTaskRunner(new CTaskRunner(task, callback));
    }

    /**
     *
     * To add a timed task requires parameters Runner.
     *
     * @param runner
     *          timed tasks required parameter Runner
     */
    public void addTaskRunner(CTaskRunner runner) {
        // The task is readied before it is queued, so readyToRun has already run before any exec
        // of this runner.
        runner.getTask().readyToRun();
        mTaskLoop.add(runner);
    }

    /**
     *
     * Inspection list of all timed task, if the task has occurred then perform the task of mission callback, if this task has not occurred after the judgment content continued to check other timed tasks.
     */
    public void checkTime() {
    	try {
	        mTaskLoop.moveToFirst();
	        while (mTaskLoop.moveToNext()) {
	            // Runners execute in queue order. An exception from one exec stops the pass: later
	            // runners wait for the next call, and the died-runner sweep is skipped.
	            mTaskLoop.next().exec();
	        }
	        mTaskLoop.clearDiedRunner();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     *
     * Get the CTask with the given name.
     *
     * @param name
     *          corresponding CTask name of the Name parameter
     * @return
     *          the matching CTask, or null
     */
    public CTask getTask(String name) {
        return mTaskLoop.getTask(name);
    }

    /**
     *
     * Gets the number of task runners in the queue.
     *
     * @return
     *          number of timer tasks in the queue
     */
    public int getTaskSize() {
        return mTaskLoop.getSize();
    }

    /**
     *
     * Finish all timed tasks and clear the queue.
     */
    public void onDestroy() {
    	if(Log.sLOG){
    		Log.i("TelmerexAgent", "TimeControl onDestroy .....");
    	}
    	try {
	        mTaskLoop.moveToFirst();
	        while (mTaskLoop.moveToNext()) {
                // If one finish throws, the remaining tasks are not finished. The return does not
                // skip the finally block, so the queue is emptied either way.
                mTaskLoop.next().getTask().finish();
            }
    	} catch (Exception e) {
            return;
        } finally {
            mTaskLoop.clearDiedRunner();
            // mTcm is not reset, so this instance stays usable with an empty queue.
            mTaskLoop.clear();
        }
    }

    /**
     *
     * Remove the Name of timed tasks for the name parameter.
     *
     * @param name
     *          need to remove the task parameter name
     */
    public void removeTask(String name) {
    	if(Log.sLOG){
    		Log.i("TelmerexAgent", "removeTask name:"+name);
    	}
    	mTaskLoop.removeTaskRunner(name);
    }
}
