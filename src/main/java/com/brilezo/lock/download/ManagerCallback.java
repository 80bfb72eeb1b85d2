/*
 * Receives the result of a host-list refresh for the entry parked in manager.pendingTask. On
 * success that entry restarts with the fresh hosts; on failure it is dropped and the queue moves
 * on.
 */
package com.brilezo.lock.download;

final class ManagerCallback implements HostListener {
    final MultiDownManager manager;

    ManagerCallback(final MultiDownManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            manager.runner = new MultiDownTask(manager.pendingTask);
            manager.pendingTask.setHostList(HostCache.hosts, HostCache.bandwidths);
            manager.runner.callback = manager;
            manager.runner.startWorker();
        } else {
            manager.removeTasksByUrl(manager.pendingTask.request.key);
            if (manager.listener != null) {
                manager.listener.onTaskFinished(manager.pendingTask.request, false, false);
            }
            // success is false here, so this test passes only when keepRunning is off.
            if ((manager.keepRunning && success) || !manager.keepRunning) { // 继续下载
                if (manager.tasks != null && manager.tasks.size() > 0) {
                    if (!manager.stopped) {
                        manager.startDownloading();
                    }
                }
            }
        }
    }
}
