/*
 * Task handler that runs the owner's volume recorder loop; BlowUnlockObject submits it to
 * GlobalParam.mainPool from onTouch after starting recording.
 */
package com.brilezo.lock.object.unlock;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class RecordStartHandler implements TaskHandler {
    final BlowUnlockObject owner;

    RecordStartHandler(BlowUnlockObject object) {
        this.owner = object;
    }

    @Override
    public final void handle(TaskArgs args) {
        this.owner.volumeRecorder.recordLoop();
    }
}
