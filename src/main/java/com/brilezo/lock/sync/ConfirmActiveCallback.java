/*
 * Task callback that, when run, schedules the sub-active confirmation task and prints any
 * exception it throws.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class ConfirmActiveCallback
  implements TaskCallback
{
  @Override
  public final void onExecute()
  {
    try
    {
      UserConfirmManager.scheduleSubActiveConfirm();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
