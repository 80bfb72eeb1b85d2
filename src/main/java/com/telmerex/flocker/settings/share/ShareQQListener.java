/*
 * Adapts QQ SDK UI callbacks to the owner's ShareListener: cancel becomes onShareError("cancel"),
 * completion becomes onShareSuccess with the response ignored, and an error passes its
 * errorMessage on.
 */
package com.telmerex.flocker.settings.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareQQListener implements IUiListener {
    final ShareQQRunnable runnable;

    ShareQQListener(ShareQQRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onCancel() {
        // The listener is read through the runnable when the callback fires, so one set after
        // share() still receives the outcome; with none set, it is dropped.
        if (runnable.shareQQ.listener != null) {
            runnable.shareQQ.listener.onShareError("cancel");
        }
    }

    @Override
    public final void onComplete(Object response) {
        if (runnable.shareQQ.listener != null) {
            runnable.shareQQ.listener.onShareSuccess();
        }
    }

    @Override
    public final void onError(UiError uiError) {
        if (runnable.shareQQ.listener != null) {
            runnable.shareQQ.listener.onShareError(uiError.errorMessage);
        }
    }
}
