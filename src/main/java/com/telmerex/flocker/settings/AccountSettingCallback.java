/*
 * Handles share and authorization results for the account settings screen. A successful
 * authorization checks activity.sinaPref, an authorization error shows a toast, and both share
 * outcomes do nothing.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.share.ShareListener;
import com.telmerex.flocker.settings.function.DialogHelper;

final class AccountSettingCallback implements ShareListener {

    final AccountSettingActivity activity;

    AccountSettingCallback(AccountSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthorized() {
        activity.sinaPref.setChecked(true);
    }

    @Override
    public final void onShareSuccess() {
    }

    @Override
    public final void onShareError(String errMsg) {
    }

    @Override
    public final void onAuthError(String errMsg) {
        // The error text is joined straight after the localized prefix, so a null errMsg appears
        // as the word "null".
        DialogHelper.showToast(activity, activity.getString(R.string.flk_share_error) + errMsg);
    }

}
