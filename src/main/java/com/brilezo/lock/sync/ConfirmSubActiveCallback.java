/*
 * Task callback run by the sub-active confirmation task: it creates the shared UserConfirmManager
 * on first use and queues a ConfirmCheckJob for it on the main pool, doing nothing when that pool
 * is null.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.task.TaskCallback;

final class ConfirmSubActiveCallback implements TaskCallback {
  @Override
  public final void onExecute() {
    try {
      if (UserConfirmManager.instance == null) {
    	  UserConfirmManager.instance = new UserConfirmManager();
      }
    	UserConfirmManager userConfirmManager = UserConfirmManager.instance;

      if(GlobalParam.mainPool != null)
    	  GlobalParam.mainPool.submit(null, null, new ConfirmCheckJob(userConfirmManager));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
