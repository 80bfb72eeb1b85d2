/*
 * Pool handler that ignores its arguments and sends a login request through
 * UserLoginManager.sendLoginRequest, with owner receiving the answer.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class UserLoginListener implements TaskHandler {
    final UserLoginManager owner;

    UserLoginListener(UserLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void handle(TaskArgs args) {
        UserLoginManager.sendLoginRequest(owner);
    }
}
