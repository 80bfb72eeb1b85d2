/*
 * When run, gets the ActivationManager singleton and, if the shared main pool exists, submits a
 * SceneEventListener built on it; any exception is printed and dropped.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.task.TaskCallback;

final class InitCallback implements TaskCallback {

    @Override
    public final void onExecute() {
        try {
            ActivationManager activationManager = ActivationManager
                    .getInstance();

            if (GlobalParam.mainPool != null) {
                GlobalParam.mainPool.submit(null, null,
                        new SceneEventListener(activationManager));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
