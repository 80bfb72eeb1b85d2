package com.telmerex.flocker.settings;

import com.telmerex.flocker.common.UserIdCallback;

/**
 * Continues the upload that DiyUploadActivity held back while it asked the server for a user id.
 */
final class DiyUserIdCallback implements UserIdCallback {
    final DiyUploadActivity activity;

    DiyUserIdCallback(DiyUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserId(String userId) {
        // The request has ended, so a later tap may ask again; an empty id gives upload's toast.
        DiyUploadActivity.clearFetchingUserId(activity);
        activity.upload(userId);
    }
}
