/*
 * Maps Tencent Weibo post results onto the owner's ShareListener: cancel reports
 * onShareError("cancel"), completion reports onShareSuccess, and an error reports
 * uiError.errorMessage.
 */
package com.telmerex.flocker.settings.share;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareTencentWeiboListener implements IUiListener {
    final ShareTencentWeibo owner;

    private ShareTencentWeiboListener(ShareTencentWeibo owner) {
        this.owner = owner;
    }

    ShareTencentWeiboListener(ShareTencentWeibo owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onCancel() {
        if (owner.listener != null) {
            owner.listener.onShareError("cancel");
        }
    }

    @Override
    public final void onComplete(Object o) {
        // The try keeps an exception thrown by the listener's onShareSuccess from reaching the
        // SDK; it is only printed.
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("Flocker.Share", "share tencent weibo success");
            }
            if (owner.listener != null) {
                owner.listener.onShareSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(UiError uiError) {
        if (AppFeatures.debugLog) {
            FileLogger.error("Flocker.Share", "share tencent weibo failed:" + uiError.errorMessage);
        }
        if (owner.listener != null) {
            owner.listener.onShareError(uiError.errorMessage);
        }
    }
}
