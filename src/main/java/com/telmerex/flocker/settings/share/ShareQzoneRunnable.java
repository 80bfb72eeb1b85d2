/*
 * Defers the Qzone SDK call until TaskExecutor runs it; run() relies on shareQzone.qzoneShare
 * being non-null, which ShareQzone.share() checks before creating this object.
 */
package com.telmerex.flocker.settings.share;

import android.os.Bundle;

final class ShareQzoneRunnable implements Runnable {
    final Bundle bundle;
    final ShareQzone shareQzone;

    ShareQzoneRunnable(ShareQzone shareQzone, Bundle bundle) {
        this.shareQzone = shareQzone;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        shareQzone.qzoneShare.shareToQzone(shareQzone.activity, bundle, new ShareQzoneListener(this));
    }
}
