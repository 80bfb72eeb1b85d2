/*
 * Cancels the owning FetchDiySceneTask, passing true, when the loading dialog it is attached to
 * gets cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class CancelFetchListener implements DialogInterface.OnCancelListener {
    final FetchDiySceneTask owner;

    CancelFetchListener(FetchDiySceneTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}
