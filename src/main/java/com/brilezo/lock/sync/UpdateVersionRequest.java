/*
 * Runnable for the executor that sends a version check with the fixed product id "0" and version
 * "206", and reports to owner through its ResultCallback methods.
 */
package com.brilezo.lock.sync;

import com.telmerex.diyshare.api.dtd.version.UpdateVersionResult;

final class UpdateVersionRequest implements Runnable {
    final UpdateVersionManager owner;

    UpdateVersionRequest(UpdateVersionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String versionCode = "206";
        String productId = "0";
        HttpSender.checkVersionUpdate(owner, productId, versionCode, UpdateVersionResult.class);
    }
}
