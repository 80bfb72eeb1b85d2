package com.telmerex.flocker.settings;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

/**
 * Tells the user how a share started by ShareQQActivity ended. A cancel says nothing; the activity
 * closes itself when the QQ screen returns.
 */
final class ShareQQResultListener implements IUiListener {
    final ShareQQActivity activity;

    ShareQQResultListener(ShareQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object response) {
        DialogHelper.showToastResource(activity, R.string.share_success);
    }

    @Override
    public final void onError(UiError uiError) {
        DialogHelper.showToast(activity, activity.getString(R.string.share_error) + uiError.errorMessage);
    }

    @Override
    public final void onCancel() {
    }
}
