/*
 * Carries a prepared Bundle to the QQ SDK call; run() needs shareQQ.qqShare to be non-null, which
 * ShareQQ.share() checks before creating this runnable.
 */
package com.telmerex.flocker.settings.share;

import android.os.Bundle;

final class ShareQQRunnable implements Runnable {
    final Bundle bundle;
    final ShareQQ shareQQ;

    ShareQQRunnable(ShareQQ shareQQ, Bundle bundle) {
        this.shareQQ = shareQQ;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        shareQQ.qqShare.shareToQQ(shareQQ.activity, bundle, new ShareQQListener(this));
    }
}
