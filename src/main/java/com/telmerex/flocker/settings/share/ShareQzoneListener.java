/*
 * Maps Qzone SDK callbacks onto the owning ShareQzone's listener: cancel reports
 * onShareError("cancel"), completion reports onShareSuccess without reading the response, and
 * errors pass on uiError.errorMessage.
 */
package com.telmerex.flocker.settings.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareQzoneListener implements IUiListener {
    final ShareQzoneRunnable runnable;

    ShareQzoneListener(ShareQzoneRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onCancel() {
        // Each callback reads the listener at the moment it fires and drops the outcome when none
        // is set.
        if (runnable.shareQzone.listener != null) {
            runnable.shareQzone.listener.onShareError("cancel");
        }
    }

    @Override
    public final void onComplete(Object o) {
        if (runnable.shareQzone.listener != null) {
            runnable.shareQzone.listener.onShareSuccess();
        }
    }

    @Override
    public final void onError(UiError uiError) {
        if (runnable.shareQzone.listener != null) {
            runnable.shareQzone.listener.onShareError(uiError.errorMessage);
        }
    }
}
