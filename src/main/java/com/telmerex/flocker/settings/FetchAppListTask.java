/*
 * Asks the server for the detail screen's app by its id on a background thread. On success, it has
 * the screen reload its app info. AppListCallback sets loaded after saving the reply, and that
 * flag becomes the task's result.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.HttpSender;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.app.AppResult;

import java.lang.ref.WeakReference;

final class FetchAppListTask extends TaskExecutor {
    boolean loaded;

    private final WeakReference<DetailPopAppScreenActivity> activityRef;

    public FetchAppListTask(DetailPopAppScreenActivity activity) {
        activityRef = new WeakReference<DetailPopAppScreenActivity>(activity);
    }

    private Boolean fetchAppList() {
        try {
            // The flag is reset before each request, so an earlier success cannot leak into this
            // result.
            loaded = false;

            HttpSender.getAppsByIds(
                    new AppListCallback(this),
                    String.valueOf(activityRef.get().appId),
                    AppResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is returned as it stands when getAppsByIds returns. It is true only if the
        // callback has finished saving by then. An exception, such as the activity being gone,
        // gives false.
        return loaded;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchAppList();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;

        // A cancelled task skips the reload.
        if (this.isCancelled()) {
            return;
        }

        if (activityRef.get() != null && success) {
            try {
                activityRef.get().requestAppsInfo();
            } catch (Exception e) {
                // A failure in requestAppsInfo is logged, not rethrown.
                FileLogger.error("FL.App", "activity may be finished", e);
            }
        }
    }

}
