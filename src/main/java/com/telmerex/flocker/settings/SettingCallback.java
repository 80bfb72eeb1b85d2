/*
 * Callback registered with the core service; it passes every message it receives, unchanged, to
 * the activity's onExitAction.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.lockscreen.CoreServiceCallbackStub;

final class SettingCallback extends CoreServiceCallbackStub {
    final BaseSettingActivity activity;

    SettingCallback(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessage(String message) {
        this.activity.onExitAction(message);
    }
}
