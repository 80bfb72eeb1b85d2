/*
 * Forwards a launch request to LockViewController when the task handler fires. handle packs the
 * stored package and class names into a new Intent as the packagename and classname extras, then
 * passes it with launchType to owner.showOverlay. For one specific package it first spins with
 * Thread.yield until at least 100 ms have passed, which blocks whichever thread calls handle.
 */
package com.brilezo.lock.scene;

import android.content.Intent;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class PackageLaunchCallback implements TaskHandler {
    final LockViewController owner;
    final String packageName;
    final String className;
    final int launchType;

    PackageLaunchCallback(LockViewController lockViewController, String packageName, String className, int launchType) {
        this.owner = lockViewController;
        this.packageName = packageName;
        this.className = className;
        this.launchType = launchType;
    }

    @Override
    public final void handle(TaskArgs taskArgs) {
        Intent intent = new Intent();
        intent.putExtra("packagename", this.packageName);
        intent.putExtra("classname", this.className);
        if ("com.brilezo.dockonelock".equals(this.packageName)) {
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 100L) {
                Thread.yield();
            }
        }
        this.owner.showOverlay(this.launchType, intent);
    }
}
