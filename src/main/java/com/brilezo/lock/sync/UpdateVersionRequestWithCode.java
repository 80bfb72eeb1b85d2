/*
 * Runnable that sends a version check with the given code and version, with owner receiving the
 * answer. The code takes the place where UpdateVersionRequest passes its product id; the
 * constructor order is owner, code, version.
 */
package com.brilezo.lock.sync;

import com.telmerex.diyshare.api.dtd.version.UpdateVersionResult;

final class UpdateVersionRequestWithCode implements Runnable {
    final UpdateVersionManager owner;
    final String code;
    final String version;

    UpdateVersionRequestWithCode(UpdateVersionManager owner, String code, String version) {
        this.owner = owner;
        this.code = code;
        this.version = version;
    }

    @Override
    public void run() {
        HttpSender.checkVersionUpdate(owner, code, version, UpdateVersionResult.class);
    }
}
