/*
 * Base for network tasks that run through TaskExecutor's pre-execute, background and post-execute
 * hooks. onPreExecute cancels the task when the device is offline. doInBackground calls the
 * subclass's runInBackground and returns the result field that the ResultCallback methods set
 * while it runs. onPostExecute passes SUCCESS to the listener's onComplete and any other code to
 * onError. The listener is held weakly, so a listener that has been collected hears nothing.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

public abstract class LoadTask extends TaskExecutor implements ResultCallback {
    protected final Context context;
    /**
     * Set to SUCCESS by onResult or to an error by finish. It stays null if no callback arrived
     * before runInBackground returned, and the listener's onError then receives null.
     */
    protected Enum<ResultCode> result;
    private final WeakReference<TaskListener> callback;

    public LoadTask(Context context, TaskListener callback) {
        this.context = context.getApplicationContext();
        this.callback = callback != null ? new WeakReference<TaskListener>(callback) : null;
    }

    protected abstract void runInBackground();

    protected void finish(Enum result) {
        this.result = result;
        onCancelled();
    }

    @Override
    public final void onException(Exception e) {
        finish(ResultCode.ERROR_UNKNOWN);
    }

    @Override
    public final void onSuccess(Object obj) {
        onResult(obj);
    }

    @Override
    public final void onFailure(Object result) {
        finish(ResultCode.ERROR_UNKNOWN);
        onLoadFailure(result);
    }

    /**
     * Subclasses that override this without calling it leave result unset.
     */
    protected void onResult(Object obj) {
        result = ResultCode.SUCCESS;
    }

    protected void onLoadFailure(Object result) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Enum<ResultCode> resultCode;
        if (isCancelled()) {
            resultCode = ResultCode.ERROR_NO_DATA;
        } else {
            Context context = this.context;
            runInBackground();
            resultCode = result;
        }
        return resultCode;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        Enum<ResultCode> resultCode = (Enum<ResultCode>) result;
        if (isCancelled() || null == callback || null == callback.get()) {
            return;
        }
        // Any exception or error thrown by the listener is swallowed.
        try {
            if (resultCode == ResultCode.SUCCESS) {
                callback.get().onComplete();
            } else {
                callback.get().onError(resultCode);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPreExecute() {
        // Without a listener the offline check does nothing, and the task goes on to run.
        if (!NetworkUtils.isConnected(context)) {
            if (null != callback) {
                TaskListener listener = callback.get();
                if (null != listener) {
                    listener.onError(ResultCode.ERROR_NET_NOT_CON);
                }
                cancel(false);
            }
        }
    }
}
