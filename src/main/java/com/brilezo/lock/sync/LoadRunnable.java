/*
 * Background step of InterestDataLoader.load. When the network is up, it reads the stored interest
 * version and requests the interest app ids, with the loader as the callback. When the device is
 * offline it returns quietly, so the loader's callback is never called for that load.
 */
package com.brilezo.lock.sync;

import static com.telmerex.flocker.FLockerApp.appContext;

import com.brilezo.lock.prefs.InterestPrefs;
import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.locker.api.dtd.app.AppInterestBaseResult;

final class LoadRunnable implements Runnable {
    final InterestDataLoader owner;

    LoadRunnable(InterestDataLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        InterestDataLoader owner = this.owner;
        try {
            if (!NetworkUtils.isConnected(appContext)) {
                return;
            }
            InterestPrefs prefs = new InterestPrefs(appContext);
            String version = prefs.getVersion();
            prefs.flush();
            HttpSender.getInterestAppIds(owner, version, AppInterestBaseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
