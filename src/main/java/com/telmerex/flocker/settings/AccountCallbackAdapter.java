/*
 * Receives authorization and share callbacks for the account settings screen. A successful
 * authorization ticks the activity's tencentPref, an authorization error shows a toast of the
 * default error text followed by the returned result, and both share callbacks do nothing.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.share.ShareListener;
import com.telmerex.flocker.settings.function.DialogHelper;

final class AccountCallbackAdapter implements ShareListener {
    final AccountSettingActivity activity;

    AccountCallbackAdapter(AccountSettingActivity context) {
        this.activity = context;
    }

    @Override
    public final void onAuthorized() {
        activity.tencentPref.setChecked(true);
    }

    @Override
    public final void onAuthError(String result) {
        final int defaultResId = R.string.auth_error_default;
        DialogHelper.showToast(activity, activity.getString(defaultResId) + result);
    }

    @Override
    public final void onShareSuccess() {
    }

    @Override
    public final void onShareError(String result) {
    }

}
