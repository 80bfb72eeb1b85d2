package com.telmerex.flocker.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.YuLongHomeKeyHelper;
import com.telmerex.lib.log.FileLogger;

/**
 * Handles lock screen control broadcasts for the activity.
 */
final class LockscreenControlReceiver extends BroadcastReceiver {
    final LockscreenActivity activity;

    LockscreenControlReceiver(final LockscreenActivity context) {
        this.activity = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.LockscreenActivity",
                        "===== onAction:" + intent.getAction()
                                + ",pkName:"
                                + activity.getPackageName() + ",isoppoapply "
                                );

            if ("com.brilezo.lock.qqmusic.add".equals(intent
                    .getAction())) {
                activity.refreshWidget();
            } else if ("com.brilezo.lock.qqmusic.remove".equals(intent
                    .getAction())) {
                activity.hideWidget();
            } else if("com.brilezo.lock.kill_lockview".equals(intent.getAction())){
                try{
                    String killPkName = intent.getStringExtra("pkName");
                    // only a kill request for this package may close the lock view
                    if(!activity.getPackageName().equals(killPkName)){
                        if (AppFeatures.debugLog)
                            FileLogger.debug("FL.LockscreenActivity"," can't kill self by other pack's kill action.");

                        return ;
                    }
                    if (AppFeatures.debugLog)
                        FileLogger.debug("FL.LockscreenActivity", " try to destroy the sController..."+intent.getStringExtra("from"));
                    CoreService.setSelfFinished(true);
                    if (AppFeatures.restrictedB) {
                        YuLongHomeKeyHelper.disable();
                    }
                    if (AppFeatures.debugLog)
                        FileLogger.debug("FL.LockscreenActivity", "hide it by finish()");
                    activity.finish();
                    activity.releaseResources();

                }catch(Exception e){
                }
            }else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
                    .getAction())) {
                final String reason = intent.getStringExtra("reason");
                if (AppFeatures.debugLog)
                    FileLogger.info("FL.LockscreenActivity",
                            "onReceive reason:" + reason);
                if((!CoreService.isSelfFinished()||CoreService.isLockscreenOn())
                        &&!"recentapps".equals(reason)){
                    if ("homekey".equals(reason)) {
                        CoreService.getInstance().sendMessageDelayed(
                                196626,1000, null);
                        activity.handler.postDelayed(activity.hideTask, 150);
                    } else if ("globalactions".equals(reason)) {
                        // nothing to do
                    } else if ("mCallback".equals(reason)) {
                        // nothing to do
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

}
