/*
 * Reports the outcome of a Tencent login started by ShareTencentWeibo to its ShareListener: cancel
 * and error become onAuthError, and success becomes onAuthorized. It does not retry the share, so
 * a caller must call share() again after onAuthorized.
 */
package com.telmerex.flocker.settings.share;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareTencentAuthListener implements IUiListener {
    final ShareTencentWeibo owner;

    private ShareTencentAuthListener(ShareTencentWeibo owner) {
        this.owner = owner;
    }

    ShareTencentAuthListener(ShareTencentWeibo owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onCancel() {
        if (owner.listener != null) {
            owner.listener.onAuthError("cancel");
        }
    }

    @Override
    public final void onComplete(Object o) {
        // The SDK's completion object is only logged, and only when debug logging is on.
        if (AppFeatures.debugLog) {
            FileLogger.debug("Flocker.Share", "authorize tencent onComplete:" + o);
        }
        if (owner.listener != null) {
            owner.listener.onAuthorized();
        }
    }

    @Override
    public final void onError(UiError uiError) {
        if (AppFeatures.debugLog) {
            FileLogger.error("Flocker.Share", "authorize tencent weibo failed:" + uiError.errorMessage);
        }
        // The log shows uiError.errorMessage, but the listener receives uiError.errorDetail.
        if (owner.listener != null) {
            owner.listener.onAuthError(uiError.errorDetail);
        }
    }
}
